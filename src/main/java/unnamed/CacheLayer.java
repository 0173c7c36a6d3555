/*
 * Names the cache tiers that TileCache.getCache selects: disk, memory or both.
 */
package unnamed;

public enum CacheLayer {
    DB,
    MEMORY,
    ALL;
}
