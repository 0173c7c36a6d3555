/*
 * Runs a camera preview with a single button that takes a photo. onResume opens a camera and
 * onPause stops and releases it. Static helpers take the activity as an argument, so code outside
 * the class can configure the camera, start the preview, change the previewing flag and read the
 * location. The previewing and cameraConfigured flags set the order of steps: a preview starts
 * only after configureCamera has applied sizes, and a picture is taken only while previewing.
 * Latitude and longitude are read once in onCreate from MapHelper.pendingIntent.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import unnamed.CameraSurfaceCallback;
import unnamed.MapHelper;
import unnamed.PhotoCallback;

public class CameraActivity extends Activity implements View.OnClickListener {

    /**
     * Stays 0.0 when the extras are missing and becomes -1 when reading them throws; see onCreate.
     */
    private double latitude;
    private double longitude;
	
    private SurfaceView preview=null;
    private SurfaceHolder surfaceHolder=null;
    private Camera camera=null;
    private Button takePictureButton = null;

    /*
     * Internal flags
     */
    private boolean previewing=false;
    /**
     * Set only by configureCamera once preview and picture sizes are applied, and cleared in
     * onPause, so parameters are applied once per opened camera.
     */
    private boolean cameraConfigured=false;

    private SurfaceHolder.Callback surfaceCallback = new CameraSurfaceCallback(this);
    private Camera.PictureCallback pictureCallback = new PhotoCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_take_photo);
        
        takePictureButton = (Button)findViewById(R.id.btnTakePhoto);
        takePictureButton.setOnClickListener(this);

        preview=(SurfaceView)findViewById(R.id.preview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        // Push buffers are required for camera preview surfaces on older Android versions; later
        // versions set this type automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // Pick up latitude, longitude
        try {
	        // getDoubleExtra returns 0.0 when a key is absent; if reading throws, for example
	        // because pendingIntent is null, both values become -1, which differs from the 0.0 of
	        // a missing extra.
	        latitude = MapHelper.pendingIntent.getDoubleExtra("cur.lat", 0.0);
	        longitude =  MapHelper.pendingIntent.getDoubleExtra("cur.lon", 0.0);
        } catch(Exception e) {
        	latitude = -1;
        	longitude = -1;
        	e.printStackTrace();
        }
    }
   
    @Override
    public void onPause() {
        // Stop the preview only if it is running. Release the camera so other apps can open it.
        // The fields are cleared so onResume starts from a closed camera, which the next
        // surfaceChanged configures again.
        if (previewing && camera != null) {
            camera.stopPreview();
        }
        
        if(camera != null) {
        	camera.release();
        }
        camera=null;
        previewing=false;
        cameraConfigured=false;

        super.onPause();
    }

    @Override
	public void onResume() {
		super.onResume();
		
		// Below this version no camera is opened and the activity backs out through onBackPressed,
		// so camera stays null and startPreviewIfReady below does nothing.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1) {
            Camera.CameraInfo info=new Camera.CameraInfo();

            // With no camera on the device the activity finishes and camera stays null.
            if (Camera.getNumberOfCameras() < 1) {            	           	
                getString(R.string.error_camera_not_available);
                finish();                
            } else {
                // Prefers the first back-facing camera. If none matched, Camera.open() falls back to
                // the default camera.
                for (int i=0;i<Camera.getNumberOfCameras();i++) {
                    Camera.getCameraInfo(i, info);

                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        camera=Camera.open(i);
                        break;
                    }
                }

                if (camera==null) {
                    camera=Camera.open();
                }
            }
		} else {
            getString(R.string.error_old_android);
            onBackPressed();
		}

		// Does nothing until cameraConfigured is true. After configureCamera succeeds,
		// startPreview(activity) must be called to begin previewing.
		startPreviewIfReady();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == takePictureButton.getId()) {
			if(previewing) {
				// takePicture stops the preview, so previewing is cleared at once and further taps
				// do nothing until the flag is set true again, through startPreviewIfReady or
				// setPreviewing.
				camera.takePicture(null, null, pictureCallback);
				previewing=false;
			}
		}
	}

	/**
	 * camera is null after onPause or when no camera was opened, and a camera without applied
	 * sizes is left idle, so both checks are needed before startPreview.
	 */
	private void startPreviewIfReady() {
	    if (cameraConfigured && camera!=null) {
		camera.startPreview();
		previewing=true;
	    }
	}
	
	public static void startPreview(CameraActivity activity) {
		activity.startPreviewIfReady();
	}
	
	public static double getLatitude(CameraActivity activity) {
		return activity.latitude;
	}
	
	public static double getLongitude(CameraActivity activity) {
		return activity.longitude;
	}
	
	/**
	 * Returns the value it was given, so the call can be used inside an expression.
	 */
	public static boolean setPreviewing(CameraActivity activity, boolean previewing) {
		activity.previewing = previewing;
		return previewing;
	}
	
	/**
	 * Binds the holder's surface to the open camera as its preview display. On the first call
	 * after the camera is opened, it also picks sizes, using width and height as the surface
	 * bounds. Does nothing when no camera is open or the holder has no surface.
	 */
	public static void configureCamera(CameraActivity activity, int width, int height) {
    	try {
            if (activity.camera!=null && activity.surfaceHolder.getSurface()!=null) {
		try {
		    activity.camera.setPreviewDisplay(activity.surfaceHolder);
		}
		catch (Throwable t) {
                    // A failed setPreviewDisplay is reported in a toast, but it does not stop the
                    // parameter setup below.
                    Log.e("PreviewDemo-surfaceCallback",
                                    "Exception in setPreviewDisplay()", t);
                    Toast.makeText(activity, t.getMessage(), Toast.LENGTH_LONG)
                                    .show();
		}
		
                if (!activity.cameraConfigured) {
                	Camera.Parameters parameters =activity.camera.getParameters();
                	List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                	Camera.Size bestPreviewSize = null;
                	
                	// Largest preview size that fits into the surface
                	for(Camera.Size s : sizes) {
                		if(s.width <= width && s.height <= height) {
                			if(bestPreviewSize == null) {
                				bestPreviewSize = s;
                			} else {
                				// Areas are compared as width times height, and on equal areas the
                				// size met first is kept. Example: for an 800x480 surface and
                				// sizes 1280x720, 800x480 and 640x480, the first is skipped as too
                				// large, and 800x480 wins with 384000 pixels against 307200.
                				int currentSize = bestPreviewSize.width * bestPreviewSize.height;
                				int newSize = s.width * s.height;
                				
                				if(newSize > currentSize) {
                					bestPreviewSize = s;
                				}
                			}
                		}
                	}
                	
                	Camera.Size smallestPicSize = null;
                	
                	sizes = parameters.getSupportedPictureSizes();
                	// Picks the supported picture size with the smallest area, for example 640x480
                	// over 2048x1536.
                	for(Camera.Size s : sizes) {
                		if(smallestPicSize == null) {
                			smallestPicSize = s;
                		} else {
                			int currentSize = smallestPicSize.width * smallestPicSize.height;
                			int newSize = s.width * s.height;
                			
                			if(newSize < currentSize) {
                				smallestPicSize = s;
                			}
                		}
                	}
                	
                	if(bestPreviewSize != null) Log.w("size:", "size: " + bestPreviewSize.width + "\t\t-\t\t" + bestPreviewSize.height);
                	
                	// If no preview size fits the surface, nothing is applied and cameraConfigured
                	// stays false, so the next call tries again and no preview starts meanwhile.
                	if(bestPreviewSize != null && smallestPicSize != null) {
	                	parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
	                	parameters.setPictureSize(smallestPicSize.width, smallestPicSize.height);
	                	parameters.setPictureFormat(ImageFormat.JPEG);
	                	activity.camera.setParameters(parameters);
	                	activity.cameraConfigured = true;
                	}
                }
                
            } 
        } 
        catch(Exception ex) {
        	ex.printStackTrace();
        	Log.e("CAM_FAIL", ex.toString());
        	activity.finishActivity(-337);
        }
    }
}
