/*
 * Static helpers for the map with no shared state; the private constructor prevents instances.
 * They cover log and distance math, image loading that tries a cached file before a drawable
 * resource, an HTTP GET that yields the body only on a 200 response, conversion between screen
 * rectangles and geo bounding boxes through the map's projection, a connectivity check, error
 * logging and geodesic distance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solviren.android.maps.MapView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    public static double log2(double value) {
        // Uses change of base, so log2(8) = 3. MapZoomer uses it to turn a scale factor into zoom
        // levels.
        return Math.log(value) / Math.log(2d);
    }

    /**
     * Euclidean distance; for example, points (0,0) and (3,4) are 5 apart.
     */
    public static float distance(PointF a, PointF b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float distance(Point a, Point b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Loads the named image: the copy AssetUpdater keeps in the cache dir (name_hdpi.png or
     * name_mdpi.png by density) first, else the drawable resource of that name; null if neither.
     */
    public static BitmapDrawable getDrawable(Context context, String name) {
        // A density of 1.5 or more picks the hdpi file. For example, 2.0 gives "_hdpi.png" and 1.0
        // gives "_mdpi.png".
        String density = context.getResources().getDisplayMetrics().density >= 1.5f ? "_hdpi.png" : "_mdpi.png";
        File file = new File(context.getCacheDir(), name + density);
        // File.length is 0 for a missing file, so both missing and empty files skip to the
        // resource lookup.
        if (file.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // A file that fails to decode also falls through to the resource.
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        // getIdentifier returns 0 when there is no drawable of that name.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return null;
    }

    /**
     * Opens a GET to the url and returns the body.
     */
    public static InputStream executeAsStream(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // getResponseCode sends the request. Any status other than 200 becomes an IOException, so
        // a returned stream always belongs to a 200 response, and the caller must close it.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    public static BoundingBox createBoundingBoxFromRect(Rect rect, MapView mapView) {
        Projection projection = mapView.getProjection();
        // The rect's top-left corner becomes the box's first point and its bottom-right corner the
        // second.
        return new BoundingBox(projection.toGeoPoint(rect.left, rect.top), projection.toGeoPoint(rect.right, rect.bottom));
    }

    public static Rect createRectFromBoundingBox(BoundingBox box, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point upperLeft = projection.toScreen(box.upperLeft, null);
        Point lowerRight = projection.toScreen(box.lowerRight, null);
        // The rectangle runs from the box's projected upper-left point to its projected
        // lower-right point.
        return new Rect(upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void reportError(String source, String message, Context context) {
        Log.e(source, message);
    }

    /**
     * Distance in meters between two points on the WGS-84 ellipsoid (Vincenty's inverse formula).
     */
    public static double getDistanceVincenty(double lat1, double lon1, double lat2, double lon2) {
        float[] meters = new float[1];
        // The result is written into the one-element array in meters as a float and then widened
        // to double.
        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, meters);
        return meters[0];
    }
}
