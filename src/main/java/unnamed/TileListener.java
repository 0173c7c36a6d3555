/*
 * Receives tiles and cache housekeeping calls: trimming memory, clearing, flushing and closing.
 */
package unnamed;

public interface TileListener {

    public void trimMemory();
    public void clear();
    public void put(Tile tile);
    public void flush();
    public void close();
}
