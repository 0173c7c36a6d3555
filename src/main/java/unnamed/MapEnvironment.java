/*
 * Constructing it creates a MapConfig and a MapState bound to this environment.
 */
package unnamed;

public class MapEnvironment {

    public MapEnvironment() {
        new MapConfig();
        new MapState(this);
    }

}
