/*
 * Supplies TileFactory with a fixed source key and a base URL chosen by map type. MAP selects the
 * street tile server, and every other type selects the imagery server.
 */
package unnamed;

import com.solviren.android.maps.MapView;

/**
 * Tile source serving MapQuest OSM map tiles and aerial imagery.
 */
public final class MapQuestOsmTileSource extends TileFactory {
    public MapQuestOsmTileSource(MapView mapView) {
        super(mapView);
    }

    @Override
    protected final String getSourceName() {
        return "mqosm";
    }

    @Override
    protected final String getBaseUrl(MapType type) {
        if (type == MapType.MAP) {
            return "http://otile1.mqcdn.com/tiles/1.0.0/osm/";
        } else {
            return "http://oatile1.mqcdn.com/naip/";
        }
    }

    @Override
    public final boolean isDefaultMapType(MapType type) {
        // Only MAP and SATELLITE count as defaults, yet getBaseUrl still answers for any other
        // type with the imagery URL.
        if (type == MapType.MAP || type == MapType.SATELLITE) {
            return true;
        } else {
            return false;
        }
    }
}
