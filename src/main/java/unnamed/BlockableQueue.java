/*
 * Wraps another Queue and forwards each call to it until block() is called. After that, every
 * method except clear() and size() throws BlockedQueueException before reaching the delegate.
 * Blocking is one-way, since no method sets the flag back to false. The wrapper adds no locking of
 * its own, so concurrent use of the contents is only as safe as the delegate.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public final class BlockableQueue<E> implements Queue<E> {

    private Queue<E> delegate;
    /**
     * Volatile, so a block() made on one thread is seen by checks running on other threads.
     */
    private volatile boolean blocked = false;

    public BlockableQueue(final Queue<E> delegate) {
        this.delegate = delegate;
    }

    /**
     * Each guarded method calls this first, so a blocked call never touches the delegate.
     */
    private void checkNotBlocked() {
        if (this.blocked) {
            throw new BlockedQueueException("Queue instance is blocked and cannot be used further");
        }
    }

    public final void block() {
        this.blocked = true;
    }

    @Override
    public final boolean add(final E e) {
        checkNotBlocked();
        return this.delegate.add(e);
    }

    @Override
    public final boolean addAll(final Collection<? extends E> c) {
        checkNotBlocked();
        return this.delegate.addAll(c);
    }

    @Override
    public final void clear() {
        // Not guarded, so a blocked queue can still be emptied.
        this.delegate.clear();
    }

    @Override
    public final boolean contains(final Object o) {
        checkNotBlocked();
        return this.delegate.contains(o);
    }

    @Override
    public final boolean containsAll(final Collection<?> c) {
        checkNotBlocked();
        return this.delegate.containsAll(c);
    }

    @Override
    public final E element() {
        checkNotBlocked();
        return this.delegate.element();
    }

    @Override
    public final boolean isEmpty() {
        checkNotBlocked();
        return this.delegate.isEmpty();
    }

    @Override
    public final Iterator<E> iterator() {
        checkNotBlocked();
        // The delegate's own iterator is returned, so an iterator obtained before block() keeps
        // working afterwards.
        return this.delegate.iterator();
    }

    @Override
    public final boolean offer(final E e) {
        checkNotBlocked();
        return this.delegate.offer(e);
    }

    @Override
    public final E peek() {
        checkNotBlocked();
        return this.delegate.peek();
    }

    @Override
    public final E poll() {
        checkNotBlocked();
        return this.delegate.poll();
    }

    @Override
    public final E remove() {
        checkNotBlocked();
        return this.delegate.remove();
    }

    @Override
    public final boolean remove(final Object o) {
        checkNotBlocked();
        return this.delegate.remove(o);
    }

    @Override
    public final boolean removeAll(final Collection<?> c) {
        checkNotBlocked();
        return this.delegate.removeAll(c);
    }

    @Override
    public final boolean retainAll(final Collection<?> c) {
        checkNotBlocked();
        return this.delegate.retainAll(c);
    }

    @Override
    public final int size() {
        // Not guarded, so callers can still read the size after blocking.
        return this.delegate.size();
    }

    @Override
    public final Object[] toArray() {
        checkNotBlocked();
        return this.delegate.toArray();
    }

    @Override
    public final <T> T[] toArray(final T[] a) {
        checkNotBlocked();
        return this.delegate.toArray(a);
    }
}
