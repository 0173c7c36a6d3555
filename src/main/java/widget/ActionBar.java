package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.remaxpros.R;

import unnamed.ActionBarRunnable;
import unnamed.ListItem;

/**
 * Title bar with a home button and a row of action buttons. Each action button is tagged with its
 * ListItem and found by name.
 */
public class ActionBar extends RelativeLayout implements View.OnTouchListener
{
    private LinearLayout actionsLayout;
    private ImageButton homeButton;
    private RelativeLayout homeBackground;
    private ImageView backIcon;
    private TextView titleView;
    private LayoutInflater inflater;
    private RelativeLayout rootLayout = null;
    private ViewGroup parentGroup;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.initViews(context);
	}
    /**
     * This constructor is the only one that records a parent group; the AttributeSet one leaves it
     * null.
     */
    public ActionBar(final Context context, final ViewGroup Parent) {
        super(context);
        this.parentGroup = Parent;
        this.initViews(context);
    }
    
    /**
     * Exceptions are logged and swallowed, so a failed inflation leaves the view fields null.
     */
    private void initViews(final Context context) {
        try {            
            // The guard keeps the layout from being inflated and added twice.
            if (this.rootLayout == null) {
                this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.rootLayout = (RelativeLayout)this.inflater.inflate(R.layout.actionbar, null);
                this.addView((View)this.rootLayout);
                this.rootLayout.findViewById(R.id.actionbar_home_logo);
                this.homeBackground = (RelativeLayout)this.rootLayout.findViewById(R.id.actionbar_home_bg);
                this.homeButton = (ImageButton)this.rootLayout.findViewById(R.id.actionbar_home_btn);
                this.backIcon = (ImageView)this.rootLayout.findViewById(R.id.actionbar_home_is_back);
                this.titleView = (TextView)this.rootLayout.findViewById(R.id.actionbar_title);
                this.actionsLayout = (LinearLayout)this.rootLayout.findViewById(R.id.actionbar_actions);
                this.rootLayout.findViewById(R.id.actionbar_progress);
            }
            // The title comes from tag key 1 only when its text is longer than 3 characters.
            // Otherwise it is cleared.
            if (this.getTag(1) != null && this.getTag(1).toString().length() > 3) {
                this.setTitle("" + this.getTag(1));
            }
            else {
                this.setTitle("");
            }
        }
        catch (Exception e) {
            Log.e("FATAL_ERROR", "ACTIONBAR ERROR: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Resets every ListItem-tagged button to the normal background and returns how many there
     * were. After an exception, it returns the count reached so far.
     */
    public final int markActionButtons() {
        int n = 0;
        try {
            final int childCount = this.actionsLayout.getChildCount();
            n = 0;
            for (int i = 0; i < childCount; ++i) {
                final View childAt = this.actionsLayout.getChildAt(i);
                if (childAt != null) {
                    if (childAt.getTag() instanceof ListItem) {
                        ++n;
                        childAt.setBackgroundResource(R.drawable.actionbar_btn_normal);
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.d("SampleApp.ActionBar", "ERROR: " + ex.toString(), ex);
            ex.printStackTrace();
        }
        return n;
    }
    
    public final LinearLayout getActionsLayout() {
        return this.actionsLayout;
    }
    
    /**
     * Matches names case-insensitively and returns the first hit, or null. The name must not be
     * null, and a matching child must be a LinearLayout or the cast fails.
     */
    public final LinearLayout findActionView(final String anObject) {
        final int childCount = this.actionsLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View childAt = this.actionsLayout.getChildAt(i);
            if (childAt != null) {
                final Object tag = childAt.getTag();
                if (tag instanceof ListItem && ((ListItem)tag).getName().toLowerCase().equals(anObject.toLowerCase())) {
                    return (LinearLayout)childAt;
                }
            }
        }
        return null;
    }
    
    /**
     * The item's id is used as the drawable for the button. Visibility 0 shows the home area.
     */
    public final void setHomeAction(final ListItem listItem) {
        this.homeButton.setOnTouchListener((View.OnTouchListener)this);
        this.homeButton.setTag((Object)listItem);
        this.homeButton.setImageResource(listItem.getId());
        this.homeBackground.setVisibility(0);
    }
    
    public final void setTitle(final String text) {
        if (this.titleView != null) {
            // The title is made visible again in case it was hidden.
            this.titleView.setVisibility(0);
            this.titleView.setText((CharSequence)text);
        }
        else {
            Log.e("SampleApp.ActionBar", "TITLE VIEW (mTitleView) IS NULL");
        }
    }
    
    public final void setButtonBackground(final String anObject, final int backgroundResource) {
        final LinearLayout actionView = this.findActionView(anObject);
        if (actionView != null) {
            actionView.setBackgroundResource(backgroundResource);
            return;
        }
        Log.w("SampleApp.ActionBar", "setButtonBackground Failed! (Button Not Found) Action=" + anObject + " resId=" + backgroundResource);
    }
    
    public final void setButtonLabel(final String anObject, final String text) {
        try {
            final LinearLayout actionView = this.findActionView(anObject);
            if (actionView != null) {
                ((TextView)actionView.findViewById(R.id.itemLabel)).setText((CharSequence)text);
            }
            else {
                Log.w("SampleApp.ActionBar", "Button Not Found. Action=" + anObject + " Label=" + text);
            }
        }
        catch (Exception ex) {
            Log.d("SampleApp.ActionBar", "ERROR: " + ex.toString(), ex);
            ex.printStackTrace();
        }
    }
    
    public final void setBackVisible(final boolean b) {
        if (this.backIcon != null) {
            // 8 hides the icon without keeping its space.
            this.backIcon.setVisibility(b ? 0 : 8);
        }
    }
    
    /**
     * The view is inflated unattached so it gets the row's layout params; it is then appended at
     * the end. Names of one character or fewer hide the label.
     */
    public final void addActionItem(final ListItem listItem) {
        final int childCount = this.actionsLayout.getChildCount();
        final View view = this.inflater.inflate(R.layout.actionbar_item, (ViewGroup)this.actionsLayout, false);
        final ImageView imageView = (ImageView)view.findViewById(R.id.actionbar_img);
        final TextView textView = (TextView)view.findViewById(R.id.itemLabel);
        imageView.setImageResource(listItem.getId());
        if (listItem.getName() != null && listItem.getName().length() > 1) {
            textView.setText((CharSequence)listItem.getName());
        }
        else if (textView != null) {
            textView.setVisibility(8);
        }
        view.setTag((Object)listItem);
        // The image and label also get this listener so their touches reach onTouch, which hands
        // them on to the tagged parent.
        view.setOnTouchListener((View.OnTouchListener)this);
        imageView.setOnTouchListener((View.OnTouchListener)this);
        textView.setOnTouchListener((View.OnTouchListener)this);
        this.actionsLayout.addView(view, childCount);
    }
    
    public final void removeActionItem(final String anObject) {
        try {
            final int childCount = this.actionsLayout.getChildCount();
            // Only the first match is removed. The break matters because removal shifts later
            // children while the stale count stays the same.
            for (int i = 0; i < childCount; ++i) {
                final View childAt = this.actionsLayout.getChildAt(i);
                if (childAt != null) {
                    final Object tag = childAt.getTag();
                    if (tag instanceof ListItem && ((ListItem)tag).getName().toLowerCase().equals(anObject.toLowerCase())) {
                        this.actionsLayout.removeView(childAt);
                        this.actionsLayout.postInvalidateDelayed(20L);
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.d("SampleApp.ActionBar", "ERROR: " + ex.toString(), ex);
            ex.printStackTrace();
        }
    }
    
    @Override
    public boolean onTouch(View view, final MotionEvent motionEvent) {
        boolean returnValue = false;
        if (view.getTag() == null) {
            // A touch on an untagged child of an action button is handled by the button itself
            if (view.getParent() != null && view.getParent() instanceof ViewGroup && ((ViewGroup) view.getParent()).getTag() != null && ((ViewGroup)view.getParent()).getTag() instanceof ListItem) {
                Log.v("SampleApp.ActionBar", "Clicked child view in button - v: " + ((ViewGroup) view.getParent()).getId());
                view = (ViewGroup)view.getParent();
            }
        }
        else {
            Log.v("SampleApp.ActionBar", "Clicked Main Btn View - v.ID: " + view.getId());
        }
        if (view.getTag() != null) {
            final Object tag = view.getTag();
            if (tag instanceof ListItem) {
                // Action 0 is a press, which shows the pressed background. Actions 1 and 4 are
                // release and outside; they run the item's action and post the runnable after 5 ms.
                if (motionEvent.getAction() == 0) {
                    view.setBackgroundResource(R.drawable.actionbar_btn_pressed);
                    view.postInvalidateDelayed(5L);
                }
                if (motionEvent.getAction() == 1 || motionEvent.getAction() == 4) {
                    ((ListItem)tag).performAction();
                    this.postDelayed(new ActionBarRunnable(this), 5L);
                }
            }
            // Any tagged view consumes the touch, so it keeps getting the rest of the gesture.
            // Untagged views without a ListItem parent return false.
            returnValue = true;
        }
        return returnValue;
    }
}
