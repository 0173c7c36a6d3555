/*
 * Holds a coordinate as integer microdegrees, converts to and from degrees, and treats two points
 * as equal when both fields match.
 */
package unnamed;

/**
 * A latitude/longitude pair held in microdegrees (degrees * 1E6).
 */
public final class GeoPoint {
    public int latitudeE6;
    public int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public GeoPoint(double latitude, double longitude) {
        // Rounds to the nearest microdegree, e.g. 12.3456789 gives 12345679.
        this((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    public final double getLatitude() {
        // E.g. 12345679 returns 12.345679.
        return latitudeE6 / 1E6;
    }

    public final double getLongitude() {
        return longitudeE6 / 1E6;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof GeoPoint)) {
            return false;
        }
        GeoPoint other = (GeoPoint) obj;
        return latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6;
    }

    @Override
    public final int hashCode() {
        // The int arithmetic may wrap, but equal points still hash alike.
        return latitudeE6 * 31 + longitudeE6;
    }

    @Override
    public final String toString() {
        return getLatitude() + "," + getLongitude();
    }
}
