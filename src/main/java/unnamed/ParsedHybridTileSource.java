package unnamed;

import com.solviren.android.maps.MapView;

/**
 * Hybrid layer of a parsed tile source.
 */
public final class ParsedHybridTileSource extends ParsedTileSource {
    public ParsedHybridTileSource(MapView mapView, ParserContext parserContext) {
        super(mapView, parserContext);
    }
}
