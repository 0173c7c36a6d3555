package unnamed;

/**
 * Map related events listener.
 */
public interface MapEventListener {
    /**
     * Called when the position changes.
     *
     * @param x horizontal value
     * @param y vertical value
     */
    void onPositionChanged(int x, int y);

    /**
     * Passes another listener to the implementing object.
     *
     * @param listener the listener
     */
    void setListener(MapEventListener listener);
}
