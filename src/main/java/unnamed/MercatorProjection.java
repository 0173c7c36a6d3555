/*
 * Converts between GeoPoints in microdegrees and screen pixels for a MapView. toScreen, toGeoPoint
 * and metersToPixels first call updateOrigin, which caches the world-pixel position of the map
 * center. A screen position is then the offset from that origin plus half the map's width or
 * height. Horizontal positions wrap around the world width, while vertical ones do not.
 */
package unnamed;

import android.graphics.Point;
import android.util.Log;

import com.solviren.android.maps.MapView;

/**
 * Web Mercator projection on a square world 256 << n pixels wide, n being the value of
 * mapView.getZoomLevel().
 */
final class MercatorProjection implements Projection {

    private static final double PI = Math.PI;
    private static final double RADIUS = 6378137; // earth's radius in meters at equator
    private static final int[] SCALE_BAR_DISTANCES = {0, 0, 110936008, 55468004, 27734002, 13867001, 6933500, 3466750,
                                                1733375, 866687, 433343, 216671, 108335, 54167, 27083, 13541, 6770, 3385, 1692};
    /**
     * Zoom and center that the cached origin was computed for; a mismatch with the map view
     * triggers a recompute.
     */
    private int cachedZoom;
    private int cachedLat;
    private int cachedLon;
    private int originX;
    private int originY;
    private MapView mapView;

