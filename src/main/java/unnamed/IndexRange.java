/*
 * Holds a start index and a length, and getLast is inclusive, e.g. start 3 with length 4 gives 6.
 */
package unnamed;

public final class IndexRange {
    int start = 0;
    int length = 0;

    public IndexRange() {
        this(0, 0);
    }

    public IndexRange(int start, int length) {
        this.start = start;
        this.length = length;
    }

    public final int getLast() {
        return start + length - 1;
    }
}
