/*
 * Keeps up to ITEM_MAX bitmap thumbnails keyed by caller-chosen ids, tracks which one has focus
 * and the focus border color, and mirrors each change to the remote side as a class 7 command on
 * the stream from getStream, written only when that stream is non-null. Local fields are updated
 * even without a stream, so sendState can replay the whole state later: items, then click
 * listener, then focus, then border color. The click listener is known on the wire by its
 * hashCode, and filterResult matches incoming click results against that value, updating focusItem
 * before calling onClick.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ScupThumbnailListBox extends ScupWidgetBase {

    private static final String TAG = "ScupThumbnailListBox";

    /**
     * One list entry. The list keeps insertion order, which removeItem relies on when it picks the
     * next focus.
     */
    private static class ThumbnailItem {

        Bitmap bitmap;

        int itemId;
    }

    /**
     * Interface for click event.
     */
    public interface ClickListener {

        public void onClick(ScupThumbnailListBox source, int id);
    }

    /**
     * Checked by putImageItem only for caller adds; the replay from sendState skips the check.
     */
    public static final int ITEM_MAX = 128;

    /**
     * Its hashCode is the listener id sent to the remote side, and null is sent as 0.
     */
    private ClickListener clickListener = null;

    private int focusBorderColor = 0xFF000000;

    /**
     * Id of the focused item. 0 also means no focus: sendState skips replaying focus when it is 0,
     * and removeItem and removeItemAll reset it to 0 when the list empties.
     */
    private int focusItem = 0;

    /**
     * Searched linearly by itemId in removeItem, putImageItem and updateWidth; caller adds reject
     * duplicate ids, so each id appears at most once.
     */
    private final ArrayList<ThumbnailItem> items = new ArrayList<ThumbnailItem>();

    /* -------------- Public method ---------------- */

    /**
     * Constructor for ScupThumbnailListBox
     * 
     * @param dialog The parent dialog
     */
    public ScupThumbnailListBox(ScupDialog dialog) {
        super(dialog, 7);
    }

    /** {@inheritDoc} */
    @Override
    int getClassId2() {
        return 7;
    }

    /**
     * Add new item with image resource id
     * 
     * @param itemId The ID of the item
     * @param imageResourceId the resource Id of a image
     */
    public void addItem(int itemId, int imageResourceId) {
        // If loadBitmap yields null, putImageItem rejects it with an IllegalArgumentException.
        Bitmap bmp = loadBitmap(imageResourceId);
        addItem(itemId, bmp);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Gets the color of focus border
     * 
     * @return The color of focus border
     */
    public int getFocusBorderColor() {
        return focusBorderColor;
    }

    /**
     * Gets focused item Id
     * 
     * @return Focused item Id
     */
    public int getFocusItem() {
        return focusItem;
    }

    /**
     * Remove item by ID
     * 
     * @param itemId ID of item you want to remove
     */
    public void removeItem(int itemId) {
        // One pass finds the index of itemId and, if it is the focused item, moves focus before
        // removal: to the next item, wrapping to the first when it is last, or to 0 when it is the
        // only one. E.g. with ids [4, 7, 9], removing focused 9 gives focus 4, and removing
        // focused 7 gives 9.
        int index = -1;
        boolean idValid = false;
        for (int i = 0; i < items.size(); i++) {
            ThumbnailItem item = items.get(i);
            if (item != null) {
                if (itemId == item.itemId) {
                    index = i;
                    idValid = true;
                }

                if (itemId == focusItem && itemId == item.itemId) {
                    if (items.size() == 1) {
                        focusItem = 0;
                    } else if (i == items.size() - 1) {
                        focusItem = items.get(0).itemId;
                    } else {
                        focusItem = items.get(i + 1).itemId;
                    }
                }
            }
        }

        // An unknown id throws before the list or the remote side is touched; focus only moves on
        // a match, so it is unchanged too.
        if (idValid == false) {
            throw new IllegalArgumentException("id is invalid");
        }
        
        // Removes by the position found above, not by value.
        items.remove(index);

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 7, 18);
            stream.writeInt(itemId, false);
            stream.flush();
        }
    }

    /** Remove all items in the thumbnail list */
    public void removeItemAll() {
        items.clear();
        // Back to the no-focus value, matching an empty list.
        focusItem = 0;

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 7, 19);
            stream.writeEmpty();
            stream.flush();
        }
    }

    /**
     * Set listener for click event.
     * 
     * @param listener listener for click event
     */
    public void setClickListener(ClickListener listener) {
        clickListener = listener;

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 7, 21);
            if (listener != null) {
                stream.writeInt(listener.hashCode(), false);
            } else {
                stream.writeInt(0, false);
            }
            stream.flush();
        }
    }

    /**
     * Set the color of focus border
     * 
     * @param color The color of border around focused row item
     */
    public void setFocusBorderColor(int color) {
        updateHeight(color, false);
    }

    /**
     * Set focused item through Id
     * 
     * @param itemId ID to be focused
     */
    public void setFocusItem(int itemId) {
        // updateWidth throws for an id not in the list and sends only when the focus actually
        // changes.
        updateWidth(itemId, false);
    }

    /**
     * Shared by addItem and sendState. With internalFlag false it enforces the cap and rejects
     * duplicate ids; with internalFlag true it skips both, keeps an existing entry as is and only
     * re-registers and resends its bitmap.
     */
    private void putImageItem(int itemId, Bitmap bitmap, boolean internalFlag) {
        if (!internalFlag && items.size() >= ITEM_MAX) {
            throw new IllegalArgumentException("total item count can not be over than " + ITEM_MAX);
        }

        if (bitmap == null) {
            throw new IllegalArgumentException("The bitmap image is null.");
        }

        if (itemId < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        boolean idValid = false;
        for (int i = 0; i < items.size(); i++) {
            ThumbnailItem item = items.get(i);
            if (item != null) {
                if (itemId == item.itemId) {
                    idValid = true;
                    break;
                }
            }
        }

        if (!internalFlag && idValid == true) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        if (!internalFlag && idValid == true) {
            return;
        }

        // New ids are appended, so list order is insertion order.
        if (idValid == false) {
            ThumbnailItem newItem = new ThumbnailItem();
            newItem.itemId = itemId;
            newItem.bitmap = bitmap;
            items.add(newItem);
        }

        // The id returned here is written together with the bitmap in the add command.
        long imageId = registerBitmap(bitmap);

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 7, 16);
            stream.writeInt(itemId, true);
            stream.writeBitmap(imageId, bitmap, false);
            stream.flush();
        }
    }

    /**
     * Add new item with bitmap image
     * 
     * @param id: The id of Tumbnaillistbox item
     * @param bitmap: The image of the item.
     */
    public void addItem(int id, Bitmap bitmap) {
        putImageItem(id, bitmap, false);
    }

    /** {@inheritDoc} */
    @Override
    void sendState() {
        super.sendState();

        // Items go first because updateWidth below throws for ids that are not yet in the list.
        for (int i = 0; i < items.size(); i++) {
            ThumbnailItem item = (ThumbnailItem) items.get(i);
            if (item != null) {
                putImageItem(item.itemId, item.bitmap, true);
            }
        }

        setClickListener(clickListener);

        if (focusItem != 0) {
            updateWidth(focusItem, true);
        }

        // Always resent here, since internalFlag bypasses the no-change check.
        updateHeight(focusBorderColor, true);
    }

    /**
     * Checks that itemId exists, then stores and sends it only if it differs from the current
     * focus or internalFlag forces a resend.
     */
    private void updateWidth(int itemId, boolean internalFlag) {
        boolean idValid = false;
        for (int i = 0; i < items.size(); i++) {
            ThumbnailItem item = (ThumbnailItem) items.get(i);
            if (item != null) {
                if (item.itemId == itemId) {
                    idValid = true;
                    break;
                }
            }
        }

        if (idValid == false) {
            throw new IllegalArgumentException("id is invalid");
        }

        if (internalFlag || itemId != getFocusItem()) {
            focusItem = itemId;

            CommandWriter stream = getStream();
            if (stream != null) {
                stream.writeHeader(getDialogId(), getId(), 7, 22);
                stream.writeInt(itemId, false);
                stream.flush();
            }
        }
    }

    /**
     * Stores the focus border color and sends it; a caller setting the same color again sends
     * nothing.
     */
    private void updateHeight(int color, boolean internalFlag) {
        if (!internalFlag && focusBorderColor == color) {
            return;
        }
        focusBorderColor = color;
        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 7, 23);
            stream.writeInt(color, false);
            stream.flush();
        }
    }

    @Override
    int filterResult(int instanceId, int classId, int methodId, ByteBuffer dws, int offset) {
        if (classId != 7) {
            Log.e(TAG, "Dispatch failed. classId = 7, dispatch classId = "
                    + classId);
            return offset;
        }

        if (instanceId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + (int) getId() + ", dispatch classId = " + instanceId);
            return offset;
        }

        // skip the data type of the listener id
        int nextOffset = offset + 1;

        switch (methodId) {
            case 2:
                // Layout read here: type byte at offset, listener id int at offset+1, type byte at
                // offset+5 (must be 1), result byte at offset+6, item-id type byte at offset+7,
                // item id int at offset+8.
                int listenerId = CommandWriter.readInt(dws, nextOffset);

                byte dataType = CommandWriter.readType(dws, offset + 5);
                if (dataType != 1) {
                    Log.e(TAG, "Command interpreter error. " + (classId) + ", " + (methodId));
                    return offset + 6;
                }

                byte success = CommandWriter.readByte(dws, offset + 6);
                // skip the result code and the data type of the item id
                nextOffset = offset + 8;

                // A result for any other listener id, or a nonzero result, consumes up to offset+8
                // and leaves the item id unread.
                if (clickListener != null && clickListener.hashCode() == listenerId) {
                    if (success == 0) {
                        int focusItemId = CommandWriter.readInt(dws, nextOffset);
                        focusItem = focusItemId;
                        clickListener.onClick(this, focusItemId);
                        // Past the 4-byte item id: 8 + 4 = 12.
                        nextOffset = offset + 12;
                    } else {
                        Log.i(TAG, "Thumb Listener : Id isn't equal. " + clickListener.hashCode() + "/" + listenerId);
                    }
                }
                break;
        }
        // For method ids other than 2, only the first type byte is consumed.
        return nextOffset;
    }

}
