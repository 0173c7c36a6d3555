package unnamed;

/**
 * Wraps a platform accessibility object (node info or node provider).
 */
public final class ListingItem {
    private final Object info;

    public ListingItem(Object info) {
        this.info = info;
    }

    public final Object getInfo() {
        return info;
    }
}
