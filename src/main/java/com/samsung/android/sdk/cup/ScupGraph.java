package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Graph widget that keeps its state locally and sends each change as a command on the widget's
 * CommandStream. Class id 11 is used in the constructor, in getClassId2 and in every beginCommand.
 * The Y range follows the data until setYAxisRange fixes it.
 */
public class ScupGraph extends ScupWidgetBase {
    public static final int GRAPH_STYLE_MAX = 2;

    /**
     * The style of the graph is a line
     */
    public static final int STYLE_LINE = 0;

    /**
     * The style of the graph is a grouped bar
     */
    public static final int STYLE_BAR = 1;

    private int style;
    /**
     * Set to true only by setYAxisRange and never cleared in this class. While it is false,
     * insertData and updateData move yAxisMinRange and yAxisMaxRange to follow the data.
     */
    private boolean yRangeFixed;
    private int yAxisMinRange;
    private int yAxisMaxRange;
    /**
     * dataMin and dataMax are meaningful only while dataItems is non-empty. The first inserted
     * item overwrites both, and setYAxisRange checks them only when items exist.
     */
    private int dataMin;
    private int dataMax;
    private int yAxisStep;
    private boolean yAxisVisible;
    private int axisBaselineColor;
    private int axisTextColor;
    private Bitmap pointImage;
    /**
     * Key returned by registerBitmap. Changes are detected by comparing this key, not the Bitmap
     * itself.
     */
    private long pointImageKey;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;

    /**
     * Keyed by the caller's index, not by position, so keys need not be contiguous. SparseArray
     * iterates in ascending key order, so sendState replays items sorted by index.
     */
    private final SparseArray<DataItem> dataItems;

    private static class DataItem {
        int value;
        int color;
        String xAxisText;
        String valueText;

        public DataItem() {
            value = 0;
            color = 0xffffffff;
            xAxisText = null;
            valueText = null;
        }
    }

    /**
     * 11 must match getClassId2 and the class id passed to beginCommand.
     */
    public ScupGraph(ScupDialog dialog) {
        super(dialog, 11);

        this.style = STYLE_LINE;
        this.yRangeFixed = false;
        this.yAxisMinRange = 0;
        this.yAxisMaxRange = 0;
        this.dataMin = 0;
        this.dataMax = 0;
        this.yAxisStep = 0;
        this.yAxisVisible = true;
        this.axisBaselineColor = 0xffffffff;
        this.axisTextColor = 0xffffffff;
        this.pointImage = null;
        this.pointImageKey = 0;
        this.paddingLeft = 3.0f;
        this.paddingTop = 3.0f;
        this.paddingRight = 3.0f;
        this.paddingBottom = 3.0f;

        this.dataItems = new SparseArray<DataItem>();
    }

    @Override
    public void destroy() {
        this.pointImage = null;
        super.destroy();
    }

    /**
     * Returns the color of an axis baseline.
     *
     * @return The color of an axis baseline.
     * @see #setAxisColor(int, int)
     *
     * @hide
     */
    public int getAxisBaselineColor() {
        return this.axisBaselineColor;
    }

    /**
     * Returns the color of the text in the legend.
     *
     * @return The color of the text in the legend.
     * @see #setAxisColor(int, int)
     *
     * @hide
     */
    public int getAxisTextColor() {
        return this.axisTextColor;
    }

    /**
     * Returns the color of a data item at the index.
     *
     * @param index The index of the data item.
     * @return The color of the data item.
     * @see #setData(int, int, int, String, String)
     *
     * @hide
     */
    public int getDataColor(int index) {
        // An index that was never added throws IllegalArgumentException rather than returning a
        // default. The other data getters behave the same way.
        DataItem item = this.dataItems.get(index);
        if (item == null)
            throw new IllegalArgumentException("Invalid item id");

        return item.color;
    }

