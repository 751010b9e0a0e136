/*
 * Holds an inclusive range of positions; the constructor rejects a start above the end, while
 * equal values give a one-position range.
 */
package unnamed;

public final class ItemDraggableRange {

    public final int start;

    public final int end;

    public ItemDraggableRange(int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException("end position (= " + end + ") is smaller than start position (=" + start + ")");
        }
        this.start = start;
        this.end = end;
    }

    public final boolean contains(int i) {
        // Both ends count, so a range of 2 to 5 contains 2 and 5 but not 6.
        return i >= this.start && i <= this.end;
    }

    @Override
    public final String toString() {
        return new StringBuilder("ItemDraggableRange{mStart=").append(this.start).append(", mEnd=").append(this.end).append('}').toString();
    }
}
