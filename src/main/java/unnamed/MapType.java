/*
 * Fixed set of map kinds, each holding a short name. toString returns that name, so Tile keys
 * embed it. The private constructor means no code outside the class can create more kinds.
 */
package unnamed;

public final class MapType {

    public static MapType MAP = new MapType("map");
    public static MapType SATELLITE = new MapType("sat");
    public static MapType HYBRID = new MapType("hyb");
    public static MapType SAT_HYBRID = new MapType("sathyb");
    public static MapType TRAFFIC = new MapType("traffic");


    private String name;

    private MapType(String strName) {
        this.name = strName;
    }

    public final String getName() {
        return name;
    }

    public final String toString() {
        return this.name;
    }
}