    public MercatorProjection(final MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Caches the pixel of the current center as originX/originY, recomputed only when mapView.getZoomLevel()
     * or the center's E6 coordinates change. A null center keeps the old origin.
     */
    private void updateOrigin() {
        boolean recalculate = false;
        if (mapView.getZoomLevel() != cachedZoom) {
            recalculate = true;
        }
        // Reads the center field directly, while metersToPixels uses getCenter().
        GeoPoint center = mapView.center;
        if (center == null) return;
        if (center.latitudeE6 != cachedLat) {
            recalculate = true;
        }
        if (center.longitudeE6 != cachedLon) {
            recalculate = true;
        }
        if (recalculate && center != null) {
            synchronized(this) {
                cachedZoom = mapView.getZoomLevel();
                cachedLat = center.latitudeE6;
                cachedLon = center.longitudeE6;
                Point pixelCenter = geoToPixel(center, new Point());
                originX = pixelCenter.x;
                originY = pixelCenter.y;
            }
        }
    }

    /**
     * x is (lon + 180) / 360 of the world width, and y is the Mercator value scaled so north is
     * smaller. For example, at zoom 1 (world 512) the point (0,0) gives x = 256 and y = 0.5 * 512
     * = 256. 256 << zoom fits in an int only for zoom up to 22.
     */
    private Point geoToPixel(GeoPoint geoPoint, Point out) {
        if (out == null) {
            out = new Point();
        }
        int zoom = mapView.getZoomLevel();
        out.x = (int) ((((geoPoint.longitudeE6 * 1E-6) + 180) / 360) * (256 << zoom));

        double latRad = Math.toRadians(geoPoint.latitudeE6 * 1E-6);
        double sinLat = Math.sin(latRad);
        out.y = (int) (((1/2d) - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * (256 << (zoom)));
        return out;
    }

    @Override
    public final float metersToPixels(final float meters) {
        updateOrigin();
        double latitude = mapView.getCenter().latitudeE6 * 1E-6;
        int zoom = mapView.getZoomLevel();

        double equatorLength = 2 * PI * RADIUS;
        double worldWidth = 256 << zoom;

        // Meters per pixel is the equator length times cos(latitude), divided by the world width.
        // At zoom 0 on the equator that is about 40,075,017 / 256 ≈ 156,543, so 1000 meters
        // becomes about 0.0064 pixels.
        return meters / (float) (equatorLength * Math.cos(latitude * Math.PI / 180) / worldWidth);
    }

    @Override
    public final int getZoomLevel(final BoundingBox boundingBox, final int viewWidth, final int viewHeight) {
        // Read before the try block so any failure returns the zoom the map had on entry.
        final int defaultZoom = mapView.getZoomLevel();

        try {
            Point upperLeft = toScreen(boundingBox.upperLeft, null);
            Point lowerRight = toScreen(boundingBox.lowerRight, null);

            double worldWidth = Math.abs(upperLeft.x - lowerRight.x);
            double worldHeight = Math.abs(upperLeft.y - lowerRight.y);
            Log.d("merc", "ul " + upperLeft + "; lr:" + lowerRight + "; w " + worldWidth + "; height: " + worldHeight);
            // Compares the box's pixel size at the current zoom with the map size minus the view
            // size. A ratio of 1 or less gives a log of 0 or below, so the zoom stays the same or
            // rises. For example, 0.5 gives -1, meaning one level closer.
            double ratioX = worldWidth / (mapView.getMapWidth() - viewWidth);
            double ratioY = worldHeight / (mapView.getMapHeight() - viewHeight);
            double ratio  = Math.max(ratioX, ratioY);

            // Example: ratio 3 gives log2 of about 1.58, rounded up to 2 levels below mapView.getZoomLevel().
            // Any exception returns the value read on entry.
            double zoomNum = Math.log(ratio)/Math.log(2f);
            int zoomReduction = (int) Math.ceil(zoomNum);

            return mapView.getZoomLevel() - zoomReduction;
        } catch (Exception e) {
            return defaultZoom;
        }
    }

    protected final Point screenToWorld(final int x, final int y, final Point aOut) {
        updateOrigin();
        int resx = 0;

        int worldSizeX = 256 << mapView.getZoomLevel();
        int worldSizeY = 256 << mapView.getZoomLevel();

        try {
            // Adding worldSizeX before % keeps x non-negative. For example, with world 512,
            // originX 10 and an offset of -50, the result is (10 - 50 + 512) % 512 = 472.
            resx = (originX + (x - (mapView.getMapWidth() >> 1)) + worldSizeX) % worldSizeX;
        } catch (Exception e) {
            Log.w("com.solviren.android.maps.mercatorprojection", "Error calculating projection for zoom level:"
                + mapView.getZoomLevel() + ": " + e.getMessage());
            e.printStackTrace();
        }

        // y does not wrap, so a point above or below the world yields null instead of a Point.
        int resy = originY + (y - (mapView.getMapHeight() >> 1));
        if (resy < 0 || resy >= worldSizeY) {
            return null;
        }

        Point out = aOut;
        if (out == null) {
            out = new Point();
        }
        out.set(resx, resy);
        return out;
    }

    @Override
    public final Point toScreen(final GeoPoint geoPoint, final Point out) {
        Point tmp = out;
        if (tmp == null) {
            tmp = new Point();
        }

        updateOrigin();
        geoToPixel(geoPoint, tmp);

        int zoomLevel = mapView.getZoomLevel();
        int worldSizeX = 256 << zoomLevel;
        int x = tmp.x - originX;
        int y = tmp.y - originY;

        // Takes the shorter way around the world. For example, with world 512, a dx of 400 becomes
        // 400 - 512 = -112.
        if (Math.abs(x) > worldSizeX / 2) {
            x = (x < 0 ? 1 : -1) * worldSizeX + x;
        }

        tmp.x = x + (mapView.getMapWidth() / 2);
        tmp.y = y + (mapView.getMapHeight() / 2);
        return tmp;
    }

    @Override
    public final GeoPoint toGeoPoint(final int x, final int y) {
        int localOriginX;
        int localOriginY;

        updateOrigin();

        // Shifts the origin from the map center to the top-left of the map, so x and y are added
        // as plain screen offsets.
        localOriginX = originX - (mapView.getMapWidth() >> 1);

        localOriginY = (originY - (mapView.getMapHeight() >> 1)) + y;

        int zoom = mapView.getZoomLevel();
        double worldSize = 256 << zoom;
        int px = (int) ((localOriginX + x + worldSize) % worldSize);

        // Inverse Mercator formula. For example, localOriginY / worldSize = 0.5 gives exp(0) = 1
        // and atan(1) * 360 / PI = 90, so latitude = 0 (the equator).
        double latitude = 90 - Math.atan(Math.exp(-(0.5 - (localOriginY / worldSize)) * (PI * 2)))
            * 360 / PI;

        // Clamps to the Web Mercator latitude limit, so rows beyond the world still produce a
        // valid latitude.
        if (latitude > 85.05112877980659) {
          latitude = 85.05112877980659;
        } else if (latitude < -85.05112877980659) {
          latitude = -85.05112877980659;
        }

        // px / worldSize of 0.5 maps to longitude 0; 0 maps to -180 degrees.
        int longitude = (int) (((px / worldSize) - 0.5) * 360 * 1E6);
        return new GeoPoint((int) (latitude * 1E6), longitude);
    }
}
