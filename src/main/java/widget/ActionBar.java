/*
 * A custom title bar that inflates its own layout and shows a title, an optional home button, a
 * back icon and a row of action buttons built from ListItem objects. Each action button stores its
 * ListItem as its view tag. Lookup and removal find buttons by scanning the row for that tag and
 * matching names case-insensitively. Touches on a button, its image or its label all reach
 * onTouch. onTouch shows a pressed background on down, and on release it runs the item's action
 * and posts an ActionBarRunnable for this bar.
 */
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

public class ActionBar extends RelativeLayout implements View.OnTouchListener
{
    /**
     * Holds one inflated item view per action. Every scan in this class skips children whose tag
     * is not a ListItem.
     */
    private LinearLayout actionsLayout;
    private ImageButton homeButton;
    private RelativeLayout homeBackground;
    private ImageView backIcon;
    private TextView titleView;
    /**
     * This is set only inside initViews, so addActionItem depends on that inflation having
     * succeeded.
     */
    private LayoutInflater inflater;
    /**
     * Stays null until initViews inflates the layout, and the null check keeps a repeat call from
     * inflating and adding it twice.
     */
    private RelativeLayout rootLayout = null;
    private ViewGroup parentGroup;

	/**
	 * This is the constructor used when the bar is inflated from XML, and in that case parentGroup
	 * stays null.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.initViews(context);
	}
    public ActionBar(final Context context, final ViewGroup parent) {
        super(context);
        this.parentGroup = parent;
        this.initViews(context);
    }
    
    /**
     * Inflates the bar layout once, adds it as a child, and caches the sub-views, then sets the
     * title. Any exception is logged and swallowed, which leaves the remaining cached views null.
     */
    private void initViews(final Context context) {
        try {            
            if (this.rootLayout == null) {
                this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Because the root is null, the layout's own root layout parameters are not
                // applied, and addView gives it default ones.
                this.rootLayout = (RelativeLayout)this.inflater.inflate(R.layout.actionbar, null);
                this.addView(this.rootLayout);
                this.rootLayout.findViewById(R.id.actionbar_home_logo);
                this.homeBackground = (RelativeLayout)this.rootLayout.findViewById(R.id.actionbar_home_bg);
                this.homeButton = (ImageButton)this.rootLayout.findViewById(R.id.actionbar_home_btn);
                this.backIcon = (ImageView)this.rootLayout.findViewById(R.id.actionbar_home_is_back);
                this.titleView = (TextView)this.rootLayout.findViewById(R.id.actionbar_title);
                this.actionsLayout = (LinearLayout)this.rootLayout.findViewById(R.id.actionbar_actions);
                this.rootLayout.findViewById(R.id.actionbar_progress);
            }
            // The keyed tag 1 becomes the title only if its text is longer than three characters.
            // For example, "Home" is used, while "Map" clears the title to an empty string.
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
     * Puts the normal background back on each ListItem-tagged button and returns how many it
     * changed. If actionsLayout is null, the error is logged and 0 is returned.
     */
    public final int resetActionButtons() {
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
     * Returns the first button whose ListItem name matches case-insensitively, or null if none
     * match. The cast requires the item layout's root to be a LinearLayout.
     */
    public final LinearLayout findActionView(final String name) {
        final int childCount = this.actionsLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View childAt = this.actionsLayout.getChildAt(i);
            if (childAt != null) {
                final Object tag = childAt.getTag();
                if (tag instanceof ListItem && ((ListItem)tag).getName().toLowerCase().equals(name.toLowerCase())) {
                    return (LinearLayout)childAt;
                }
            }
        }
        return null;
    }
    
    /**
     * The item's id is used as the drawable for the button. The home area is made visible.
     */
    public final void setHomeAction(final ListItem listItem) {
        // Registering this bar as the touch listener sends home presses through onTouch, so the
        // home item's action runs the same way as the action buttons'.
        this.homeButton.setOnTouchListener(this);
        this.homeButton.setTag(listItem);
        this.homeButton.setImageResource(listItem.getId());
        this.homeBackground.setVisibility(View.VISIBLE);
    }
    
    /**
     * Makes the title visible on every call, even when the text is empty.
     */
    public final void setTitle(final String text) {
        if (this.titleView != null) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(text);
        }
        else {
            Log.e("SampleApp.ActionBar", "TITLE VIEW (mTitleView) IS NULL");
        }
    }
    
    /**
     * A missing button produces only a warning in the log, with no exception.
     */
    public final void setButtonBackground(final String name, final int backgroundResource) {
        final LinearLayout actionView = this.findActionView(name);
        if (actionView != null) {
            actionView.setBackgroundResource(backgroundResource);
            return;
        }
        Log.w("SampleApp.ActionBar", "setButtonBackground Failed! (Button Not Found) Action=" + name + " resId=" + backgroundResource);
    }
    
    /**
     * The label is the itemLabel view inside the matched button. Failures such as a missing or
     * mistyped label are logged and swallowed.
     */
    public final void setButtonLabel(final String name, final String text) {
        try {
            final LinearLayout actionView = this.findActionView(name);
            if (actionView != null) {
                ((TextView)actionView.findViewById(R.id.itemLabel)).setText(text);
            }
            else {
                Log.w("SampleApp.ActionBar", "Button Not Found. Action=" + name + " Label=" + text);
            }
        }
        catch (Exception ex) {
            Log.d("SampleApp.ActionBar", "ERROR: " + ex.toString(), ex);
            ex.printStackTrace();
        }
    }
    
    public final void setBackVisible(final boolean visible) {
        if (this.backIcon != null) {
            // GONE hides the icon without keeping its space.
            this.backIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Inflates one item against actionsLayout without attaching it, so the row's layout parameters
     * apply, then appends it at index childCount, which is the end. The ListItem id doubles as the
     * image resource.
     */
    public final void addActionItem(final ListItem listItem) {
        final int childCount = this.actionsLayout.getChildCount();
        final View view = this.inflater.inflate(R.layout.actionbar_item, this.actionsLayout, false);
        final ImageView imageView = (ImageView)view.findViewById(R.id.actionbar_img);
        final TextView textView = (TextView)view.findViewById(R.id.itemLabel);
        imageView.setImageResource(listItem.getId());
        // A null name, or one with zero or one character, hides the label with GONE instead of
        // showing it.
        if (listItem.getName() != null && listItem.getName().length() > 1) {
            textView.setText(listItem.getName());
        }
        else if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        // Only the item root gets the tag. The image and label get the same listener, and onTouch
        // walks up from them to this root.
        view.setTag(listItem);
        view.setOnTouchListener(this);
        imageView.setOnTouchListener(this);
        textView.setOnTouchListener(this);
        this.actionsLayout.addView(view, childCount);
    }
    
    /**
     * Removes only the first matching button. The break also stops the loop from indexing past the
     * list after it has shrunk, and the redraw is requested 20 ms later.
     */
    public final void removeActionItem(final String name) {
        try {
            final int childCount = this.actionsLayout.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                final View childAt = this.actionsLayout.getChildAt(i);
                if (childAt != null) {
                    final Object tag = childAt.getTag();
                    if (tag instanceof ListItem && ((ListItem)tag).getName().toLowerCase().equals(name.toLowerCase())) {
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
    
    /**
     * Returns true, which consumes the touch, whenever the resolved view has any tag, even one
     * that is not a ListItem. An untagged view whose parent is not a ListItem button returns
     * false.
     */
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
                // A press shows the pressed background. A release or a touch outside runs the
                // item's action and posts the runnable after 5 ms.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.actionbar_btn_pressed);
                    view.postInvalidateDelayed(5L);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    ((ListItem)tag).performAction();
                    // The runnable gets a reference to this bar and runs on the UI thread about 5
                    // ms after the action.
                    this.postDelayed(new ActionBarRunnable(this), 5L);
                }
            }
            returnValue = true;
        }
        return returnValue;
    }
}
