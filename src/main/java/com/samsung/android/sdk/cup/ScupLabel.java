package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Label widget with class id 3. Like other widgets, it mirrors its state locally and sends each
 * change as a command on the widget's stream.
 */
public class ScupLabel extends ScupWidgetBase {
    public static final int BORDER_TYPE_NONE = 0;
    public static final int BORDER_TYPE_SQUARE = 1;
    public static final int BORDER_TYPE_INTAGLIO = 2;
    public static final int BORDER_TYPE_SHADOW = 3;
    public static final int BORDER_TYPE_UNDERLINE = 4;
    /**
     * Exclusive upper bound checked by applyBorderType, so types 0 through 4 are valid.
     */
    public static final int BORDER_TYPE_MAX  = 5;

    /**
     * The alignment of an icon is at left
     * 
     * @see #setIconPosition(int)
     * @see #getIconPosition()
     *
     * @hide
     */
    public static final int ICON_POSITION_LEFT = 1;

    /**
     * The alignment of an icon is at right
     * 
     * @see #setIconPosition(int)
     * @see #getIconPosition()
     *
     * @hide
     */
    public static final int ICON_POSITION_RIGHT = 2;

    /**
     * The alignment of an icon is above
     * 
     * @see #setIconPosition(int)
     * @see #getIconPosition()
     *
     * @hide
     */
    public static final int ICON_POSITION_ABOVE = 3;

    /**
     * The alignment of an icon is below
     * 
     * @see #setIconPosition(int)
     * @see #getIconPosition()
     *
     * @hide
     */
    public static final int ICON_POSITION_BELOW = 4;

    /**
     * Stays null until text is set. applyText sends "" for null.
     */
    private String text;
    private float textSize;
    private int textColor;
    private int alignment;
    private Bitmap icon;
    private long iconKey;
    private boolean singleLineMode;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    private int borderColor;
    private int borderType;
    private int iconPosition;
    /**
     * The listener's hashCode is sent as an id and compared against incoming tap events in
     * filterResult.
     */
    private TapListener tapListener;

    /**
     * The listener for events related to a label tap
     *
     * @hide
     */
    public interface TapListener {
        /**
         * Called when a widget is tapped.
         *
         * @param label The label that is tapped
         * @param x The x coordinate value where the label is tapped
         * @param y The y coordinate value where the label is tapped
         *
         * @hide
         */
        void onSingleTap(ScupLabel label, float x, float y);
    }

    public ScupLabel(ScupDialog dialog) {
        super(dialog, 3);
        this.textSize = 7.0f;
        this.textColor = 0xffffffff;		// SUPPRESS CHECKSTYLE
        // The alignment must be a multiple of 16 between 16 and 240; 0xf0 is the top of that
        // range.
        this.alignment = 0xf0;
        this.icon = null;
        this.iconKey = 0;
        this.singleLineMode = false;
        this.paddingLeft = 0.5f;
        this.paddingTop = 0.5f;
        this.paddingRight = 0.5f;
        this.paddingBottom = 0.5f;
        this.borderColor = 0xffffffff;		// SUPPRESS CHECKSTYLE
        this.borderType = BORDER_TYPE_NONE;
        this.iconPosition = ICON_POSITION_LEFT;
        this.tapListener = null;
    }

    @Override
    int getClassId2() {
        return 3;
    }

    @Override
    public void destroy() {
        this.icon = null;
        super.destroy();
    }

    /**
     * Returns the alignment of the label. The default value is {@code 0xf0}.
     *
     * @return The alignment of the label
     * @see #setAlignment(int)
     *
     * @hide
     */
    public int getAlignment() {
        return this.alignment;
    }

    /**
     * Returns the color of a border from the color code. <br>
     * The default color is OFF_WHITE(0xFFFFFFFF).
     *
     * @return The color of a border
     * @see #setBorderColor(int)
     *
     * @hide
     */
    public int getBorderColor() {
        return this.borderColor;
    }

