/*
 * Holds the local model of a button shown by a remote dialog. Its setters store a value and, when
 * the value changed or a force flag is set, write one command to the stream from getStream,
 * stamped with the dialog id, the widget id, class 4 and a per-property command number. sendState
 * replays every property with force set, so the remote side can be rebuilt from the local copy.
 * filterResult decodes incoming events and calls the ClickListener when a click names the current
 * listener. Per-state arrays hold STATE_MAX entries, indexed by STATE_NORMAL, STATE_PUSH and
 * STATE_DISABLE.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.nio.ByteBuffer;

public class ScupButton extends ScupWidgetBase
{
    private static final String TAG;
    /**
     * Icon positions run from 1 to 4 (LEFT, RIGHT, ABOVE, BELOW). updateHeight rejects anything
     * outside that range.
     */
    public static final int ICON_POSITION_LEFT = 1;
    
    static {
        TAG = "ScupButton";
    }

    public interface ClickListener {
        /**
         * Called when the button is clicked.
         *
         * @param scupButton ScupButton that was clicked.
         */
        void onClick(ScupButton scupButton);
    }

    public static final int ICON_POSITION_RIGHT = 2;
    
    /**
     * Button Object is on normal state.
     */
    public static final int STATE_NORMAL = 0;
    public static final int ICON_POSITION_ABOVE = 3;
    
    /**
     * Button Object is pushed state.
     */
    public static final int STATE_PUSH = 1;
    /**
     * Must be a multiple of 16 from 16 to 240, as checked by updateWidth. It starts at 240.
     */
    private int alignment;
    private boolean continuousClick;
    /**
     * Button Object Color state count.
     */
    public static final int STATE_MAX = 3;
    /**
     * Bitmaps per state, kept so that sendState can resend them and destroy can drop them. They
     * are replaced only when applyBackgroundImages sees a change.
     */
    private final Bitmap[] backgroundImages;
    private Bitmap icon;
    private int iconPosition;
    /**
     * Button Object is disable state.
     */
    public static final int STATE_DISABLE = 2;
    /**
     * Per-state text colours, all white at start. getTextColor returns a copy of this array.
     */
    private int[] textColor;
    /**
     * Id that registerBitmap returned for the current icon. updateBackgroundImage compares against
     * it to skip resending the same bitmap. It starts at 0.
     */
    private long iconKey;
    public static final int ICON_POSITION_BELOW = 4;
    /**
     * Its hashCode is the listener id sent out by setClickListener and matched again in
     * filterResult.
     */
    private ClickListener clickListener;
    /**
     * Class id written on every outgoing command and required of every incoming event.
     */
    static final int MASTER_CLASS = 4;
    private boolean enabled;
    private float paddingLeft;
    private float paddingTop;
    private boolean singleLineMode;
    private float paddingRight;
    private float paddingBottom;
    /**
     * Kept within (0, 64] by applyTextSize. It defaults to 7.
     */
    private float textSize;
    private String text;
    /**
     * Per-state background colours, all black at start. They must hold exactly STATE_MAX values.
     */
    private int[] backgroundColor2;
    /**
     * Ids from registerBitmap for each background image, stored after narrowing to int.
     * applyBackgroundImages compares them to decide whether the images changed.
     */
    private final long[] iconIds;
    
    /**
     * These defaults are what sendState sends if no setter is ever called.
     */
    public ScupButton(ScupDialog dialog) {
        super(dialog, MASTER_CLASS);
        this.iconIds = new long[STATE_MAX];
        this.backgroundImages = new Bitmap[STATE_MAX];
        this.textColor = new int[STATE_MAX];
        this.backgroundColor2 = new int[STATE_MAX];
        this.paddingLeft = 0.5f;
        this.paddingTop = 0.5f;
        this.paddingRight = 0.5f;
        this.paddingBottom = 0.5f;
        this.textSize = 7.0f;
        this.enabled = true;
        this.alignment = 240;
        this.iconPosition = ICON_POSITION_LEFT;
        this.continuousClick = false;
        this.singleLineMode = false;
        this.text = null;
        this.textColor[2] = Color.WHITE;
        this.textColor[1] = Color.WHITE;
        this.textColor[0] = Color.WHITE;
        this.backgroundColor2[2] = Color.BLACK;
        this.backgroundColor2[1] = Color.BLACK;
        this.backgroundColor2[0] = Color.BLACK;
        this.iconKey = 0L;
    }
    
    /**
     * Needs exactly three colours, one per state. Unless force is set, an identical array is a
     * no-op. Command 16 carries the whole array.
     */
    private void applyBackgroundColor(final int[] colors, final boolean force) {
        if (colors == null || colors.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of color must be 3");
        }
        if (!force && this.backgroundColor2[0] == colors[0] && this.backgroundColor2[1] == colors[1] && this.backgroundColor2[2] == colors[2]) {
            return;
        }
        // The colours are copied, so later writes to the caller's array do not change the stored
        // state.
        System.arraycopy(colors, 0, this.backgroundColor2, 0, colors.length);
        final CommandWriter stream = this.getStream();
        if (stream != null) {
            stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 16);
            stream.write(colors, false);
            stream.flush();
        }
    }
    
    /**
     * Command 28 carries the flag as one byte, 1 for on and 0 for off. An unchanged value is
     * skipped unless forced.
     */
    private void applyContinuousClick(final boolean continuousClick, final boolean force) {
        if (force || this.continuousClick != continuousClick) {
            this.continuousClick = continuousClick;
            final byte value = (byte)(continuousClick ? 1 : 0);
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 28);
                stream.write(value, false);
                stream.flush();
            }
        }
    }
    
    @Override
    int getClassId2() {
        return ScupButton.MASTER_CLASS;
    }
    
    @Override
    public void destroy() {
        for (int i = 0; i < this.iconIds.length; ++i) {
            this.backgroundImages[i] = null;
        }
        this.icon = null;
        super.destroy();
    }
    
    public int getAlignment() {
        return this.alignment;
    }
    
    public int getIconPosition() {
        return this.iconPosition;
    }
    
    public float getPaddingBottom() {
        return this.paddingBottom;
    }
    
    public float getPaddingLeft() {
        return this.paddingLeft;
    }
    
    public float getPaddingRight() {
        return this.paddingRight;
    }
    
    public float getPaddingTop() {
        return this.paddingTop;
    }
    
    public String getText() {
        return this.text;
    }
    
    public int[] getTextColor() {
        return this.textColor.clone();
    }
    
    public float getTextSize() {
        return this.textSize;
    }
    
    public boolean isContinuousClickEnabled() {
        return this.continuousClick;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public boolean isSingleLineModeEnabled() {
        return this.singleLineMode;
    }
    
    /**
     * updateWidth validates and sends the value. For example, 32 passes, while 40 throws because
     * 40 % 16 is 8.
     */
    public void setAlignment(final int alignment) {
        this.updateWidth(alignment, false);
    }
    
    /**
     * Fills every state with one colour locally, then leaves sending to the base class. No command
     * 16 is written here.
     */
    @Override
    public void setBackgroundColor(final int color) {
        for (int i = 0; i < STATE_MAX; ++i) {
            this.backgroundColor2[i] = color;
        }
        super.setBackgroundColor(color);
    }
    
    @Override
    public void setBackgroundImage(final android.graphics.Bitmap bitmap) {
        final Bitmap[] bitmaps = new Bitmap[STATE_MAX];
        for (int i = 0; i < STATE_MAX; ++i) {
            bitmaps[i] = bitmap;
        }
        this.applyBackgroundImages(bitmaps, false);
    }
    
    /**
     * Always sends command 21, even when the listener is unchanged. The id is the listener's
     * hashCode, or 0 when clearing it. A later click is delivered only if the id that comes back
     * equals the current listener's hashCode.
     */
    public void setClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
        final CommandWriter stream = this.getStream();
        if (stream != null) {
            stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 21);
            int listenerId;
            if (clickListener != null) {
                listenerId = clickListener.hashCode();
            }
            else {
                listenerId = 0;
            }
            stream.write(listenerId, false);
            stream.flush();
        }
    }
    
    public void setContinuousClickEnabled(final boolean continuousClickEnabled) {
        this.applyContinuousClick(continuousClickEnabled, false);
    }
    
    public void setEnabled(final boolean enabled) {
        this.applyEnabled(enabled, false);
    }
    
    /**
     * Routed through updateBackgroundImage, which registers the bitmap and sends it as command 22.
     */
    public void setIcon(final Bitmap bitmap) {
        this.updateBackgroundImage(bitmap, false);
    }
    
    /**
     * updateHeight handles this and rejects positions outside 1 to 4.
     */
    public void setIconPosition(final int position) {
        this.updateHeight(position, false);
    }
    
    /**
     * updateMargins handles this and throws on any negative value.
     */
    public void setPadding(final float left, final float top, final float right, final float bottom) {
        this.updateMargins(left, top, right, bottom, false);
    }
    
    public void setSingleLineModeEnabled(final boolean singleLineModeEnabled) {
        this.applySingleLineMode(singleLineModeEnabled, false);
    }
    
    /**
     * Resolves the string resource, then follows the same path as setText(String).
     */
    public void setText(final int resId) {
        this.setText(this.getString(resId));
    }
    
    /**
     * Sets all three states to one colour but sends command 23 with a single int, whereas
     * setTextColor(int[]) sends command 19 with the array. The call is skipped when every state
     * already has this colour.
     */
    public void setTextColor(final int color) {
        if (this.textColor[0] != color || this.textColor[1] != color || this.textColor[2] != color) {
            final int[] textColor = this.textColor;
            textColor[2] = color;
            textColor[1] = color;
            textColor[0] = color;
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 23);
                stream.write(color, false);
                stream.flush();
            }
        }
    }
    
    public void setTextSize(final float size) {
        this.applyTextSize(size, false);
    }
    
    /**
     * A null text is stored as null and sent as an empty string through command 18. Null over an
     * already-null text returns at once, even when forced, so sendState sends no text command for
     * a button without text.
     */
    private void applyText(final String s, final boolean force) {
        if (s == null && this.text == null) {
            return;
        }
        if (s == null) {
            this.text = s;
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 18);
                stream.write("", false);
                stream.flush();
            }
            return;
        }
        if (this.text != null) {
            // Equal strings are skipped unless forced. compareTo relies on the null checks above.
            if (!force && s.compareTo(this.text) == 0) {
                return;
            }
        }
        this.text = s;
        final CommandWriter stream2 = this.getStream();
        if (stream2 != null) {
            stream2.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 18);
            stream2.write(s, false);
            stream2.flush();
        }
    }
    
    public void setIcon(final int resId) {
        this.setIcon(this.loadBitmap(resId));
    }
    
    public void setBackgroundColor(final int[] colors) {
        this.applyBackgroundColor(colors, false);
    }
    
    public void setText(final String s) {
        this.applyText(s, false);
    }
    
    public void setBackgroundImage(final Bitmap[] bitmaps) {
        this.applyBackgroundImages(bitmaps, false);
    }
    
    /**
     * Repeats one resource id for all three states.
     */
    @Override
    public void setBackgroundImage(final int resId) {
        final int[] resIds = new int[STATE_MAX];
        for (int i = 0; i < STATE_MAX; ++i) {
            resIds[i] = resId;
        }
        this.setBackgroundImage(resIds);
    }
    
    public void setTextColor(final int[] colors) {
        this.applyTextColor(colors, false);
    }
    
    /**
     * The length check runs before any loading, so no bitmap is loaded for a wrongly sized array.
     * After that it follows the same path as setBackgroundImage(Bitmap[]).
     */
    public void setBackgroundImage(final int[] resIds) {
        if (resIds == null || resIds.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of imgResIds must be 3");
        }
        final Bitmap[] bitmaps = new Bitmap[STATE_MAX];
        for (int i = 0; i < resIds.length; ++i) {
            bitmaps[i] = this.loadBitmap(resIds[i]);
        }
        this.setBackgroundImage(bitmaps);
    }
    
    /**
     * Accepts positions 1 to 4 and sends them as command 26 when changed or forced.
     */
    private void updateHeight(final int iconPosition, final boolean force) {
        if (iconPosition < ICON_POSITION_LEFT || iconPosition > ICON_POSITION_BELOW) {
            throw new IllegalArgumentException("The position is invalid");
        }
        if (this.iconPosition != iconPosition || force) {
            this.iconPosition = iconPosition;
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 26);
                stream.write(iconPosition, false);
                stream.flush();
            }
        }
    }
    
    /**
     * Sends three per-state colours as command 19, and skips identical arrays unless forced.
     * Values are copied element by element, so the caller's array is not kept.
     */
    private void applyTextColor(final int[] colors, final boolean force) {
        if (colors == null || colors.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of color must be 3");
        }
        if (!force && this.textColor[0] == colors[0] && this.textColor[1] == colors[1] && this.textColor[2] == colors[2]) {
            return;
        }
        this.textColor[0] = colors[0];
        this.textColor[1] = colors[1];
        this.textColor[2] = colors[2];
        final CommandWriter stream = this.getStream();
        if (stream != null) {
            stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 19);
            stream.write(colors, false);
            stream.flush();
        }
    }
    
    /**
     * Command 27 carries the flag as one byte, 1 for enabled and 0 for disabled.
     */
    private void applyEnabled(final boolean enabled, final boolean force) {
        if (force || this.enabled != enabled) {
            this.enabled = enabled;
            final byte value = (byte)(enabled ? 1 : 0);
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 27);
                stream.write(value, false);
                stream.flush();
            }
        }
    }
    
    /**
     * Runs after the base class has sent its own state, then replays every property in this fixed
     * order with force true. Each helper still validates, but stored values already passed the
     * same checks when they were set. setClickListener sends its command regardless of force.
     */
    @Override
    void sendState() {
        super.sendState();
        this.updateWidth(this.alignment, true);
        this.updateHeight(this.iconPosition, true);
        this.setClickListener(this.clickListener);
        this.applyText(this.text, true);
        this.applyTextColor(this.textColor, true);
        this.applyTextSize(this.textSize, true);
        this.applySingleLineMode(this.singleLineMode, true);
        this.applyBackgroundColor(this.backgroundColor2, true);
        this.applyBackgroundImages(this.backgroundImages, true);
        this.updateBackgroundImage(this.icon, true);
        this.updateMargins(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom, true);
        this.applyEnabled(this.enabled, true);
        this.applyContinuousClick(this.continuousClick, true);
    }
    
    /**
     * Accepts sizes above 0 and up to 64: 0.5 and 64 pass, while 0 and 64.5 throw. Command 20
     * carries the float.
     */
    private void applyTextSize(final float size, final boolean force) {
        if (size <= 0.0f || size > 64.0f) {
            throw new IllegalArgumentException("size should be 1 ~ 64 value.");
        }
        if (force || this.textSize != size) {
            this.textSize = size;
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 20);
                stream.write(size, false);
                stream.flush();
            }
        }
    }
    
    /**
     * Command 29 carries the mode as one byte, 1 for on and 0 for off.
     */
    private void applySingleLineMode(final boolean singleLineMode, final boolean force) {
        if (force || this.singleLineMode != singleLineMode) {
            this.singleLineMode = singleLineMode;
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 29);
                stream.write((byte)(this.singleLineMode ? 1 : 0), false);
                stream.flush();
            }
        }
    }
    
    /**
     * Every bitmap is registered first, even when nothing will be sent, and its id is narrowed to
     * int. The images count as changed when any of the three ids differs from iconIds. For
     * example, ids 5, 6, 7 against stored 5, 6, 7 send nothing unless forced.
     */
    private void applyBackgroundImages(final Bitmap[] bitmaps, final boolean force) {
        if (bitmaps == null || bitmaps.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of bitmap must be 3");
        }
        final int[] ids = new int[STATE_MAX];
        boolean unchanged = true;
        for (int i = 0; i < bitmaps.length; ++i) {
            final long id = this.registerBitmap(bitmaps[i]);
            ids[i] = (int)id;
            if (this.iconIds[i] != ids[i]) {
                unchanged = false;
            }
        }
        if (!force && unchanged) {
            return;
        }
        // State is stored only after the change check passes, so a skipped call leaves iconIds and
        // backgroundImages as they were.
        for (int j = 0; j < bitmaps.length; ++j) {
            this.iconIds[j] = ids[j];
            this.backgroundImages[j] = bitmaps[j];
        }
        final CommandWriter stream = this.getStream();
        if (stream != null) {
            stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 17);
            // Command 17 carries the three ids together with their bitmaps.
            stream.write(ids, bitmaps, false);
            stream.flush();
        }
    }
    
    /**
     * Registers the icon, then sends its id with the bitmap as command 22 when the id differs from
     * iconKey or force is set. This id is kept as a long, unlike the background ids.
     */
    private void updateBackgroundImage(final Bitmap icon, final boolean force) {
        final long bitmap = this.registerBitmap(icon);
        if (force || this.iconKey != bitmap) {
            this.iconKey = bitmap;
            this.icon = icon;
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 22);
                stream.write(bitmap, icon, false);
                stream.flush();
            }
        }
    }
    
    /**
     * Alignment must be a multiple of 16 from 16 to 240, which allows 15 values. For example, 48
     * passes, while 8 and 250 throw. Command 24 carries the value.
     */
    private void updateWidth(final int alignment, final boolean force) {
        if (alignment < 16 || alignment > 240 || alignment % 16 != 0) {
            throw new IllegalArgumentException("The align is invalid");
        }
        if (this.alignment != alignment || force) {
            this.alignment = alignment;
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 24);
                stream.write(alignment, false);
                stream.flush();
            }
        }
    }
    
    /**
     * Zero padding is allowed. The four floats go out as command 25 in left, top, right, bottom
     * order.
     */
    private void updateMargins(final float paddingLeft, final float paddingTop, final float paddingRight, final float paddingBottom, final boolean force) {
        if (paddingLeft < 0.0f || paddingTop < 0.0f || paddingRight < 0.0f || paddingBottom < 0.0f) {
            throw new IllegalArgumentException("padding value can not be negative");
        }
        if (force || this.paddingLeft != paddingLeft || this.paddingTop != paddingTop || this.paddingRight != paddingRight || this.paddingBottom != paddingBottom) {
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            final CommandWriter stream = this.getStream();
            if (stream != null) {
                stream.begin(this.getDialogId(), this.getId(), ScupButton.MASTER_CLASS, 25);
                stream.write(this.paddingLeft, true);
                stream.write(this.paddingTop, true);
                stream.write(this.paddingRight, true);
                stream.write(this.paddingBottom, false);
                stream.flush();
            }
        }
    }
    
    /**
     * Decodes an event aimed at this button and returns the offset just past the bytes it
     * consumed. It returns offset unchanged when the class or instance does not match, or when the
     * command is not 2, the click.
     */
    @Override
    int filterResult(final int instanceId, final int classId, final int command, final ByteBuffer byteBuffer, final int offset) {
        int result = offset;
        if (classId != ScupButton.MASTER_CLASS) {
            Log.e(ScupButton.TAG, "Dispatch failed. classId = " + ScupButton.MASTER_CLASS + ", dispatch classId = " + classId);
            result = offset;
            return result;
        }
        if (instanceId != this.getId()) {
            Log.e(ScupButton.TAG, "Dispatch failed. instanceId = " + (int)this.getId() + ", dispatch classId = " + instanceId);
            result = offset;
            return result;
        }
        if (command == 2) {
            // Without a listener the event bytes are left unconsumed.
            if (this.clickListener == null) {
                Log.e(ScupButton.TAG, "Invalid command. Buttonlistener is not set.");
                result = offset;
                return result;
            }
            // A click is laid out as tag 3 at offset, a four-byte listener id at offset+1, tag 1
            // at offset+5 and a state byte at offset+6. A tag mismatch returns the position
            // reached so far, for example offset+1 after a bad first tag.
            if (CommandWriter.readTag(byteBuffer, offset) != 3) {
                Log.e(ScupButton.TAG, "Command interpreter error. " + classId + ", " + command);
                result = offset + 1;
                return result;
            }
            final int listenerId = CommandWriter.readInt(byteBuffer, offset + 1);
            if (CommandWriter.readTag(byteBuffer, offset + 5) != 1) {
                Log.e(ScupButton.TAG, "Command interpreter error. " + classId + ", " + command);
                result = offset + 6;
                return result;
            }
            final byte clickState = CommandWriter.readByte(byteBuffer, offset + 6);
            // A fully read click consumes 7 bytes, whether or not the listener fires.
            result = offset + 7;
            // The listener fires only when the event names the current listener and the state byte
            // is 0. An id from a replaced listener, or a non-zero state, is logged instead.
            if (this.clickListener.hashCode() == listenerId && clickState == 0) {
                this.clickListener.onClick(this);
                return result;
            }
            Log.i(ScupButton.TAG, "Button Click Listener : Id isn't equal. " + this.clickListener.hashCode() + "/" + listenerId);
        }
        return result;
    }
}
