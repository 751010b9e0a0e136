package com.samsung.android.sdk.cup;

/**
 * Text clock widget holding a text color and a 24-hour flag. Its defaults are white and 12-hour
 * mode, and sendState sends both again.
 */
public class ScupTextClock extends ScupWidgetBase {

    private boolean hour24ModeEnabled = false;

    private int textColor = 0xFFFFFFFF;

    public ScupTextClock(ScupDialog dialog) {
        super(dialog, 15);
    }

    /** {@inheritDoc} */
    @Override
    int getClassId2() {
        return 15;
    }

    /** {@inheritDoc} */
    @Override
    void sendState() {
        super.sendState();
        // The color is resent before the 24-hour mode.
        updateWidth(textColor, true);
        apply24HourMode(hour24ModeEnabled, true);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Gets the color of text
     * 
     * @return The color of text
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Option to get use of 24 hours mode.
     * 
     * @return Returns whether the 24-hour mode is enabled.
     */
    public boolean is24HourModeEnabled() {
        return hour24ModeEnabled;
    }

    /**
     * Can select 24 hour mode.
     * 
     * @param enabled Indicates whether to use 24-hour mode.
     */
    public void set24HourModeEnabled(boolean enabled) {
        apply24HourMode(enabled, false);
    }

    /**
     * Sets the color of text
     * 
     * @param color The color of text
     */
    public void setTextColor(int color) {
        updateWidth(color, false);
    }

    /**
     * Sets the text color. A public call with an unchanged color sends nothing, and an internal
     * replay always sends.
     */
    private void updateWidth(int color, boolean internalFlag) {
        if (!internalFlag && textColor == color) {
            return;
        }
        textColor = color;
        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 15, 17);
            stream.writeInt(color, false);
            stream.flush();
        }
    }

    /**
     * Same rule as for the color: only an internal replay sends an unchanged value.
     */
    private void apply24HourMode(boolean enabled, boolean internalFlag) {
        if (!internalFlag && hour24ModeEnabled == enabled) {
            return;
        }
        hour24ModeEnabled = enabled;

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 15, 16);
            stream.writeByte((byte) (enabled ? 1 : 0), false);
            stream.flush();
        }
    }
}
