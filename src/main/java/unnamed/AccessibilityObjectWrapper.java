package unnamed;

/**
 * Wraps a platform accessibility object (node info or node provider).
 */
public final class AccessibilityObjectWrapper {
    private final Object info;

    public AccessibilityObjectWrapper(Object info) {
        this.info = info;
    }

    public final Object getInfo() {
        return info;
    }
}