    /**
     * Returns the style of a border. <br>
     * The default value is {@link #BORDER_TYPE_NONE}.
     *
     * @return The style of a border
     *   - {@link #BORDER_TYPE_NONE}: No border
     *   - {@link #BORDER_TYPE_SQUARE}: Flat out border
     *   - {@link #BORDER_TYPE_INTAGLIO}: Etched border style
     *   - {@link #BORDER_TYPE_SHADOW}: Shaded border style
     *   - {@link #BORDER_TYPE_UNDERLINE}: Underline border style
     *
     * @see #setBorderType(int)
     *
     * @hide
     */
    public int getBorderType() {
        return this.borderType;
    }

    /**
     * Returns the alignment of an icon. <br>
     * The default value is {@link #ICON_POSITION_LEFT}.
     *
     * @return The alignment of an icon
     *   - {@link #ICON_POSITION_LEFT}: Left position of the label
     *   - {@link #ICON_POSITION_RIGHT}: Right position of the label
     *   - {@link #ICON_POSITION_ABOVE}: Above position of the label
     *   - {@link #ICON_POSITION_BELOW}: Below position of the label
     *
     * @see #setIconPosition(int)
     *
     * @hide
     */
    public int getIconPosition() {
        return this.iconPosition;
    }

    /**
     * Returns the padding at the bottom of the label.
     * The default value is 0.5.
     *
     * @return The padding at the bottom of the label
     * @see #setPadding(float, float, float, float)
     *
     * @hide
     */
    public float getPaddingBottom() {
        return this.paddingBottom;
    }

    /**
     * Returns the padding at the left of the label.
     * The default value is 0.5.
     *
     * @return The padding at the left of the label
     * @see #setPadding(float, float, float, float)
     *
     * @hide
     */
    public float getPaddingLeft() {
        return this.paddingLeft;
    }

    /**
     * Returns the padding at the right of the label.
     * The default value is 0.5.
     *
     * @return The padding at the right of the label
     * @see #setPadding(float, float, float, float)
     *
     * @hide
     */
    public float getPaddingRight() {
        return this.paddingRight;
    }

    /**
     * Returns the padding at the top of the label.
     * The default value is 0.5.
     *
     * @return The padding at the top of the label
     * @see #setPadding(float, float, float, float)
     *
     * @hide
     */
    public float getPaddingTop() {
        return this.paddingTop;
    }

    /**
     * Returns the text displayed on the label.
     *
     * @return The text displayed on the label
     * @see #setText(String)
     *
     * @hide
     */
    public String getText() {
        return this.text;
    }

    /**
     * Returns the color of the text. The default color is OFF_WHITE(0xFFFFFFFF).
     *
     * @return The color of the text
     * @see #setTextColor(int)
     *
     * @hide
     */
    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Returns the text size of the label. The default value is 7.0.
     *
     * @return The text size of the label
     * @see #setTextSize(float)
     *
     * @hide
     */
    public float getTextSize() {
        return this.textSize;
    }

    /**
     * Returns the Boolean value whether the single-line text mode is set.
     * If the text does not fit in the width of the label and it turns to true,
     * the text is processed to fit the width and displayed on one line.
     * The default value is false.
     *
     * @return {@code true} if the single-line text mode is set; {@code false} otherwise
     * @see #setSingleLineModeEnabled(boolean)
     *
     * @hide
     */
    public boolean isSingleLineModeEnabled() {
        return this.singleLineMode;
    }

    /**
     * Sets the alignment of the label.
     *  
     * @param alignment The alignment of the label, a multiple of 0x10
     *   from 0x10 to 0xF0
     *
     * @see #getAlignment()
     *
     * @hide
     */
    public void setAlignment(int alignment) {
        // There are fifteen valid values, 0x10 through 0xF0; anything else throws.
        updateWidth(alignment, false);
    }

    /**
     * Sets the color of a border from the color code.
     *
     * @param color The color of a border
     * @see #getBorderColor()
     *
     * @hide
     */
    public void setBorderColor(int color) {
        applyBorderColor(color, false);
    }

    /**
     * Sets the style of a border.
     *
     * @param BorderType The style of a border
     *   - {@link #BORDER_TYPE_NONE}: No border
     *   - {@link #BORDER_TYPE_SQUARE}: Flat out border
     *   - {@link #BORDER_TYPE_INTAGLIO}: Etched border style
     *   - {@link #BORDER_TYPE_SHADOW}: Shaded border style
     *   - {@link #BORDER_TYPE_UNDERLINE}: Underline border style
     *
     * @see #getBorderType()
     *
     * @hide
     */
    public void setBorderType(int BorderType) {
        // Unlike the other setters, this sends command 28 on every call, even when the type is
        // unchanged.
        applyBorderType(BorderType, false);
    }

