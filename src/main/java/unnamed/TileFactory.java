/*
 * Turns a screen position into the map tile under it, using a Mercator projection of the given
 * MapView to get world pixel coordinates. Subclasses can override getSourceName, buildUrl and
 * getBaseUrl to take tiles from another server. By default the base URL is the same for every map
 * type.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;

import com.solviren.android.maps.MapView;

public class TileFactory {

    MercatorProjection projection;
    MapType mapType = MapType.MAP;
    Point scratchPoint = new Point();

    public TileFactory(MapView mapView) {
        projection = new MercatorProjection(mapView);
    }

    public Projection getProjection() {
        return projection;
    }

    public Tile createTile(int screenX, int screenY, int zoom, MapType mapType) {
        Tile tile = null;
        Point point = projection.screenToWorld(screenX, screenY, this.scratchPoint);

        if (point != null) {
            int x = point.x / 256;
            int y = point.y / 256;

            int pixelX = x * 256;
            int pixelY = y * 256;

            // For screenX 100 at world x 600: tile x is 2, pixelX is 512, and dx = 512-600+100 =
            // 12, so the tile's left edge is drawn at screen x 12.
            int dx = (pixelX - point.x) + screenX;
            int dy = (pixelY - point.y) + screenY;

            Rect bounds = new Rect(dx, dy, 256 + dx, 256 + dy);
            tile = new Tile(x, y, pixelX, pixelY, zoom, getSourceName(), mapType);
            tile.setUrl(buildUrl(tile));
            tile.setBounds(bounds);
        }

        return tile;
    }

    public MapType getMapType() {
        return mapType;
    }

    protected String getSourceName() {
        return "osm";
    }

    protected String buildUrl(Tile tile) {
        String baseUrl = getBaseUrl(tile.getMapType());
        // Appends zoom/x/y.png to the base URL, for example 3/4/5.png.
        return baseUrl + tile.getZoomLevel() + "/" + tile.getX() + "/" + tile.getY() + ".png";
    }

    protected String getBaseUrl(MapType mapType) {
        return "http://c.tile.openstreetmap.org/";
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    public boolean isDefaultMapType(MapType mapType) {
        return mapType == MapType.MAP;
    }
}
