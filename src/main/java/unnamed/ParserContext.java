package unnamed;

import com.solviren.android.maps.MapView;

/**
 * Context shared by the tile sources parsed from a key's source description. Nothing in this
 * build supplies such a description, so no source info is held.
 */
public final class ParserContext {
    public ParserContext(boolean strict, MapView mapView) {
    }
}
