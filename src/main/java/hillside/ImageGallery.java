/*
 * Full-screen photo viewer that reads an array of image URLs from the launching intent, shows them
 * in a Gallery strip and loads the selected one into a main ImageView through MainActivity's
 * shared image loader. A swipe detector sees every touch before normal dispatch, and each swipe
 * steps one index with wraparound and loads that photo. Gallery selection and swipes share one
 * current index, so a swipe continues from the last selected item. The swipe detector exists only
 * while the activity is resumed or restoring its state.
 */
package hillside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalvodex.remaxpros.MainActivity;
import com.zalvodex.remaxpros.R;

import unnamed.CenterInsideRunnable;
import unnamed.GalleryAdapter;
import unnamed.GestureHandler;
import unnamed.MapHelper;
import unnamed.OnSwipeListener;

public class ImageGallery extends Activity implements AdapterView.OnItemSelectedListener, OnSwipeListener {
	private GestureHandler swipeDetector = null;
	
	private ImageView mainPhoto;
	private String[] imageUrls;
	/**
	 * -1 until the first selection or swipe.
	 */
	private int currentIndex = -1;

	public static ImageView getMainPhoto(ImageGallery gallery) {
		return gallery.mainPhoto;
	}

	public static String[] getImageUrls(ImageGallery gallery) {
		return gallery.imageUrls;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		 // Every touch reaches the swipe detector before normal dispatch. The detector is built in
		 // onResume and dropped in onPause; a touch that comes while paused goes on without it.
		 if (swipeDetector != null) swipeDetector.filterTouch(event);
		 return super.dispatchTouchEvent(event);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_switcher);

		// image urls from the intent
		Intent myIntent = this.getIntent();
		if (myIntent != null) {
			if (myIntent.hasExtra("imageUrlCsv")) {
				this.imageUrls = myIntent.getStringArrayExtra("imageUrlCsv");
			}
			MapHelper.searchLocation = null;
		} else {
			this.onBackPressed();
		}
		mainPhoto = (ImageView) findViewById(R.id.mainPhoto);

		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new GalleryAdapter(this, this));
		gallery.setOnItemSelectedListener(this);
		// With fling callbacks off, selection is reported only once a fling settles, so the main
		// photo is not reloaded for every item passing by.
		gallery.setCallbackDuringFling(false);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the URL array are ignored.
		if (position >= 0 && position < this.imageUrls.length) {
			// run the follow-up task shortly after the selection
			view.postDelayed(new CenterInsideRunnable(this), 10);

			this.currentIndex = position;

			// The main photo loads the full URL, as a swipe does; the gallery strip shows the thumbs.
			String photoUrl = this.imageUrls[position];

			MainActivity.imageLoader.displayImage(photoUrl, this.mainPhoto, null);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Creates the detector before state is restored if it does not exist yet.
		if(swipeDetector == null){
			swipeDetector = new GestureHandler(this, this);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		// Dropping the detector stops swipe handling until onResume builds a new one.
		swipeDetector = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(swipeDetector == null){
			swipeDetector = new GestureHandler(this, this);
		}
		super.onResume();
	}
	
	/* handle swipe events */
	@Override
	public void onSwipe(int direction) {
		// Left steps forward and right steps back; up and down keep the index but still reload the
		// current photo.
		String strDirection = "";
		if (direction == SWIPE_LEFT) {
			currentIndex++;
		} else if (direction == SWIPE_RIGHT) {
			currentIndex--;
		} 
		
		switch (direction) {
			case SWIPE_UP:
				strDirection = "Swipe Up";
			    break;
			    
			case SWIPE_DOWN:
				strDirection = "Swipe Down";
			    break;
			
			case SWIPE_LEFT:
				strDirection = "Swipe Left";
			    break;
			    	
			case SWIPE_RIGHT:
				strDirection = "Swipe Right";
			    break;
		}
	    
		try {
			Log.v("ImageGallery", "Swipe Event! == " + strDirection);
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
			e.printStackTrace();
			e.printStackTrace();
		}
		
		// loop
		if(this.currentIndex < 0){
			this.currentIndex = this.imageUrls.length - 1;
		} else if(this.currentIndex >= this.imageUrls.length) {
			this.currentIndex = 0;
		}
		
		String photoUrl = this.imageUrls[this.currentIndex];
		try {
			Log.d("ImageGallery", "Loading Photo onSwipe: " + photoUrl);
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
			e.printStackTrace();
			e.printStackTrace();
		}
	    MainActivity.imageLoader.displayImage(photoUrl, this.mainPhoto, null);
	}
	
}
