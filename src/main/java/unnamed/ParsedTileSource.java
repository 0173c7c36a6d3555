package unnamed;

import com.solviren.android.maps.MapView;

/**
 * Tile source for a map key; with no parsed description it serves the base source's tiles.
 */
public class ParsedTileSource extends TileFactory {
    public ParsedTileSource(MapView mapView, ParserContext parserContext) {
        super(mapView);
    }
}
