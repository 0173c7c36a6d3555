/*
 * Reacts to the camera preview surface through static CameraActivity helpers. Each size change
 * reconfigures the camera for the new width and height, then starts the preview, in that order.
 * Creation and destruction of the surface are ignored.
 */
package unnamed;

import android.view.SurfaceHolder;

import com.zalvodex.remaxpros.CameraActivity;

public final class CameraSurfaceCallback implements SurfaceHolder.Callback
{
	private CameraActivity activity; 
    public CameraSurfaceCallback(CameraActivity cameraactivity) { 
        activity = cameraactivity; 
    } 
    
	@Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    { 
    	CameraActivity.configureCamera( activity, width, height );
    	CameraActivity.startPreview( activity );
        
    } 

	@Override
    public final void surfaceCreated(SurfaceHolder surfaceholder) 
    { 
    } 

	@Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder) 
    { 
    }
}
