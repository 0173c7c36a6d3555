package unnamed;

/**
 * Picks a layer in TileCache.getCache. ALL returns the TileCache itself.
 */
public enum CacheLayer {
    DB,
    MEMORY,
    ALL;

    static {
        CacheLayer[] values = new CacheLayer[]{DB, MEMORY, ALL};
    }
}