    /**
     * Returns the value of a data item at the index.
     *
     * @param index The index of the data item.
     * @return The value of the data item.
     * @see #setData(int, int, int, String, String)
     *
     * @hide
     */
    public int getDataValue(int index) {
        DataItem item = this.dataItems.get(index);
        if (item == null)
            throw new IllegalArgumentException("Invalid item id");

        return item.value;
    }

    /**
     * Returns the value text of a data item at the index.
     *
     * @param index The index of the data item.
     * @return The value text of the data item.
     * @see #setData(int, int, int, String, String)
     *
     * @hide
     */
    public String getDataValueText(int index) {
        DataItem item = this.dataItems.get(index);
        if (item == null)
            throw new IllegalArgumentException("Invalid item id");

        return item.valueText;
    }

    /**
     * Returns the text of the x-axis of a data item at the index.
     *
     * @param index The index of the data item.
     * @return The text of the x-axis of the data item.
     * @see #setData(int, int, int, String, String)
     *
     * @hide
     */
    public String getDataXAxisText(int index) {
        DataItem item = this.dataItems.get(index);
        if (item == null)
            throw new IllegalArgumentException("Invalid item id");

        return item.xAxisText;
    }

    /**
     * Returns the current style of a graph. The default value is
     * STYLE_LINE.
     *
     * @return The current style of a graph.
     *   - {@link #STYLE_LINE}: Line style
     *   - {@link #STYLE_BAR}: Bar style
     * @see #setStyle(int)
     *
     * @hide
     */
    public int getStyle() {
        return this.style;
    }

    /**
     * Returns the maximum limit of a Y-axis. The default value is 0.
     *
     * @return The maximum limit of a Y-axis.
     * @see #setYAxisRange(int, int, int)
     *
     * @hide
     */
    public int getYAxisMaxRange() {
        return this.yAxisMaxRange;
    }

    /**
     * Returns the minimum limit of a Y-axis. The default value is 0.
     *
     * @return The minimum limit of a Y-axis.
     * @see #setYAxisRange(int, int, int)
     *
     * @hide
     */
    public int getYAxisMinRange() {
        return this.yAxisMinRange;
    }

    /**
     * Returns the step size of a Y-axis. The default value is 0.
     *
     * @return The step size of a Y-axis.
     * @see #setYAxisRange(int, int, int)
     *
     * @hide
     */
    public int getYAxisStep() {
        return this.yAxisStep;
    }

