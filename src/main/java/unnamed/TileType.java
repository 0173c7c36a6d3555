package unnamed;

/**
 * Size class of a tile bitmap; LARGE is a high resolution tile wider than 256 pixels.
 */
public enum TileType {
    NORMAL,
    LARGE
}
