package unnamed;

/**
 * Where the map tiles come from: the built-in source or one parsed from a key's description.
 */
public enum MapSource {
    NORMAL,
    PARSED,
    HYBRID
}
