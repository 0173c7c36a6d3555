package unnamed;

/**
 * One layer of the tile cache: get looks a tile up (filling its bitmap or data, null when
 * absent), put stores it, remove evicts it, release releases the layer.
 */
public interface TileCacheLayer {
    Tile get(Tile tile);

    void put(Tile tile);

    void remove(Tile tile);

    boolean contains(Tile tile);

    void clear();

    void release();
}
