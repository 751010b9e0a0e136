package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;

/**
 * Spinner widget that keeps its items, text colors, text size, circulation flag, style and
 * selection locally, so sendState can replay them. Every change also writes a command, but only
 * when getStream returns a stream.
 */
public class ScupSpinner extends ScupWidgetBase {
    private static final String TAG = "ScupSpinner";

    /* ---------------- Public interface ---------------- */

    public static final int STYLE_VERTICAL = 1;

    public static final int STYLE_HORIZONTAL = 2;

    public static final int STATE_NORMAL = 0;

    public static final int STATE_FOCUS = 1;

    /**
     * STATE_MAX is 2, which is the exact length applyTextColor requires for a color array.
     */
    public static final int STATE_MAX = STATE_FOCUS + 1;

    public static final int ITEM_MAX = 128;

    public interface ChangeListener {
        public void onChanged(ScupSpinner source, int newItemId);
    }

    public interface ClickListener {
        public void onClick(ScupSpinner source, int itemId);
    }

    /* ---------------- Private Properties ---------------- */

    private static class SpinnerItem {
        String text = null;

        Bitmap bitmap = null;
    }

    /**
     * Items are keyed by id. SparseArray keeps its keys in ascending order, so the "front or back"
     * item chosen in removeItem is by id order, not by the order items were added.
     */
    private final SparseArray<SpinnerItem> items = new SparseArray<ScupSpinner.SpinnerItem>();

    private ChangeListener changeListener;

    private ClickListener clickListener;

    private float textSize = 7.0f;

    /* Not used by this class. */
    private float unusedFloat1 = 0;
    private float unusedFloat2 = 0;
    private float unusedFloat3 = 0;
    private float unusedFloat4 = 0;

    private boolean circulationEnabled = true;

    /**
     * Index 0 is STATE_NORMAL and index 1 is STATE_FOCUS. getTextColor returns a copy of this
     * array, so writing into the returned array does not change the stored colors.
     */
    private final int textColor[] = { 0xFFFFFFFF, 0xFF000000 };

    private int style;

    /**
     * The value -1 means no item is selected. The first id added becomes the selection when it is
     * -1. Removing the last item, or all items, sets it back to -1.
     */
    private int currentItemId = -1;

    /* -------------- Public method ---------------- */

    public ScupSpinner(ScupDialog dialog, int style) {
        super(dialog, 6);
        // An invalid style destroys the base part before throwing.
        if (style != STYLE_VERTICAL && style != STYLE_HORIZONTAL) {
            super.destroy();
            throw new IllegalArgumentException(" The spinner style is invalid.");
        }
        setStyle(style);
    }

    /**
     * Add new item with image resource ID
     * 
     * @param id: The id of spinner item
     * @param imageResourceId: The resource ID of image
     */
    public void addImageItem(int id, int imageResourceId) {
        Bitmap bmp = loadBitmap(imageResourceId);
        addImageItem(id, bmp);
    }

    /**
     * Add new item with text resource ID
     * 
     * @param id: The id of spinner item
     * @param textIdentifier: The resource ID of text.
     */
    public void addTextItem(int id, int textIdentifier) {
        String text = getString(textIdentifier);
        addTextItem(id, text);
    }

    /** {@inheritDoc} */
    @Override
    int getClassId2() {
        return 6;
    }

