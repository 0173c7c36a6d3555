/*
 * Photo button of the save-property dialog: starts CameraActivity from the property details screen
 * with request code 900, so the result returns to that activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalvodex.remaxpros.CameraActivity;

final class TakePhotoClickListener implements View.OnClickListener {
	
	private PropertyDetailsAction action;

	TakePhotoClickListener(PropertyDetailsAction action) {
		this.action = action;
	}

	@Override
    public final void onClick(View v) {
        Intent cameraIntent = new Intent(action.propertyDetails, CameraActivity.class);
        action.propertyDetails.startActivityForResult(cameraIntent, 900);
    }
}
