/*
 * Axis-aligned geographic box in microdegrees, with a midpoint and an inclusive containment test.
 */
package unnamed;

/**
 * Box between upperLeft (max lat, min lon) and lowerRight (min lat, max lon).
 */
public final class BoundingBox {
    public GeoPoint upperLeft;
    public GeoPoint lowerRight;

    public BoundingBox() {
    }

    public BoundingBox(GeoPoint upperLeft, GeoPoint lowerRight) {
        this.upperLeft = upperLeft;
        this.lowerRight = lowerRight;
    }

    /**
     * Averages the corners, e.g. latitudes 40000000 and 39000000 give 39500000; the longitude sum
     * is taken as a long before halving.
     */
    public final GeoPoint getCenter() {
        return new GeoPoint((upperLeft.latitudeE6 + lowerRight.latitudeE6) / 2,
                (int) (((long) upperLeft.longitudeE6 + lowerRight.longitudeE6) / 2));
    }

    /**
     * Edges count as inside; the test expects upperLeft's longitude to be no greater than
     * lowerRight's.
     */
    public final boolean contains(GeoPoint point) {
        return point.latitudeE6 <= upperLeft.latitudeE6 && point.latitudeE6 >= lowerRight.latitudeE6
                && point.longitudeE6 >= upperLeft.longitudeE6 && point.longitudeE6 <= lowerRight.longitudeE6;
    }
}