    /** {@inheritDoc} */
    @Override
    void sendState() {
        // Replays all local state after the base state. Each call passes true as the internal
        // flag, which skips the duplicate and unchanged-value checks, so every value is sent
        // again.
        super.sendState();

        for (int i = 0; i < items.size(); i++) {
            int key = items.keyAt(i);
            SpinnerItem item = items.valueAt(i);
            if (item != null) {
                // An item with text is sent as a text item. An item without text is sent as an
                // image item.
                if (item.text != null) {
                    putTextItem(key, item.text, true);
                } else {
                    putImageItem(key, item.bitmap, true);
                }
            }
        }

        applyTextColor(textColor, true);

        setClickListener(clickListener);

        setChangeListener(changeListener);

        applyTextSize(textSize, true);

        applyCirculationEnabled(circulationEnabled, true);

        setStyle(style);

        if (currentItemId != -1) {
            updateWidth(currentItemId, true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Get current selected item id
     * 
     * @return Returns current selected item id
     */
    public int getCurrentItemId() {
        return currentItemId;
    }

    /**
     * Get text color.
     * 
     * @return Return array of text color, indexed by STATE_NORMAL and STATE_FOCUS.
     */
    public int[] getTextColor() {
        return textColor.clone();
    }

    /**
     * Get text size. The default is 7.
     * 
     * @return Returns text size
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Check the circulation is enabled
     * 
     * @return True if circulation is enabled
     */
    public boolean isCirculationEnabled() {
        return circulationEnabled;
    }

    /**
     * Remove certain item
     * 
     * @param id in removeItem(int id)
     */
    public void removeItem(int id) {
        SpinnerItem item = items.get(id);

        if (item == null) {
            throw new IllegalArgumentException("Invalid item Id");
        }

        // Removing the only item clears the selection.
        if (items.size() == 1) {
            currentItemId = -1;
        }

        /*
         * When current item is removed. changed current item to front or back item
         */
        if (id == currentItemId && items.size() != 1) {
            int index = items.indexOfKey(id);
            if (index == 0) {
                currentItemId = items.keyAt(index + 1);
            } else {
                currentItemId = items.keyAt(index - 1);
            }
        }

        // The item is removed locally before the remove command is written.
        items.remove(id);

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 17);
            stream.writeInt(id, false);
            stream.flush();
        }
    }

    /**
     * Remove all items
     */
    public void removeItemAll() {
        items.clear();
        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 18);
            stream.writeEmpty();
            stream.flush();
        }