    /**
     * Hides a Y-axis.
     *
     * @see #showYAxis()
     *
     * @hide
     */
    public void hideYAxis() {
        // Sends command 19 only when visibility actually changes: byte 0 hides, and showYAxis
        // sends 1. Without a stream, only the local flag changes.
        if (this.yAxisVisible) {
            this.yAxisVisible = false;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 11, 19);
                out.writeByte((byte) 0x00, false);
                out.send();
            }
        }
    }

    /**
     * Sets the color of an axis baseline and the text color in the legend.
     *
     * @param baselineColor The color of an axis baseline.
     * @param textColor The color of the text in the legend.
     * @see #getAxisBaselineColor()
     * @see #getAxisTextColor()
     *
     * @hide
     */
    public void setAxisColor(int baselineColor, int textColor) {
        applyAxisColor(baselineColor, textColor, false);
    }

    /**
     * Adds a data item to the graph. The index must not exist in the
     * current graph yet.
     *
     * @param index The index of the data item.
     * @param value The value of the data item.
     * @param color The color of the data item.
     * @param xAxisText The text of the x-axis of the data item.
     * @param valueText The value text to be displayed of the data item.
     *
     * @hide
     */
    public void addData(int index, int value, int color, String xAxisText, String valueText) {
        // Throws if the index already exists; use setData to change an item.
        insertData(index, value, color, xAxisText, valueText, false);
    }

    /**
     * Sets the data value of an existing data item of the graph.
     *
     * @param index The index of the data item.
     * @param value The value of the data item.
     * @param color The color of the data item.
     * @param xAxisText The text of the x-axis of the data item.
     * @param valueText The value text to be displayed of the data item.
     *
     * @hide
     */
    public void setData(int index, int value, int color, String xAxisText, String valueText) {
        // Throws if the index does not exist. A call that changes nothing sends no command.
        updateData(index, value, color, xAxisText, valueText, false);
    }

    /**
     * Sets the style of the graph.
     *
     * @param style The graph style
     *   - {@link #STYLE_LINE}: The style of the graph is a line.
     *   - {@link #STYLE_BAR}: The style of the graph is grouped bars.
     *
     * @hide
     */
    public void setStyle(int style) {
        updateWidth(style, false);
    }

    /**
     * Sets the range of a Y-axis. If data items exist, the new range
     * has to include the range of their values. The step size has to be
     * greater than 0.
     * <br><br>
     * Until the range is set, it follows the data values. Once it is set,
     * adding or setting a data value outside of it throws
     * IllegalArgumentException.
     *
     * @param min The minimum limit of the Y-axis.
     * @param max The maximum limit of the Y-axis.
     * @param step The step size of the Y-axis.
     * @see #getYAxisMaxRange()
     * @see #getYAxisMinRange()
     * @see #getYAxisStep()
     *
     * @hide
     */
    public void setYAxisRange(int min, int max, int step) {
        // The range must be non-empty, and with data present it must contain [dataMin, dataMax].
        // For example, with data 5..40, (0, 50, 10) is accepted but (10, 50, 10) throws.
        if (min >= max) {
            throw new IllegalArgumentException("Minimum value can not be greater than or equal to maximum value");
        }

        if (this.dataItems.size() != 0 && (min > this.dataMin || max < this.dataMax)) {
            throw new IllegalArgumentException("New minimum or maximum value can not be in the pre-exist data range");
        }

        // Step must be positive. For example, with min 0 and max 10, a step of 20 also throws.
        if (step <= 0 || (step > max && -(step) < min)) {
            throw new IllegalArgumentException("Step size has to greater than 0, and less than Y axis absolute range value.");
        }

        // yAxisStep starts at 0 and step must be positive, so the first valid call always fixes
        // the range. A later call with identical values sends nothing.
        if (this.yAxisMinRange != min || this.yAxisMaxRange != max
                || this.yAxisStep != step) {

            this.yRangeFixed = true;
            this.yAxisMinRange = min;
            this.yAxisMaxRange = max;
            this.yAxisStep = step;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 11, 20);
                // Every argument except the last is written with true, the same pattern as the
                // other commands.
                out.writeInt(min, true);
                out.writeInt(max, true);
                out.writeInt(step, false);
                out.send();
            }
        }
    }

    /**
     * Shows a Y-axis. The default value is {@code true}.
     *
     * @see #hideYAxis()
     *
     * @hide
     */
    public void showYAxis() {
        if (!this.yAxisVisible) {
            this.yAxisVisible = true;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 11, 19);
                out.writeByte((byte) 0x01, false);
                out.send();
            }
        }
    }

    /**
     * Despite its name, this sets the graph style, and only STYLE_LINE and STYLE_BAR are accepted.
     * fromSendState forces a resend even when the style is unchanged.
     */
    private void updateWidth(int style, boolean fromSendState) {
        if (style != STYLE_LINE && style != STYLE_BAR) {
            throw new IllegalArgumentException("style is invalid.");
        }

        if (fromSendState || this.style != style) {
            this.style = style;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 11, 16);
                out.writeInt(style, false);
                out.send();
            }
        }
    }

    /**
     * Sends both colors in one command 17 if either differs, or always on replay.
     */
    private void applyAxisColor(int baselineColor, int textColor,
            boolean fromSendState) {
        if (fromSendState || this.axisBaselineColor != baselineColor
                || this.axisTextColor != textColor) {

            this.axisBaselineColor = baselineColor;
            this.axisTextColor = textColor;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 11, 17);
                out.writeInt(baselineColor, true);
                out.writeInt(textColor, false);
                out.send();
            }
        }
    }

    private void updateData(int index, int value, int color, String xAxisText,
            String valueText, boolean fromSendState) {
        // Updates an existing item. When the range is fixed, a value outside it throws before any
        // state changes.
        DataItem item = this.dataItems.get(index);
        if (item == null)
            throw new IllegalArgumentException("Invalid item id");

        if (this.yRangeFixed && (this.yAxisMinRange > value
                || this.yAxisMaxRange < value)) {
            throw new IllegalArgumentException("value is out of Y range");
        }

        // A null text is compared as "" because stored texts are never null after insert or
        // update. So passing null over a stored "" with the same value and color sends nothing.
        if (fromSendState || value != item.value || color != item.color
                || !(xAxisText == null ? "" : xAxisText).equals(item.xAxisText)
                || !(valueText == null ? "" : valueText).equals(item.valueText)) {

            if (this.dataMin > value) {
                // Update dataMin
                this.dataMin = value;
            } else if (this.dataMax < value) {
                // Update dataMax
                this.dataMax = value;
            }

            if (!this.yRangeFixed && this.yAxisMinRange > value) {
                this.yAxisMinRange = value;
            } else if (!this.yRangeFixed && this.yAxisMaxRange < value) {
                this.yAxisMaxRange = value;
            }

            // If the old value was the minimum, the minimum may now be stale. It is seeded with
            // the opposite bound and rescanned after the new value is written. For example, with
            // values 2, 5, 9, changing the 2 to 7 seeds 9 and the scan finds 5. An unfixed
            // yAxisMinRange then shrinks to 5.
            if (this.dataMin == item.value) {
                // If the min bound value changes, dataMin value find.
                this.dataMin = this.dataMax;
                item.value = value;

                for (int i = 0; i < this.dataItems.size(); i++) {
                    if (this.dataMin > this.dataItems.valueAt(i).value)
                        this.dataMin = this.dataItems.valueAt(i).value;
                }

                if (!this.yRangeFixed) {
                    this.yAxisMinRange = this.dataMin;
                }
            } else if (this.dataMax == item.value) {
                // If the max bound value changes, dataMax value find.
                this.dataMax = this.dataMin;
                item.value = value;

                for (int i = 0; i < this.dataItems.size(); i++) {
                    if (this.dataMax < this.dataItems.valueAt(i).value)
                        this.dataMax = this.dataItems.valueAt(i).value;
                }

                if (!this.yRangeFixed) {
                    this.yAxisMaxRange = this.dataMax;
                }
            }

            item.value = value;
            item.color = color;
            if (xAxisText == null)
                item.xAxisText = "";
            else
                item.xAxisText = xAxisText;

            if (valueText == null)
                item.valueText = "";
            else
                item.valueText = valueText;

            // Command 23 carries the same payload as insert's command 22: index, value, color,
            // x-axis text and value text.
            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 11, 23);
                out.writeInt(index, true);
                out.writeInt(item.value, true);
                out.writeInt(item.color, true);
                out.writeString(item.xAxisText, true);
                out.writeString(item.valueText, true);
                out.send();
            }
        }
    }

    /**
     * Sets the image of a point instead of the default image.
     *
     * @param resId The resource ID of the image to be used at a
     *            data point of a line style graph instead of the default
     *            image.
     * @see #setPointImage(Bitmap)
     * @see #setStyle(int)
     *
     * @hide
     */
    public void setPointImage(int resId) {
        setPointImage(loadBitmap(resId));
    }

    /**
     * Sets the image of a point instead of the default image.
     *
     * @param image The image to be used at a data point of a
     *        line style graph instead of the default image.
     * @see #setPointImage(int)
     * @see #setStyle(int)
     *
     * @hide
     */
    public void setPointImage(Bitmap image) {
        updateBackgroundImage(image, false);
    }

    /**
     * Despite its name, this sets the point image. The bitmap is registered on every call, but a
     * command is sent only when the key differs or on replay.
     */
    private void updateBackgroundImage(Bitmap image, boolean fromSendState) {
        long imageKey = registerBitmap(image);
        if (fromSendState || this.pointImageKey != imageKey) {
            this.pointImageKey = imageKey;
            this.pointImage = image;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 11, 21);
                out.writeBitmap(imageKey, image, false);
                out.send();
            }
        }
    }

    /**
     * A duplicate index throws unless replaying from sendState. During replay the existing item is
     * reused and its own fields are written back and resent.
     */
    private void insertData(int index, int value, int color, String xAxisText,
            String valueText, boolean fromSendState) {
        DataItem item = this.dataItems.get(index);
        if (!fromSendState && item != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        if (this.yRangeFixed && (this.yAxisMinRange > value
                || this.yAxisMaxRange < value)) {
            throw new IllegalArgumentException("value is out of Y range");
        }

        if (fromSendState || item == null) {
            // The first item seeds the bounds from its own value. Otherwise the initial 0 would
            // remain as a bound: a first value of 50 would leave dataMin at 0. The range is seeded
            // too unless it is fixed.
            if (this.dataItems.size() == 0) {
                if (!this.yRangeFixed) {
                    this.yAxisMinRange = value;
                    this.yAxisMaxRange = value;
                }
    
                this.dataMin = value;
                this.dataMax = value;
            }

            if (this.dataMin > value) {
                // Update dataMin
                this.dataMin = value;
            } else if (this.dataMax < value) {
                // Update dataMax
                this.dataMax = value;
            }

            // An unfixed range only widens here; updateData is where it can shrink.
            if (!this.yRangeFixed && this.yAxisMinRange > value) {
                this.yAxisMinRange = value;
            } else if (!this.yRangeFixed && this.yAxisMaxRange < value) {
                this.yAxisMaxRange = value;
            }

            if (item == null) {
                item = new DataItem();
                this.dataItems.put(index, item);
            }

            item.value = value;
            item.color = color;
            if (xAxisText == null)
                item.xAxisText = "";
            else
                item.xAxisText = xAxisText;

            if (valueText == null)
                item.valueText = "";
            else
                item.valueText = valueText;

            CommandStream out = getStream();
            if (out != null) {
                out.beginCommand(getDialogId(), getId(), 11, 22);
                out.writeInt(index, true);
                out.writeInt(item.value, true);
                out.writeInt(item.color, true);
                out.writeString(item.xAxisText, true);
                out.writeString(item.valueText, true);
                out.send();
            }
        }
    }

    /**
     * Resends the base state, then every data item, then the Y-axis visibility, the Y range if it
     * is fixed, and the axis colors, style and point image.
     * All calls pass fromSendState true, so unchanged values are sent as well.
     */
    @Override
    void sendState() {
        super.sendState();
        
        for (int i = 0; i < this.dataItems.size(); i++) {
            DataItem item = this.dataItems.valueAt(i);
            int index = this.dataItems.keyAt(i);
            // Items whose stored value is null are skipped.
            if (item != null) {
                insertData(index, item.value, item.color,
                        item.xAxisText, item.valueText, true);
            }
        }

        CommandStream out = getStream();
        if (out != null) {
            out.beginCommand(getDialogId(), getId(), 11, 19);
            out.writeByte(this.yAxisVisible ? (byte) 0x01 : (byte) 0x00, false);
            out.send();

            if (this.yRangeFixed) {
                out.beginCommand(getDialogId(), getId(), 11, 20);
                out.writeInt(this.yAxisMinRange, true);
                out.writeInt(this.yAxisMaxRange, true);
                out.writeInt(this.yAxisStep, false);
                out.send();
            }
        }

        applyAxisColor(this.axisBaselineColor, this.axisTextColor, true);
        updateWidth(this.style, true);
        updateBackgroundImage(this.pointImage, true);
    }

    @Override
    int getClassId2() {
        return 11;
    }
}
