/*
 * Represents one square map image at a zoom level. It holds its grid position, pixel origin,
 * source and map kind, plus the URL, screen bounds, raw bytes and decoded bitmap that are filled
 * in as the tile is loaded. The constructor builds a key from source, map kind, zoom, x and y.
 * equals and hashCode use only that key, so two tiles at the same place compare equal whatever
 * their content.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class Tile implements Comparable {

    private Bitmap bitmap;
    private Rect bounds;
    private byte[] data;
    private long tileId;
    private MapType mapType;
    private final int zoomLevel;
    private String url;
    private final int x;
    private final int y;
    private final int pixelX;
    private final int pixelY;
    private String key;
    private final String sourceName;

    /**
     * TileFactory passes pixelX = x*256 and pixelY = y*256; in this class the pixel values are
     * used only by toString.
     */
    public Tile(int x, int y, int pixelX, int pixelY, int zoomLevel, String sourceName, MapType mapType) {
        this.x = x;
        this.y = y;
        this.pixelX = pixelX;
        this.pixelY = pixelY;
        this.zoomLevel = zoomLevel;

        this.sourceName = sourceName;
        this.mapType = mapType;

        // For source osm, MapType.MAP, zoom 3, x 4 and y 5, the key is osm_map_3_4_5.
        StringBuilder builder = new StringBuilder(24);
        builder.append(this.sourceName).append("_");
        builder.append(this.mapType).append("_");
        builder.append(this.zoomLevel).append("_");
        builder.append(this.x).append("_");
        this.key = builder.append(this.y).toString();
    }

    public final int getZoomLevel() {
        return zoomLevel;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final Rect getBounds() {
        return bounds;
    }

    public final MapType getMapType() {
        return mapType;
    }

    public final String getUrl() {
        return url;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getX() {
        return x;
    }

    public final String getSourceName() {
        return this.sourceName;
    }

    public final int getY() {
        return y;
    }

    public final TileType getType() {
        // A bitmap wider than 256 pixels counts as LARGE; a missing bitmap counts as NORMAL.
        return (bitmap != null && bitmap.getWidth() > 256) ? TileType.LARGE : TileType.NORMAL;
    }

    public final String getKey() {
        return this.key;
    }

    public final void clearId(long id) {
        this.tileId = -1L;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void setBounds(Rect rect) {
        this.bounds = rect;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final boolean hasContent() {
        // True when there is either an unrecycled bitmap or a non-empty byte array, so a recycled
        // bitmap with no bytes counts as empty.
        return ((bitmap != null && !bitmap.isRecycled()) || (this.data != null && this.data.length > 0));
    }

    public final int compareTo(Object another) {
        Tile tile = (Tile) another;
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Tile tile = (Tile) obj;
        // Only the key is compared, so bounds, url, data and bitmap play no part in equality or in
        // hash-based lookups.
        return this.key.equals(tile.key);
    }

    public final int hashCode() {
        return this.key.hashCode();
    }

    public final String toString() {
        return "Tile [id=" + this.tileId + ", pixelX=" + this.pixelX + ", pixelY=" + this.pixelY + ", url=" + this.url + ", x=" + this.x + ", y=" + this.y + ", zoomLevel=" + this.zoomLevel + "]";
    }
}
