package unnamed;

public final class MapBounds {
   public cf start;
   public cf end;

   public MapBounds(cf start, cf end) {
      this.start = start;
      this.end = end;
   }

   /**
    * Compares both corners field by field with ==.
    */
   public final Boolean sameAs(MapBounds other) {
      return this.start.a == other.start.a && this.start.b == other.start.b && this.end.a == other.end.a && this.end.b == other.end.b;
   }
}
