/*
 * Constructor accepts a MapEnvironment and creates a list that it does not store.
 */
package unnamed;

import java.util.ArrayList;

public final class MapState {

    public MapState(MapEnvironment env) {
        new ArrayList<>();
    }

}
