/*
 * Handles a taken picture. It logs the activity's current coordinates, treating a latitude of -1.0
 * or 0.0 as a failed location. It then returns the picture bytes and coordinates to the caller in
 * a fresh MapHelper.pendingIntent with result code 37 and finishes the activity.
 */
package unnamed;

import android.content.Intent;
import android.hardware.Camera;
import android.util.Log;

import com.zalvodex.remaxpros.CameraActivity;

public final class PhotoCallback implements Camera.PictureCallback 
{ 
	
	private CameraActivity activity;
	
    public PhotoCallback(CameraActivity cameraactivity) 
    { 
        activity = cameraactivity; 
    } 

    @Override
    public final void onPictureTaken(byte[] buffer, Camera camera) 
    { 
        
    	if (CameraActivity.getLatitude( activity ) == -1.0 || CameraActivity.getLatitude( activity ) == 0.0)
        {
        	Log.e("FAILED_PHOTO_LOCATION","Lat: " + CameraActivity.getLatitude( activity ) + " ~~~ Lon: " + CameraActivity.getLongitude( activity ));
            // Requires MapHelper.pendingIntent to be non-null already at this point.
            MapHelper.pendingIntent.putExtra("message", "There was an error processing the photo. \nPlease check for a new version of this app.");
        	activity.onBackPressed();
	} else { 
        	Log.d("GOT_PHOTO_LOCATION","Lat: " + CameraActivity.getLatitude( activity ) + " ~~~ Lon: " + CameraActivity.getLongitude( activity ));
        } 
    	
    	// A new Intent is created for every picture, so no extras from an earlier one are carried
    	// over.
    	MapHelper.pendingIntent = new Intent(); 
        MapHelper.pendingIntent.putExtra("imagedata", buffer);
    	MapHelper.pendingIntent.putExtra("cur.lat", CameraActivity.getLatitude( activity ));
    	MapHelper.pendingIntent.putExtra("cur.lon", CameraActivity.getLongitude( activity ));
    	activity.setResult(37, MapHelper.pendingIntent);        
        activity.finish();
        CameraActivity.setPreviewing(activity, true); 
    } 
}