    /**
     * Sets the icon image of the label.
     *
     * @param image The icon image
     * @see #setIcon(int)
     *
     * @hide
     */
    public void setIcon(Bitmap image) {
        updateBackgroundImage(image, false);
    }

    /**
     * Sets the alignment of an icon.
     *
     * @param position The icon alignment
     *   - {@link #ICON_POSITION_LEFT}: Left position of the label.
     *   - {@link #ICON_POSITION_RIGHT}: Right position of the label.
     *   - {@link #ICON_POSITION_ABOVE}: Above position of the label.
     *   - {@link #ICON_POSITION_BELOW}: Below position of the label.
     *
     * @see #getIconPosition()
     *
     * @hide
     */
    public void setIconPosition(int position) {
        updateHeight(position, false);
    }

    /**
     * Sets the padding to the label.
     *
     * @param left The padding value of the left side
     * @param top The padding value of the top side
     * @param right The padding value of the right side
     * @param bottom The padding value of the bottom side
     * @see #getPaddingBottom()
     * @see #getPaddingLeft()
     * @see #getPaddingRight()
     * @see #getPaddingTop()
     *
     * @hide
     */
    public void setPadding(float left, float top, float right, float bottom) {
        updateMargins(left, top, right, bottom, false);
    }

    /**
     * Sets the full screen single-line mode. If the text does not fit in the width of the label
     * and it turns to true, the text is processed to fit the width and displayed on one line.
     *
     * @param singleLineModeOn Whether the full screen single-line mode is set
     * @see #isSingleLineModeEnabled()
     *
     * @hide
     */
    public void setSingleLineModeEnabled(boolean singleLineModeOn) {
        applySingleLineMode(singleLineModeOn, false);
    }

    /**
     * Set the tap listener. A {@link ScupLabel.TapListener } includes tap event information.
     *
     * @param listener The {@link ScupLabel.TapListener} object
     */
    public void setTapListener(TapListener listener) {
        // There is no change check. The listener's hashCode, or 0 when the listener is cleared, is
        // sent on every call, including from sendState. Tap events carrying any other id are
        // logged and dropped.
        this.tapListener = listener;

        CommandStream out = this.getStream();
        if (out != null) {
            out.beginCommand(getDialogId(), getId(), 3, 25);
            out.writeInt(this.tapListener != null ? this.tapListener.hashCode() : 0, false);
            out.send();
        }
    }

    /**
     * Sets the text displayed on the label.
     *
     * @param text The text displayed on the label.
     * @see #getText()
     *
     * @hide
     */
    public void setText(String text) {
        applyText(text, false);
    }

    /**
     * Sets the color of the text.
     *
     * @param textColor The color of text.
     * @see #getTextColor()
     *
     * @hide
     */
    public void setTextColor(int textColor) {
        // Despite its name, updateBackgroundColor stores and sends the text color.
        updateBackgroundColor(textColor, false);
    }

    /**
     * Sets the size of the text.
     *
     * @param textSize A value indicating the size of the text : 
     *  The textSize value has to be greater than 0 and at most 64.
     *
     * @see #getTextSize()
     *
     * @hide
     */
    public void setTextSize(float textSize) {
        applyTextSize(textSize, false);
    }

