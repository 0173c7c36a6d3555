/*
 * Pair of corner points describing a map viewport. sameAs compares both corners' integer E6
 * latitude and longitude exactly, so a difference of one unit counts as a change.
 */
package unnamed;

public final class MapBounds {
   public GeoPoint start;
   public GeoPoint end;

   public MapBounds(GeoPoint start, GeoPoint end) {
      this.start = start;
      this.end = end;
   }

   /**
    * other and all four corner points must be non-null, or a NullPointerException is thrown.
    */
   public final Boolean sameAs(MapBounds other) {
      return this.start.latitudeE6 == other.start.latitudeE6 && this.start.longitudeE6 == other.start.longitudeE6 && this.end.latitudeE6 == other.end.latitudeE6 && this.end.longitudeE6 == other.end.longitudeE6;
   }
}