        // The selection is cleared even when the spinner was already empty.
        currentItemId = -1;
    }

    /**
     * Set Listener for value change.
     * 
     * @param listener The value change callback listener of Spinner
     */
    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 26);
            // The listener is identified by its hashCode, with 0 meaning none. filterResult
            // matches incoming events by comparing this same hashCode.
            stream.writeInt((listener != null) ? listener.hashCode() : 0, false);
            stream.flush();
        }
    }

    /**
     * Set circulation enabled or disabled.
     * 
     * @param enable Is circulation enabled or not.
     */
    public void setCirculationEnabled(boolean enable) {
        applyCirculationEnabled(enable, false);
    }

    /**
     * Set Listener for click.
     * 
     * @param listener The click callback listener of Spinner
     */
    public void setClickListener(ClickListener listener) {
        clickListener = listener;

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 22);
            stream.writeInt((listener != null) ? listener.hashCode() : 0, false);
            stream.flush();
        }
    }

    /**
     * Set current selected item id
     * 
     * @param itemId The id of the item to select
     */
    public void setCurrentItem(int itemId) {
        // An unknown id throws. A known id is always sent, even when it is already selected.
        updateWidth(itemId, false);
    }

    /**
     * Set text color.
     * 
     * @param textColor Value array of text color, indexed by STATE_NORMAL and STATE_FOCUS.
     */
    public void setTextColor(int[] textColor) {
        applyTextColor(textColor, false);
    }

    /**
     * Set text size. The default is 7. The size should be 1 ~ 64 value.
     * 
     * @param size The text size of the Spinner.
     */
    public void setTextSize(float size) {
        applyTextSize(size, false);
    }

    private void putTextItem(int itemId, String text, boolean internalFlag) {
        // Checks run in this order: item count, null text, negative id, then duplicate id for
        // public adds. A replay with an existing id updates that item in place and sends it again.
        if (!internalFlag && items.size() >= ITEM_MAX) {
            throw new IllegalArgumentException("total item count can not be over than " + ITEM_MAX);
        }

        if (text == null) {
            throw new IllegalArgumentException("text is null");
        }

        if (itemId < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        if (!internalFlag && items.get(itemId) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        SpinnerItem item = items.get(itemId);

        if (!internalFlag && (item != null)) {
            return;
        }

        if (item == null) {
            item = new SpinnerItem();
            items.put(itemId, item);

            // The first item added to an empty spinner becomes the selection.
            if (currentItemId == -1) {
                currentItemId = itemId;
            }
        }

        item.text = text;

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 16);
            stream.writeInt(itemId, true);
            stream.writeString(text, false);
            stream.flush();
        }
    }

    /**
     * Add new item with bitmap image
     * 
     * @param id: The id of spinner item
     * @param image: The image of the item.
     */
    public void addImageItem(int id, Bitmap image) {
        putImageItem(id, image, false);
    }

    /**
     * Add new text item
     * 
     * @param id: The id of spinner item
     * @param text: The text of the item.
     */
    public void addTextItem(int id, String text) {
        putTextItem(id, text, false);
    }

    /**
     * Set style of the spinner
     * 
     * @param style The style of spinner STYLE_VERTICAL, STYLE_HORIZONTAL...
     */
    private void setStyle(int style) {
        this.style = style;
        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 25);
            stream.writeByte((byte) style, false);
            stream.flush();
        }
    }

    private void putImageItem(int itemId, Bitmap image, boolean internalFlag) {
        if (!internalFlag && items.size() >= ITEM_MAX) {
            throw new IllegalArgumentException("total item count can not be over than " + ITEM_MAX);
        }

        if (image == null) {
            throw new IllegalArgumentException("Image is null");
        }

        if (itemId < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        if (!internalFlag && items.get(itemId) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        SpinnerItem item = items.get(itemId);

        if (!internalFlag && (item != null)) {
            return;
        }

        if (item == null) {
            item = new SpinnerItem();
            items.put(itemId, item);

            if (currentItemId == -1) {
                currentItemId = itemId;
            }
        }

        // The bitmap is registered before the command is written, and its returned id is sent
        // together with the bitmap.
        long imageId = registerBitmap(image);

        item.bitmap = image;

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 20);
            stream.writeInt(itemId, true);
            stream.writeBitmap(imageId, image, false);
            stream.flush();
        }
    }

    /**
     * Set circulation enabled or disabled.
     * 
     * @param enable Is circulation enabled or not.
     */
    private void applyCirculationEnabled(boolean enable, boolean internalFlag) {
        // A public call with an unchanged value sends nothing. An internal replay always sends.
        if (circulationEnabled == enable && !internalFlag) {
            return;
        }

        circulationEnabled = enable;
        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 19);
            stream.writeByte((byte) (enable ? 1 : 0), false);
            stream.flush();
        }
    }

    /**
     * Set text color.
     * 
     * @param newTextColor Value array of text color, indexed by STATE_NORMAL and STATE_FOCUS.
     */
    private void applyTextColor(int[] newTextColor, boolean internalFlag) {
        // The array must have exactly STATE_MAX entries. A null array or any other length throws
        // before anything changes.
        if (newTextColor == null || newTextColor.length != STATE_MAX) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        if (!internalFlag) {
            if (textColor[STATE_NORMAL] == newTextColor[STATE_NORMAL]
                    && textColor[STATE_FOCUS] == newTextColor[STATE_FOCUS])
                return; // same to previous one, no need to update
        }

        // Values are copied into the stored array, so the caller's array is not kept.
        for (int i = 0; i < STATE_MAX; i++) {
            textColor[i] = newTextColor[i];
        }

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 21);
            stream.writeIntArray(newTextColor, false);
            stream.flush();
        }
    }

    /**
     * Set text size. The default is 7. The size should be 1 ~ 64 value.
     * 
     * @param size The text size of the Spinner.
     */
    private void applyTextSize(float size, boolean internalFlag) {
        // The accepted range is greater than 0 and up to 64, so a fractional size such as 0.5
        // passes even though the message says 1.
        if (size <= 0 || size > 64)
            throw new IllegalArgumentException("size should be 1 ~ 64 value.");

        if (internalFlag || textSize != size) {
            textSize = size;

            CommandWriter stream = getStream();
            if (stream != null) {
                stream.writeHeader(getDialogId(), getId(), 6, 23);
                stream.writeFloat(size, false);
                stream.flush();
            }
        }
    }

    /**
     * Set current selected item id
     * 
     * @param itemId The id of the item to select
     */
    private void updateWidth(int itemId, boolean internalFlag) {
        // Check if it's valid itemId.
        SpinnerItem item = items.get(itemId);
        if (item == null) {
            throw new IllegalArgumentException("Invalid itemId");
        }

        if (internalFlag || currentItemId != itemId) {
            currentItemId = itemId;
        }

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 6, 29);
            stream.writeInt(itemId, false);
            stream.flush();
        }
    }

    @Override
    int filterResult(int instanceId, int classId, int methodId, ByteBuffer dws, int offset) {
        // Events for another class or instance are logged, and the offset is returned unchanged,
        // so nothing is consumed.
        if (classId != 6) {
            Log.e(TAG, "Dispatch failed. classId = 6, dispatch classId = " + classId);
            return offset;
        }

        if (instanceId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + (int) getId() + ", dispatch classId = " + instanceId);
            return offset;
        }

        switch (methodId) {
            // Expected layout: a type byte of 3 and a 4-byte listener id, a type byte of 1 and a
            // result byte, then a type byte and a 4-byte item id. Starting at offset 0, the item
            // id is read at 8 and 12 is returned. On a type mismatch, the offset moves one past
            // the bad type byte.
            case 2: {
                byte dataType = CommandWriter.readType(dws, offset);
                if (dataType != 3) {
                    Log.e(TAG, "Command interpreter error. " + (classId) + ", " + (methodId));
                    return offset + 1;
                }

                offset += 1;
                int listenerId = CommandWriter.readInt(dws, offset);
                offset += 4;
                dataType = CommandWriter.readType(dws, offset);
                if (dataType != 1) {
                    Log.e(TAG, "Command interpreter error. " + (classId) + ", " + (methodId));
                    return offset + 1;
                }

                offset += 1;
                byte resultCode = CommandWriter.readByte(dws, offset);
                // skip the result code and the data type of the item id
                offset += 2;

                // The click listener is matched first. If no listener matches, 8 past the start is
                // returned and the item id is left unread.
                if ((clickListener != null) && (clickListener.hashCode() == listenerId)) {
                    // A non-zero result skips reading the item id and returns the offset of that
                    // id.
                    if (resultCode == 0) {
                        int itemId = CommandWriter.readInt(dws, offset);
                        offset += 4;
                        clickListener.onClick(this, itemId);
                    }
                } else if ((changeListener != null) && (changeListener.hashCode() == listenerId)) {
                    if (resultCode == 0) {
                        int itemId = CommandWriter.readInt(dws, offset);
                        offset += 4;
                        changeListener.onChanged(this, itemId);
                        // The selection is updated after onChanged returns, so getCurrentItemId
                        // still gives the old id inside the callback.
                        currentItemId = itemId;
                    }
                } else {
                    Log.w(TAG, "Cannot found the listener id");
                }

                return offset;
            }

            // A type byte of 3 and a 4-byte id set the selection directly, with no callback or id
            // check. Returns 5 past the start.
            case 3: {
                byte dataType = CommandWriter.readType(dws, offset);
                if (dataType != 3) {
                    Log.e(TAG, "Command interpreter error. " + (classId) + ", " + (methodId));
                    return offset + 1;
                }

                offset += 1;
                currentItemId = CommandWriter.readInt(dws, offset);
                offset += 4;

                return offset;
            }
        }

        return offset;
    }
}
