/*
 * Moves a group inside a slot table: given an offset n from the change list, it brings the group n
 * siblings after the current group to the current group's position. It inserts room for the group,
 * copies its records and slot data there, and rebases each moved record's data anchor. It then
 * moves the anchors that pointed into the old copy, removes the old copy, and fixes parent
 * anchors. Each group record is five ints: field 3 holds its size in groups, and field 4 holds its
 * data anchor.
 */
package unnamed;

import java.util.ArrayList;

public final class GroupMover extends OperationBase {

    public static final GroupMover defaultInstance = new GroupMover(1, 0, 2);

    public GroupMover(int operand1, int operand2, int operation) {
        super(operand1, operand2, operation);
    }

    @Override
    public final void moveGroup(ChangeList changes, Composer2 composer, SlotTable slots, Applier applier, OperationScope scope) {
        int offset = changes.intAt(0);
        int i = 0;
        // A group can't be moved while an insertion is in progress in the same table.
        if (slots.insertCount != 0) {
            Preconditions2.fail("Cannot move a group while inserting");
        }
        if (!(offset >= 0)) {
            Preconditions2.fail("Parameter offset is out of bounds");
        }
        // An offset of 0 means the group is already in place, so nothing is changed.
        if (offset != 0) {
            int anchorIndex = slots.currentGroup;
            int startWriteOffset = slots.parent;
            int endReadOffset = slots.currentGroupEnd;
            int cursor = anchorIndex;
            // Skip over the sibling groups in front of the group being moved
            while (i < offset) {
                // Adding a sibling's size steps to the next sibling; with offset 2 and first
                // siblings of sizes 3 and 1, the cursor advances by 4.
                cursor += slots.groups[(slots.groupAddress(cursor) * 5) + 3];
                if (cursor > endReadOffset) {
                    Preconditions2.fail("Parameter offset is out of bounds");
                }
                i++;
            }
            int groupSize = slots.groups[(slots.groupAddress(cursor) * 5) + 3];
            int expectedWriteStart = slots.dataIndex(slots.groups, slots.groupAddress(slots.currentGroup));
            int writeOffset = slots.dataIndex(slots.groups, slots.groupAddress(cursor));
            int[] groups = slots.groups;
            int currentEnd = cursor + groupSize;
            int inverseReadOffset = slots.dataIndex(groups, slots.groupAddress(currentEnd));
            // startGap is the count of slot data entries the moved group owns: the data start of
            // the group right after it minus its own data start.
            int startGap = inverseReadOffset - writeOffset;
            slots.moveSlotGapTo(startGap, Math.max(slots.currentGroup - 1, 0));
            slots.insertGroups(groupSize);
            int[] movedGroups = slots.groups;
            int intermediateReadAddr = slots.groupAddress(currentEnd) * 5;
            int intermediateWriteAddr = slots.groupAddress(anchorIndex) * 5;
            int copyLength = groupSize * 5;
            // Inserting groupSize records shifted the moved group to currentEnd, so its groupSize
            // * 5 ints are copied from there into the new records at anchorIndex.
            ArrayUtils.copyInto(intermediateWriteAddr, intermediateReadAddr, copyLength + intermediateReadAddr, movedGroups, movedGroups);
            if (startGap > 0) {
                Object[] slotValues = slots.slotValues;
                int sourceRangeStart = slots.dataAddress(writeOffset + startGap);
                System.arraycopy(slotValues, sourceRangeStart, slotValues, expectedWriteStart, slots.dataAddress(inverseReadOffset + startGap) - sourceRangeStart);
            }
            int shiftedPlusGap = startGap + writeOffset;
            // gap is how far the group's data must shift back: its data start after the copy
            // (writeOffset + startGap) minus the current group's data start.
            int gap = shiftedPlusGap - expectedWriteStart;
            int slotsGapStart = slots.slotsGapStart;
            int eraseEnd = slots.slotsGapLength;
            int capacity = slots.slotValues.length;
            int insertIndex = slots.slotsGapOwner;
            int topOfGroup = anchorIndex + groupSize;
            // Rebase the data anchors of the moved groups
            for (int group = anchorIndex; group < topOfGroup; group++) {
                int address = slots.groupAddress(group);
                // Each moved record's data index is reduced by gap and then re-encoded as an
                // anchor relative to the slot gap.
                int rebasedPosition = slots.dataIndex(movedGroups, address) - gap;
                int sourceStartForRebased = insertIndex >= address ? slotsGapStart : 0;
                int anchored = SlotTable.dataAnchor(rebasedPosition, sourceStartForRebased, eraseEnd, capacity);
                movedGroups[(address * 5) + 4] = SlotTable.dataAnchor(anchored, slots.slotsGapStart, slots.slotsGapLength, slots.slotValues.length);
            }
            int totalAnchors = slots.size();
            int searchStart = AnchorSearch.search(slots.anchors, currentEnd, totalAnchors);
            ArrayList movedAnchors = new ArrayList();
            if (searchStart >= 0) {
                // Collects and removes the anchors that point into the old copy, the range from
                // currentEnd up to currentEnd + groupSize, stopping at the first anchor outside
                // it.
                while (searchStart < slots.anchors.size()) {
                    Anchor anchor = (Anchor) slots.anchors.get(searchStart);
                    int indexOfAnchor = slots.anchorIndex(anchor);
                    if (indexOfAnchor < currentEnd || indexOfAnchor >= currentEnd + groupSize) {
                        break;
                    }
                    movedAnchors.add(anchor);
                    slots.anchors.remove(searchStart);
                }
            }
            // desiredStart is negative, so adding it moves each collected anchor from the old copy
            // back onto the new copy.
            int desiredStart = anchorIndex - currentEnd;
            int size = movedAnchors.size();
            for (int index = 0; index < size; index++) {
                Anchor anchor2 = (Anchor) movedAnchors.get(index);
                int adjusted = slots.anchorIndex(anchor2) + desiredStart;
                // Anchors at or past the group gap are stored as a negative distance from the
                // table size; the others keep their plain index.
                if (adjusted >= slots.groupGapStart) {
                    anchor2.location = -(totalAnchors - adjusted);
                } else {
                    anchor2.location = adjusted;
                }
                int searchPosition = AnchorSearch.search(slots.anchors, adjusted, totalAnchors);
                slots.anchors.add(searchPosition, anchor2);
            }
            // All anchors in the old copy were already moved, so removing it must not report
            // removed anchors.
            if (!(!slots.removeGroups(currentEnd, groupSize))) {
                Preconditions2.fail("Unexpectedly removed anchors");
            }
            slots.fixParentAnchors(startWriteOffset, slots.currentGroupEnd, anchorIndex);
            // The old copy of the slot data is dropped only when the group had data to move.
            if (startGap > 0) {
                int offsetStart = startGap + writeOffset;
                slots.removeSlots(offsetStart, startGap, currentEnd - 1);
            }
        }
    }
}
