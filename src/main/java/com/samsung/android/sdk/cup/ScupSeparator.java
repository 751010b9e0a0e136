/*
 * Mirrors a separator line's color and thickness to a remote widget with class code 13. Each
 * setter validates the value, skips unchanged values, stores it, and sends it when getStream
 * returns a writer. sendState resends both values with ignoreSame forced.
 */
package com.samsung.android.sdk.cup;

/**
 * A separator displays a line between elements
 */
public class ScupSeparator extends ScupWidgetBase {
    @Override
    int getClassId2() {
        return 13;
    }

    /**
     * Starts at 0, the lower end of the range applyLineThickness accepts.
     */
    private float lineThickness = 0.0f;

    /**
     * Defaults to opaque white as an ARGB color int.
     */
    private int lineColor = 0xFFFFFFFF;

    /**
     * @param dialog
     */
    public ScupSeparator(ScupDialog dialog) {
        super(dialog, 13);
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineThickness() {
        return lineThickness;
    }

    @Override
    void sendState() {
        super.sendState();
        // Color is replayed before thickness; both are forced out even if unchanged.
        applyLineColor(lineColor, true);
        applyLineThickness(lineThickness, true);
    }

    /**
     * Sets the color of the separator line
     * 
     * @param color Color of the lineview color
     */
    public void setLineColor(int color) {
        applyLineColor(color, false);
    }

    private void applyLineColor(int color, boolean ignoreSame) {
        if (this.lineColor != color || ignoreSame) {
            this.lineColor = color;
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 13, 17);
                stream.writeInt(color, false);
                stream.send();
            }
        }
    }

    /**
     * Sets the line view width
     * 
     * @param thickness Point Ranges from [0, 5]
     */
    public void setLineThickness(float thickness) {
        applyLineThickness(thickness, false);
    }

    private void applyLineThickness(float thickness, boolean ignoreSame) {
        // Both bounds are inclusive, so 0.0 and 5.0 pass, while 5.1 throws before anything is
        // stored.
        if (thickness < 0.0f || thickness > 5.0f) {
            throw new IllegalArgumentException("thickness should be 0 ~ 5 Point.");
        }
        // ignoreSame forces a resend of the stored thickness during sendState.
        if (this.lineThickness != thickness || ignoreSame) {
            this.lineThickness = thickness;
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 13, 16);
                stream.writeFloat(thickness, false);
                stream.send();
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