    /**
     * Null to null returns at once, even during replay, so a label whose text was never set sends
     * no text. Setting null after a text stores null and sends "".
     */
    private void applyText(String text, boolean fromSendState) {
        if (text == null && this.text == null) // SUPPRESS CHECKSTYLE
            return;

        if (text == null) {
            this.text = text;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 22);
                out.writeString("", false);
                out.send();
            }
        } else if (this.text == null || (this.text != null
                && (fromSendState || text.compareTo(this.text) != 0))) {

            this.text = text;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 22);
                out.writeString(this.text, false);
                out.send();
            }
        }
    }

    /**
     * Sets the icon image of the label.
     *
     * @param resId The resource ID of the icon image
     * @see #setIcon(Bitmap)
     *
     * @hide
     */
    public void setIcon(int resId) {
        setIcon(loadBitmap(resId));
    }

    /**
     * Sets the text displayed on the label.
     *
     * @param resid A resource ID of the text
     *
     * @hide
     */
    public void setText(int resid) {
        // The resource is resolved through getString and then handled like setText(String).
        setText(getString(resid));
    }

    @Override
    void sendState() {
        super.sendState();
        applyText(this.text, true);
        updateBackgroundImage(this.icon, true);
        updateWidth(this.alignment, true);
        updateHeight(this.iconPosition, true);
        applyTextSize(this.textSize, true);
        updateBackgroundColor(this.textColor, true);
        applySingleLineMode(this.singleLineMode, true);
        // Resends the listener id, which is 0 if no listener is set.
        this.setTapListener(tapListener);
        updateMargins(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom, true);
        applyBorderColor(borderColor, true);
        applyBorderType(borderType, true);
    }

    /**
     * Parses a tap event addressed to this label and returns the buffer position after the
     * consumed bytes. A class or instance mismatch returns dataStartPos unchanged. A wrong type
     * tag returns the position just past that tag.
     */
    @Override
    int filterResult(int wiId, int wigroupType, int commandId, ByteBuffer buf, int dataStartPos) { // SUPPRESS CHECKSTYLE
        int pos = dataStartPos;
        if (wigroupType != 3) {
            Log.e("CUP", "Dispatch failed. classId = 3, dispatch classId = " + wigroupType);
            return pos;
        }
        if (wiId != getId()) {
            Log.e("CUP", "Dispatch failed. instanceId = " + (int) getId() + ", dispatch classId = " + wiId);
            return pos;
        }
        // Only command 2 is handled; any other command consumes nothing.
        switch (commandId) {
        case 2: {   /* tap callback */
            // With no listener set, the event is not parsed, and the position stays at
            // dataStartPos.
            if (tapListener == null) {
                Log.e("CUP", "Invalid command. Dialog state listener is not set.");
                return pos;
            }

            // Each parameter is a one-byte type tag followed by its value. A tag of 3 precedes a
            // 4-byte int, so the position advances by 5.
            int paramType = CommandStream.readType(buf, pos); // p1
            if (paramType != 3) {
                Log.e("CUP", "Command interpreter error. " + wigroupType + ", " + commandId);
                return pos + 1;
            }
            int hashCode = CommandStream.readInt(buf, pos + 1); /* listener hash code */
            pos += 5;

            // A tag of 1 precedes a single byte, so the position advances by 2.
            paramType = CommandStream.readType(buf, pos); // p2
            if (paramType != 1) {
                Log.e("CUP", "Command interpreter error. " + wigroupType + ", " + commandId);
                return pos + 1;
            }
            byte arg1 = CommandStream.readByte(buf, pos + 1);
            pos += 2;

            // x and y are read only when the id matches the current listener and the byte is 1.
            // Otherwise parsing stops 7 bytes in, and the two float parameters are left unread.
            if (tapListener.hashCode() == hashCode && arg1 == 1) {
                // Each float has a tag of 5 plus 4 bytes. A full event spans 5 + 2 + 5 + 5 = 17
                // bytes.
                paramType = CommandStream.readType(buf, pos); // p3
                if (paramType != 5) {
                    Log.e("CUP", "Command interpreter error. " + wigroupType + ", " + commandId);
                    return pos + 1;
                }
                float x = CommandStream.readFloat(buf, pos + 1);
                pos += 5;

                paramType = CommandStream.readType(buf, pos); // p4
                if (paramType != 5) {
                    Log.e("CUP", "Command interpreter error. " + wigroupType + ", " + commandId);
                    return pos + 1;
                }
                float y = CommandStream.readFloat(buf, pos + 1);
                pos += 5;
                tapListener.onSingleTap(this, x, y);
            } else {
                Log.i("CUP", "ScupDialog : State Cancel Listener : Id isn't equal. " + tapListener.hashCode() + "/" + hashCode);
            }
        }   break;
        }
        return pos;
    }

    /**
     * Despite its name, this sets the icon position, which must be between ICON_POSITION_LEFT and
     * ICON_POSITION_BELOW (1 to 4).
     */
    private void updateHeight(int position, boolean fromSendState) {
        if (position < ICON_POSITION_LEFT || position > ICON_POSITION_BELOW) {
            throw new IllegalArgumentException("The position is invalid");
        }

        if (this.iconPosition != position || fromSendState) {
            this.iconPosition = position;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 17);
                out.writeInt(position, false);
                out.send();
            }
        }
    }

    /**
     * Despite its name, this sets the icon. The bitmap is registered on every call, and a command
     * is sent when the key differs or on replay.
     */
    private void updateBackgroundImage(Bitmap image, boolean fromSendState) {
        long imageKey = registerBitmap(image);
        if (fromSendState || imageKey != this.iconKey) {
            this.iconKey = imageKey;
            this.icon = image;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 18);
                out.writeBitmap(imageKey, image, false);
                out.send();
            }
        }
    }

    /**
     * For example, 0x30 (48) is accepted, while 0x35 and 0 throw.
     */
    private void updateWidth(int align, boolean fromSendState) {
        if (align < 16 || align > 240 || align % 16 != 0) {
            throw new IllegalArgumentException("The align is invalid");
        }

        if (this.alignment != align || fromSendState) {
            this.alignment = align;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 16);
                out.writeInt(align, false);
                out.send();
            }
        }
    }

    private void updateBackgroundColor(int labelColor, boolean fromSendState) {
        if (fromSendState || this.textColor != labelColor) {
            this.textColor = labelColor;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 23);
                out.writeInt(labelColor, false);
                out.send();
            }
        }
    }

    private void applyTextSize(float size, boolean fromSendState) {
        // Accepts any size above 0 up to and including 64. For example, 0.5 and 64 pass, while 0
        // and 64.1 throw.
        if (size <= 0 || size > 64.0f) { // SUPPRESS CHECKSTYLE
            throw new IllegalArgumentException("size should be 1 ~ 64 value.");
        }

        if (fromSendState || this.textSize != size) {
            this.textSize = size;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 24);
                out.writeFloat(size, false);
                out.send();
            }
        }
    }

    /**
     * Sends command 21 when the mode changes, or always on replay.
     */
    private void applySingleLineMode(boolean state, boolean fromSendState) {
        if (fromSendState || this.singleLineMode != state) {
            this.singleLineMode = state;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 21);
                out.writeByte((byte) (this.singleLineMode ? 1 : 0), false);
                out.send();
            }
        }
    }

    private void updateMargins(float left, float top, float right, float bottom, boolean fromSendState) { 
        // Zero padding is allowed; any negative side throws before state changes. All four values
        // are sent together in command 26.
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("padding value can not be negative");
        }

        if (fromSendState || this.paddingLeft != left || this.paddingTop != top
                || this.paddingRight != right || this.paddingBottom != bottom) {

            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 26);
                out.writeFloat(this.paddingLeft, true);
                out.writeFloat(this.paddingTop, true);
                out.writeFloat(this.paddingRight, true);
                out.writeFloat(this.paddingBottom, false);
                out.send();
            }
        }
    }

    /**
     * Sends command 27 when the color differs, or always on replay.
     */
    private void applyBorderColor(int borderColor, boolean fromSendState) {
        if (fromSendState || this.borderColor != borderColor) {
            this.borderColor = borderColor;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 3, 27);
                out.writeInt(borderColor, false);
                out.send();
            }
        }
    }

    private void applyBorderType(int borderType, boolean fromSendState) {
        // Out-of-range types throw before anything is stored or sent.
        if (borderType < BORDER_TYPE_NONE || borderType >= BORDER_TYPE_MAX) {
            throw new IllegalArgumentException("Not support style type - " + borderType);
        }

        // The field is assigned only on non-replay calls; during replay the value passed in is the
        // stored one anyway.
        if (!fromSendState && this.borderType != borderType) {
            this.borderType = borderType;
        }

        // Sent on every valid call, changed or not, with the type narrowed to one byte.
        CommandStream out = getStream();
        if (out != null) {
            out.beginCommand(getDialogId(), getId(), 3, 28);
            out.writeByte((byte) borderType, false);
            out.send();
        }
    }
}
