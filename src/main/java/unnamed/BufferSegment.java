/*
 * Holds one segment of a channel's slot array, with two entries per slot in an atomic array: a
 * state at the even index and a value at the odd index. resolveSlot maps an index at or above the
 * segment size back into range and treats it as the send side. It then loops, reading the value,
 * until it either swaps a ready or cancelled value for an interrupted marker by compare-and-set,
 * or finds a value that is already interrupted or final. afterResolve reports a cancelled receive
 * to the owning sink by absolute index, then calls onSlotCleaned.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class BufferSegment extends SegmentBase {

    public final ChannelSink owner;
    public final AtomicReferenceArray slots;

    public BufferSegment(long segNum, BufferSegment prev, ChannelSink sink, int pointerCount) {
        super(segNum, prev, pointerCount);
        this.owner = sink;
        // The array is twice the segment size because each slot takes a state entry and a value
        // entry.
        this.slots = new AtomicReferenceArray(SegmentState.segmentSize * 2);
    }

    @Override
    public final int getSegmentSize() {
        return SegmentState.segmentSize;
    }

    @Override
    public final void resolveSlot(int index, Callback3 callback) {
        int segSize = SegmentState.segmentSize;
        // Indexes from segSize up to twice segSize refer to the same slots from the send side;
        // with a segment size of 32, index 35 becomes slot 3 with usePolicyA true.
        boolean usePolicyA = index >= segSize;
        if (usePolicyA) index -= segSize;
        int baseOffset = index * 2;
        this.slots.get(baseOffset);
        while (true) {
            Object value = this.getValue(index);
            boolean isReady = value instanceof ReadyMarker;
            ChannelSink sink = this.owner;
            if (isReady || value instanceof CancelledMarker) {
                Object newValue = usePolicyA ? SegmentState.interruptedSend : SegmentState.interruptedReceive;
                // A failed swap means another thread changed the value, so the loop reads it again
                // and re-checks every case.
                if (!this.compareAndSetValue(index, value, newValue)) {
                    continue;
                }
                this.setState(index, null);
                // The second argument is true only on the receive side, so only receive-side slots
                // are reported to the sink as cancelled.
                this.afterResolve(index, !usePolicyA);
                if (usePolicyA) {
                    sink.getClass();
                }
                break;
            } else if (value == SegmentState.interruptedSend || value == SegmentState.interruptedReceive) {
                this.setState(index, null);
                if (usePolicyA) {
                    sink.getClass();
                }
                break;
            } else if (value == SegmentState.resumingByReceiver || value == SegmentState.resumingByBuffer) {
                // Transitional state: read the slot again
                continue;
            } else if (value == SegmentState.doneReceive || value == SegmentState.buffered || value == SegmentState.channelClosed) {
                break;
            } else {
                Checks.illegalState(value, "unexpected state: ");
                break;
            }
        }
    }

    /**
     * Retries while the slot still holds expected, so false is returned only after the slot has
     * been seen holding a different value.
     */
    public final boolean compareAndSetValue(int index, Object expected, Object newValue) {
        int slotIndex = index * 2 + 1;
        AtomicReferenceArray array;
        do {
            array = this.slots;
            if (array.compareAndSet(slotIndex, expected, newValue)) {
                return true;
            }
        } while (array.get(slotIndex) == expected);
        return false;
    }

    public final Object getValue(int index) {
        return this.slots.get(index * 2 + 1);
    }

    public final void afterResolve(int index, boolean isStart) {
        if (isStart) {
            ChannelSink sink = this.owner;
            sink.getClass();
            long segSize = SegmentState.segmentSize;
            // The absolute index counts slots across all segments; for example, segment 2 with
            // size 32 and slot 5 gives 2 * 32 + 5 = 69.
            long absoluteIndex = this.id * segSize + index;
            sink.onSlotCancelled(absoluteIndex);
        }
        this.onSlotCleaned();
    }

    public final void setState(int index, Object newState) {
        this.slots.set(index * 2, newState);
    }

    public final void setValue(int index, Object newValue) {
        this.slots.set(index * 2 + 1, newValue);
    }
}
