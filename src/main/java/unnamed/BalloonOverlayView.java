/*
 * Builds and fills the info balloon shown for a map marker. The constructor inflates the balloon
 * layout into a width-capped BalloonLayout, keeps the title, snippet, photo and progress views,
 * and adds the content at the top of this frame. bind copies a marker's title and snippet into
 * those views. For property listings it also rewrites the snippet and starts a photo load through
 * the shared image loader, whose listener is handed this balloon; the static getters expose the
 * photo and progress views. Touches on the content are consumed, and a finger lift becomes a click
 * on this view.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.PropertyItem;
import com.zalvodex.remaxpros.R;

public final class BalloonOverlayView<Item extends MapMarker> extends FrameLayout implements View.OnTouchListener {
   private String title = "";
   private String snippet = "";
   private LinearLayout container;
   private TextView titleView;
   private TextView snippetView;
   private ImageView photoView;
   private ProgressBar photoProgress;

   public BalloonOverlayView(Context context, String title, String snippet, int balloonBottomOffset) {
      super(context);
      this.snippet = snippet;
      this.title = title;
      // The bottom padding reserves balloonBottomOffset pixels below the content; 2px of padding
      // sits on each side.
      this.setPadding(2, 0, 2, balloonBottomOffset);
      this.container = new BalloonLayout(this, context);
      this.container.setVisibility(View.VISIBLE);
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflating with the container as root attaches the layout to it and returns the container,
      // so the findViewById calls below search inside the balloon content.
      View v = inflater.inflate(R.layout.balloon_overlay, this.container);
      this.titleView = (TextView)v.findViewById(R.id.balloon_item_title);
      this.snippetView = (TextView)v.findViewById(R.id.balloon_item_snippet);
      this.photoView = (ImageView) v.findViewById(R.id.propPhotoSmall);
      this.photoProgress = (ProgressBar) v.findViewById(R.id.propPhotoProgress);
      // The listener sits on the inner container, so onTouch receives touches on the balloon
      // content rather than on the padded frame.
      this.container.setOnTouchListener(this);
      android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.TOP;
      this.addView(this.container, params);
      this.titleView.setText(this.title);
      this.snippetView.setText(snippet);
      Log.w("BALLOON_OVERLAY_VIEW_LAYOUT", "layout: top: " + this.container.getTop() + " right:" + this.container.getRight() + " bottom:" + this.container.getBottom() + " left:" + this.container.getLeft());
   }

   // The state is ignored: every state shows the grey house icon.
   public final void showPlaceholderPhoto(int state) {
      this.photoView.setImageResource(R.drawable.home_grey);
   }

   /**
    * A null title or snippet clears the text and hides the view with GONE, so it takes no space. A
    * visible value makes the view visible again, so rebinding a balloon to another item resets
    * both views.
    */
   public final void bind(Item item) {
      this.container.setVisibility(View.VISIBLE);

      if(item.getTitle() != null) {
         this.titleView.setVisibility(View.VISIBLE);
         this.titleView.setText(item.getTitle());
      } else {
         this.titleView.setText("");
         this.titleView.setVisibility(View.GONE);
      }

      if(item.getSnippet() != null) {
         this.snippetView.setVisibility(View.VISIBLE);
         this.snippetView.setText(item.getSnippet());
      } else {
         this.snippetView.setText("");
         this.snippetView.setVisibility(View.GONE);
      }
      // For properties the snippet is replaced by: the price, the bedrooms shown as "Br", the
      // bathrooms shown as "Ba", then the broker. It wraps to at most three lines.
      if(item instanceof PropertyItem) {
         String listingNumber = ((PropertyItem)item).getMlsNumber();
         String beds = ((PropertyItem)item).getBedrooms() + "";
         String baths = ((PropertyItem)item).getBathrooms() + "";
         String broker = ((PropertyItem)item).getBroker();
         String price = ((PropertyItem)item).getPrice();
         ((PropertyItem)item).getRemarks();
         this.snippetView.setText(price + "  Br: " + beds + "  Ba: " + baths + "\r\nBroker: " + broker);
         this.snippetView.setMaxLines(3);
         // The board comes from the "Original.MLS" setting, falls back to "Agent.MLS", and ends at
         // "___" when neither is set.
         String board = MainActivity.appSettings.getSettingOrDefault("Original.MLS", MainActivity.appSettings.getSettingOrDefault("Agent.MLS", "___"));
         // While the photo loads, the image view is hidden with the grey house already set and the
         // progress bar is shown. ListingsViewSwitcher receives this balloon so it can reach both
         // views through the static getters.
         photoView.setVisibility(View.GONE);
         photoProgress.setVisibility(View.VISIBLE);
         photoView.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
         // The request names the listing number, the board with DE2 rewritten to DEN, photo A,
         // small size and quality 80.
         String imgURL = "http://photos.example/GetPhoto.aspx?LN=" + listingNumber + "&Board=" + board.replace("DE2", "DEN") + "&PhotoNumber=A&Size=Small&Quality=80";
         Log.w("Balloon_URL",imgURL);
         MainActivity.imageLoader.displayImage(imgURL, photoView, new ListingsViewSwitcher(this));
      } else {
         // Non-property markers get no photo, and the progress bar keeps whatever visibility it
         // had.
         photoView.setVisibility(View.GONE);
      }
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      // Only ACTION_UP produces a click. Returning true for every action marks the event as
      // handled, so the container's own onTouchEvent never runs.
      if(event.getAction() == MotionEvent.ACTION_UP) {
         Log.d("BALLOON_TOUCH","Pos X&Y: " + event.getRawX() + " x " + event.getRawY());
         Log.w("BALLOON_TOUCH","Pos X&Y: " + event.getRawX() + " x " + event.getRawY());
         Log.e("BALLOON_TOUCH","Pos X&Y: " + event.getRawX() + " x " + event.getRawY());
         // a tap on the balloon goes to the balloon's click listener
         performClick();
      }

      return true;
   }

   /**
    * Static accessors let code that holds only the balloon reference update its photo view and
    * progress bar.
    */
   public static ImageView getPhotoView(BalloonOverlayView s) {
      return s.photoView;
   }

   public static ProgressBar getPhotoProgress(BalloonOverlayView s) {
      return s.photoProgress;
   }
}
