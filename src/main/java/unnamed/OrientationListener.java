/*
 * Combines accelerometer and magnetic-field readings into device orientation and passes it to a
 * location overlay as TYPE_ORIENTATION values in degrees. The latest reading of each sensor is
 * kept in its own array. Once both have arrived, every later event rebuilds the rotation matrix
 * and reports azimuth, pitch and roll. Accuracy changes are also forwarded, labeled as the
 * orientation sensor.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solviren.android.maps.MyLocationOverlay;

public final class OrientationListener implements SensorEventListener {

    private MyLocationOverlay overlay;
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Sixteen elements makes it a 4x4 matrix, a size SensorManager.getRotationMatrix accepts.
     */
    private float[] rotationMatrix;

    public OrientationListener(MyLocationOverlay overlay) {
        this.overlay = overlay;
        rotationMatrix = new float[16];
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        overlay.onAccuracyChanged(Sensor.TYPE_ORIENTATION, accuracy);

    }


    @Override
    public final void onSensorChanged(final SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The buffer is reallocated only when the reading's length changes, so it is reused
            // between events.
            if (gravity == null || event.values.length != gravity.length) {
                gravity = new float[event.values.length];
            }
            System.arraycopy(event.values, 0, gravity, 0, gravity.length);
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
            if (geomagnetic == null || event.values.length != geomagnetic.length) {
                geomagnetic = new float[event.values.length];
            }
            System.arraycopy(event.values, 0, geomagnetic, 0, geomagnetic.length);
        }
        if (gravity == null || geomagnetic == null) {
            return;
        }

        float[] r = this.rotationMatrix;

        // Cleared before each call so no values from the previous matrix remain.
        if (r != null) {
            for (int i = 0; i < r.length; i++) {
                r[i] = 0;
            }
        }

        // Returns false when no matrix can be computed, for example in free fall; in that case
        // nothing is reported.
        boolean success =
            SensorManager.getRotationMatrix(r, null, gravity, geomagnetic);

        if (success) {
            float[] orientation = new float[3];
            // get azimuth from rotation matrix
            SensorManager.getOrientation(r, orientation);
            // convert to degrees
            orientation[0] = (float) Math.toDegrees(orientation[0]);
            // getOrientation yields radians for azimuth, pitch and roll; for example, PI/2 becomes
            // 90.
            orientation[1] = (float) Math.toDegrees(orientation[1]);
            orientation[2] = (float) Math.toDegrees(orientation[2]);

            overlay.onSensorChanged(Sensor.TYPE_ORIENTATION, orientation);
        }
    }


}
