/*
 * Contract for map projections: converting meters to pixels, choosing a zoom that fits a bounding
 * box, and mapping between GeoPoints and screen points.
 */
package unnamed;

import android.graphics.Point;

public interface Projection {

    public float metersToPixels(float meters);

    public int getZoomLevel(BoundingBox boundingBox, int viewWidth, int viewHeight);

    Point toScreen(GeoPoint geoPoint, Point out);

    GeoPoint toGeoPoint(int x, int y);
}
