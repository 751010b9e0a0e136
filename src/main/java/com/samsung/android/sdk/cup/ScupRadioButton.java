/*
 * Keeps a radio button's properties locally and mirrors each one to a remote widget through
 * CommandWriter messages, using class code 19 and a separate method code per property. Each public
 * setter hands off to a private apply method. That method validates the argument, skips work when
 * the value is unchanged, stores it, and, when getStream returns a writer, writes a header and
 * payload and sends it. sendState replays the stored properties with ignoreSame set to true, so
 * the remote side gets the full state even when nothing changed locally. filterResult decodes
 * incoming events, updates the checked flag, and may call the registered listener.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

public class ScupRadioButton extends ScupWidgetBase {
    /**
     * Called from filterResult when a checked-change event arrives whose id matches this
     * listener's hashCode and whose callback id is 0.
     */
    public interface CheckedChangeListener {
        /**
         * This is a listener for the Scup checked changed event.
         *
         * @param checked
         */
        void onCheckedChange(ScupRadioButton param, boolean checked);
    }

    private static final String TAG = "ScupRadioButton";

    /**
     * The four positions form the contiguous range 1 to 4, which is the range applyRadioPosition
     * accepts.
     */
    public static final int RADIO_POSITION_LEFT = 1;

    public static final int RADIO_POSITION_RIGHT = 2;

    public static final int RADIO_POSITION_ABOVE = 3;

    public static final int RADIO_POSITION_BELOW = 4;

    /**
     * State constants index the per-state color and image arrays, each of which has STATE_MAX (6)
     * entries.
     */
    public static final int STATE_NORMAL = 0;

    public static final int STATE_PUSH = 1;

    public static final int STATE_DISABLE = 2;

    public static final int STATE_CHECKED_NORMAL = 3;

    public static final int STATE_CHECKED_PUSH = 4;

    public static final int STATE_CHECKED_DISABLE = 5;

    public static final int STATE_MAX = 6;

    private CheckedChangeListener checkedChangeListener;

    /**
     * applyAlignment accepts multiples of 16 from 16 to 240, so the default sits at the top of
     * that range.
     */
    private int alignment = 240;

    private String text = null;

    private final int textColors[] = new int[STATE_MAX];

    private final int backgroundColors[] = new int[STATE_MAX];

    /**
     * Keys returned by registerBitmap for each state slot; applyBackgroundImages compares new keys
     * against these to decide whether anything changed.
     */
    private final long backgroundImageKeys[] = new long[STATE_MAX];

    private final Bitmap backgroundImages[] = new Bitmap[STATE_MAX];

    /**
     * applyTextSize accepts sizes above 0 up to 64, so the default of 7 lies inside that range.
     */
    private float textSize = 7;

    private int radioPosition = RADIO_POSITION_LEFT;

    private boolean enabled = true;

    private boolean checked = false;

    private int groupId = 1;

    /**
     * @param dialog
     */
    public ScupRadioButton(ScupDialog dialog) {
        // Class code 19 matches getClassId2 and the class code written in every header this class
        // sends.
        super(dialog, 19);
        // Every state starts with opaque white text on an opaque black background, as ARGB color
        // ints.
        for (int i = 0; i < STATE_MAX; i++) {
            textColors[i] = 0xFFFFFFFF;
            backgroundColors[i] = 0xFF000000;
        }
    }

    @Override
    void sendState() {
        // The base state goes first; each following call then forces its property out, because
        // ignoreSame is true.
        super.sendState();
        applyAlignment(alignment, true);
        applyRadioPosition(radioPosition, true);
        // Re-sends the listener's hashCode, or 0 when there is none, so incoming events carry the
        // id that filterResult compares.
        setCheckedChangeListener(checkedChangeListener);
        applyText(text, true);
        applyTextColors(textColors, true);
        applyTextSize(textSize, true);
        applyBackgroundColors(backgroundColors, true);
        applyBackgroundImages(backgroundImages, true);
        applyEnabled(enabled, true);
        // setChecked has no change check, so it always sends the stored flag.
        setChecked(checked);
        applyGroupId(groupId, true);
    }

    @Override
    int getClassId2() {
        return 19;
    }

    @Override
    int filterResult(int widgetId, int classCode, int methodCode, ByteBuffer stream, int index) {
        // On a class or instance mismatch, the unchanged index is returned, so the caller's read
        // position does not advance.
        if (classCode != 19) {
            Log.e(TAG, "Dispatch failed. classId = 19, dispatch classId = "
                    + classCode);
            return index;
        }
        if (widgetId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + (int) getId() + ", dispatch classId = "
                    + widgetId);
            return index;
        }
        switch (methodCode) {
            case 2: {
                // With no listener set, the method returns before reading any payload, so the
                // event's bytes are not consumed.
                if (null == checkedChangeListener) {
                    Log.e(TAG, "Invalid command. CheckButtonlistener is not set.");
                    return index;
                }
                // Expected payload: tag 3 and a 4-byte id, tag 1 and a callback byte, then tag 1
                // and a checked byte. On a tag mismatch, the returned index is already past that
                // tag.
                if (CommandWriter.readTag(stream, index++) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classCode + ", " + methodCode);
                    return index;
                }

                // first is id
                int id = CommandWriter.readInt(stream, index);
                index += 4;

                // second is callbackId
                if (CommandWriter.readTag(stream, index++) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classCode + ", " + methodCode);
                    return index;
                }
                byte callbackId = CommandWriter.readByte(stream, index);
                index++;

                // third is the checked state
                if (CommandWriter.readTag(stream, index++) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classCode + ", " + methodCode);
                    return index;
                }
                boolean result;

                byte checkedResult = CommandWriter.readByte(stream, index);
                index++;

                // Any nonzero byte counts as checked.
                if (checkedResult != 0) {
                    result = true;
                } else {
                    result = false;
                }
                // State changes and the listener fires only for the current listener's id with
                // callback 0. An event tagged with a replaced listener's hashCode is logged, and
                // checked stays as it was.
                if (checkedChangeListener.hashCode() == id && callbackId == 0) {
                    checked = result;
                    checkedChangeListener.onCheckedChange(this, result);
                } else {
                    Log.i(TAG, "Button Click Listener : Id isn't equal. "
                            + checkedChangeListener.hashCode() + "/" + id);
                }
            }
                break;

            // Method 3 carries only a tagged byte and updates checked without calling the
            // listener.
            case 3: {
                if (CommandWriter.readTag(stream, index++) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classCode + ", " + methodCode);
                    return index;
                }
                byte checkedResult = CommandWriter.readByte(stream, index);
                index++;
                boolean result;

                if (checkedResult != 0) {
                    result = true;
                } else {
                    result = false;
                }
                checked = result;
            }
                break;

            default:
                break;
        }
        // The returned index sits just past the last byte consumed; for example, a full method 2
        // event starting at 10 consumes 1+4+1+1+1+1 bytes and returns 19.
        return index;
    }

    @Override
    public void destroy() {
        // release bitmaps
        for (int i = 0; i < backgroundImageKeys.length; i++) {
            // Drops this object's references to the stored bitmaps; the keys array also has
            // STATE_MAX entries, so every slot is cleared.
            backgroundImages[i] = null;
        }

        super.destroy();
    }

    public int getAlignment() {
        return alignment;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getRadioPosition() {
        return radioPosition;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns a copy, so a caller editing the array cannot change the stored colors.
     */
    public int[] getTextColor() {
        int textColorToReturn[] = textColors.clone();
        return textColorToReturn;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAlignment(int align) {
        applyAlignment(align, false);
    }

    private void applyAlignment(int align, boolean ignoreSame) {
        // For example, 48 passes, while 50 fails (50 % 16 is 2) and 256 fails the upper bound. The
        // check runs before anything is stored, so sendState would throw on an invalid stored
        // value.
        if (align < 16 || align > 240 || align % 0x10 != 0) {
            throw new IllegalArgumentException("The align is invalid");
        }
        // ignoreSame forces a send even when the alignment is unchanged; this is how sendState
        // replays it.
        if (this.alignment != align || ignoreSame) {
            this.alignment = align;
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 19, 24);
                stream.writeInt(align, false);
                stream.send();
            }
        }
    }

    /**
     * Fills every state slot with the one color, so the stored array and later sendState replays
     * match, then defers to the base implementation.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        for (int i = 0; i < STATE_MAX; i++) {
            backgroundColors[i] = backgroundColor;
        }
        super.setBackgroundColor(backgroundColor);
    }

    public void setBackgroundColor(int[] backgroundColor) {
        applyBackgroundColors(backgroundColor, false);
    }

    private void applyBackgroundColors(int[] backgroundColor, boolean ignoreSame) {
        // Null or any length other than STATE_MAX is rejected before state is touched.
        if (backgroundColor == null || backgroundColor.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        }

        // Stops at the first differing slot; one difference is enough to resend the whole array.
        boolean changed = false;
        for (int i = 0; i < STATE_MAX; i++) {
            if (backgroundColors[i] != backgroundColor[i]) {
                changed = true;
                break;
            }
        }

        if (!ignoreSame && !changed) {
            return;
        }

        // Copies the contents instead of keeping the caller's array, so later edits by the caller
        // do not alter stored state.
        System.arraycopy(backgroundColor, 0, this.backgroundColors, 0, backgroundColor.length);
        CommandWriter stream = getStream();
        if (null != stream) {
            stream.writeHeader(getDialogId(), getId(), 19, 16);
            stream.writeInts(backgroundColor, false);
            stream.send();
        }
    }

    /**
     * Uses the same bitmap for all six states and goes through the array path, so change detection
     * and the send happen there.
     */
    @Override
    public void setBackgroundImage(Bitmap backgroundImage) {
        Bitmap bitmaps[] = new Bitmap[STATE_MAX];
        for (int i = 0; i < STATE_MAX; i++) {
            bitmaps[i] = backgroundImage;
        }
        applyBackgroundImages(bitmaps, false);
    }

    /**
     * Repeats the resource id for all six states; setBackgroundImage(int[]) then loads each one.
     */
    @Override
    public void setBackgroundImage(int imgResId) {
        int[] imgResIds = new int[STATE_MAX];
        for (int i = 0; i < STATE_MAX; i++) {
            imgResIds[i] = imgResId;
        }
        setBackgroundImage(imgResIds);
    }

    /**
     * @param checked
     */
    public void setChecked(boolean checked) {
        // Stores the flag and sends 1 for true or 0 for false with no change check, so repeated
        // calls each produce a message.
        this.checked = checked;
        byte result;
        if (checked) {
            result = 1;
        } else {
            result = 0;
        }

        CommandWriter stream = getStream();
        if (null != stream) {
            stream.writeHeader(getDialogId(), getId(), 19, 22);
            stream.writeByte(result, false);
            stream.send();
        }
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        // The id sent is the listener's hashCode, or 0 for null; filterResult later matches
        // incoming events against this hashCode.
        this.checkedChangeListener = listener;
        CommandWriter stream = getStream();
        if (null != stream) {
            stream.writeHeader(getDialogId(), getId(), 19, 21);
            stream.writeInt((listener != null) ? listener.hashCode() : 0, false);
            stream.send();
        }
    }

    public void setEnabled(boolean enabled) {
        applyEnabled(enabled, false);
    }

    private void applyEnabled(boolean enabled, boolean ignoreSame) {
        // Sends only on a real change, or when forced by sendState.
        if (ignoreSame || this.enabled != enabled) {
            this.enabled = enabled;
            byte result;
            if (enabled) {
                result = 1;
            } else {
                result = 0;
            }

            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 19, 27);
                stream.writeByte(result, false);
                stream.send();
            }
        }
    }

    public void setGroupId(int groupId) {
        applyGroupId(groupId, false);
    }

    private void applyGroupId(int groupId, boolean ignoreSame) {
        // The group id has no range check; any int is stored and sent.
        if (ignoreSame || this.groupId != groupId) {
            this.groupId = groupId;
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 19, 28);
                stream.writeInt(groupId, false);
                stream.send();
            }
        }
    }

    public void setRadioPosition(int position) {
        applyRadioPosition(position, false);
    }

    private void applyRadioPosition(int position, boolean ignoreSame) {
        // Only positions 1 through 4 are accepted.
        if (position < RADIO_POSITION_LEFT || position > RADIO_POSITION_BELOW) {
            throw new IllegalArgumentException("The position is invalid");
        }
        if (this.radioPosition != position || ignoreSame) {
            this.radioPosition = position;
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 19, 26);
                stream.writeInt(position, false);
                stream.send();
            }
        }
    }

    public void setText(int resId) {
        // Resolves the resource through getString and then follows the String path.
        setText(getString(resId));
    }

    public void setText(String text) {
        applyText(text, false);
    }

    private void applyText(String text, boolean ignoreSame) {
        // When both the new and stored text are null, nothing is sent even with ignoreSame, so
        // sendState sends no text for a button that never had any.
        if (text == null && this.text == null) {
            return;
        }
        // Clearing stored text sends an empty string as the payload.
        if (text == null) {
            this.text = text;
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 19, 18);
                stream.writeString("", false);
                stream.send();
            }
            return;
        }
        // Sends when there was no stored text, when forced, or when compareTo reports different
        // content.
        if (this.text == null || ignoreSame || text.compareTo(this.text) != 0) {
            this.text = text;
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 19, 18);
                stream.writeString(text, false);
                stream.send();
            }
        }
    }

    public void setTextColor(int color) {
        // Unlike the array form, this sends a single int with method code 23. It returns early
        // only when all six slots already equal the color.
        boolean changed = false;
        for (int i = 0; i < STATE_MAX; i++) {
            if (textColors[i] != color) {
                changed = true;
                break;
            }
        }
        if (!changed) {
            return;
        }

        for (int i = 0; i < STATE_MAX; i++) {
            textColors[i] = color;
        }
        CommandWriter stream = getStream();
        if (null != stream) {
            stream.writeHeader(getDialogId(), getId(), 19, 23);
            stream.writeInt(color, false);
            stream.send();
        }
    }

    public void setTextColor(int[] textColor) {
        applyTextColors(textColor, false);
    }

    private void applyTextColors(int[] textColor, boolean ignoreSame) {
        // The array must be non-null with exactly STATE_MAX entries.
        if (textColor == null || textColor.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        }

        boolean changed = false;
        for (int i = 0; i < STATE_MAX; i++) {
            if (textColors[i] != textColor[i]) {
                changed = true;
                break;
            }
        }
        if (!ignoreSame && !changed) {
            return;
        }

        // Copies element by element, so the caller's array is not retained.
        for (int i = 0; i < STATE_MAX; i++) {
            textColors[i] = textColor[i];
        }
        CommandWriter stream = getStream();
        if (null != stream) {
            stream.writeHeader(getDialogId(), getId(), 19, 19);
            stream.writeInts(textColor, false);
            stream.send();
        }
    }

    public void setTextSize(float size) {
        applyTextSize(size, false);
    }

    private void applyTextSize(float size, boolean ignoreSame) {
        // Accepts any value above 0 up to 64 inclusive; for example, 0.5 and 64 pass, while 0 and
        // 64.5 throw.
        if (size <= 0 || size > 64) {
            throw new IllegalArgumentException("size should be 1 ~ 64 value.");
        }
        if (ignoreSame || this.textSize != size) {
            this.textSize = size;
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 19, 20);
                stream.writeFloat(size, false);
                stream.send();
            }
        }
    }

    public void setBackgroundImage(Bitmap[] backgroundImage) {
        applyBackgroundImages(backgroundImage, false);
    }

    private void applyBackgroundImages(Bitmap[] backgroundImage, boolean ignoreSame) {
        // The array must be non-null with exactly STATE_MAX entries; individual entries are passed
        // to registerBitmap as they are.
        if (backgroundImage == null || backgroundImage.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of bitmap must be " + STATE_MAX);
        }

        // Holds the registerBitmap key for each slot, cast to int. A send is needed when any key
        // differs from the stored one.
        int[] widgetIds = new int[STATE_MAX];
        boolean needSend = false;
        for (int i = 0; i < backgroundImage.length; i++) {
            widgetIds[i] = (int) registerBitmap(backgroundImage[i]);
            if (backgroundImageKeys[i] != widgetIds[i]) {
                needSend = true;
            }
        }
        // registerBitmap has already run for every slot by this point, even when nothing is stored
        // or sent.
        if (!ignoreSame && !needSend) {
            return;
        }
        for (int i = 0; i < backgroundImage.length; i++) {
            this.backgroundImageKeys[i] = widgetIds[i];
            this.backgroundImages[i] = backgroundImage[i];
        }

        CommandWriter stream = getStream();
        if (null != stream) {
            stream.writeHeader(getDialogId(), getId(), 19, 17);
            // Sends the keys together with the bitmaps, so the remote side receives both for each
            // state.
            stream.writeBitmaps(widgetIds, backgroundImage, false);
            stream.send();
        }
    }

    public void setBackgroundImage(int[] imgResIds) {
        // Validates the id array before loading anything, so a wrong length fails without touching
        // any resource.
        if (imgResIds == null || imgResIds.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of imgResIds must be " + STATE_MAX);
        }

        Bitmap[] backgroundImage = new Bitmap[STATE_MAX];
        for (int i = 0; i < imgResIds.length; i++) {
            backgroundImage[i] = loadBitmap(imgResIds[i]);
        }
        setBackgroundImage(backgroundImage);
    }
}
