package unnamed;

/**
 * One layer of the tile cache: addItem looks a tile up (filling its bitmap or data, null when
 * absent), removeItem stores it, selectItem evicts it, onUpdate releases the layer.
 */
public interface OverlayItemCallback {
    Tile addItem(Tile tile);

    void removeItem(Tile tile);

    void selectItem(Tile tile);

    boolean containsItem(Tile tile);

    void clearItems();

    void onUpdate();
}
