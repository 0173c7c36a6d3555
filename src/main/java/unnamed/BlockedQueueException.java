/*
 * Unchecked exception, an IllegalStateException, raised by BlockableQueue operations after
 * block().
 */
package unnamed;

public final class BlockedQueueException extends IllegalStateException {

    public BlockedQueueException() {
        // do nothing
    }

    public BlockedQueueException(final String msg) {
        super(msg);
    }
}
