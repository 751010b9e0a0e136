/*
 * Keeps a slider's range, step, current value, visual state and images locally, and mirrors each
 * to a remote widget under class code 10 through CommandWriter messages. Setters hand off to
 * private apply methods. These validate against the other range fields, store the value, and send
 * it when a writer is available. sendState replays everything with ignoreSame true, with max and
 * min before current and step last. Range and step changes clamp or re-snap currentValue.
 * filterResult reads value updates from the remote side and calls the change listener when its
 * hashCode matches the event id.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

public class ScupSlider extends ScupWidgetBase {
    private static final String TAG = "ScupSlider";

    public interface ChangeListener {
        /**
         * This is a listener for the Scup Slider change event.
         *
         * @param value
         */
        void onChanged(ScupSlider slider, int value);
    }

    private ChangeListener changeListener;

    private int maxValue = 100;

    private int minValue = 0;

    private int step = 1;

    private int currentValue = 0;

    /**
     * The constructor's setVisualState(0) equals this default, and ignoreSame is false, so that
     * call stores and sends nothing.
     */
    private int visualState = 0;

    /**
     * Key of the registered thumb bitmap; it stays 0 until a thumb is stored and is compared to
     * detect a change.
     */
    private long thumbImageKey = 0L;

    private Bitmap thumbImage = null;

    private float paddingLeft = 0.0f;

    private float paddingTop = 0.0f;

    private float paddingRight = 0.0f;

    private float paddingBottom = 0.0f;

    /**
     * Image arrays have three slots each, and the apply methods require the middle slot (index 1)
     * to be non-null.
     */
    private final long backgroundImageKeys[] = new long[3];

    private final Bitmap backgroundImages[] = new Bitmap[3];

    private final long progressImageKeys[] = new long[3];

    private final Bitmap progressImages[] = new Bitmap[3];

    /**
     * @param dialog
     */
    public ScupSlider(ScupDialog dialog) {
        super(dialog, 10);

        setVisualState(0);
    }

    @Override
    int getClassId2() {
        return 10;
    }

    @Override
    public void destroy() {
        // release bitmaps
        for (int i = 0; i < backgroundImageKeys.length; i++) {
            // All four image arrays have length 3, so this one loop clears both bitmap arrays.
            backgroundImages[i] = null;
            progressImages[i] = null;
        }

        super.destroy();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getStep() {
        return step;
    }

    /**
     * @param backgroundImage
     */
    public void setBackgroundImage(Bitmap[] backgroundImage) {
        applyBackgroundImages(backgroundImage, false);
    }

    public void setBackgroundImage(int[] imgResIds) {
        // Exactly three resource ids are required before any bitmap is loaded.
        if (imgResIds == null || imgResIds.length != 3) {
            throw new IllegalArgumentException("Invalid Parameter");
        }
        Bitmap[] backgroundImage = new Bitmap[3];
        for (int i = 0; i < imgResIds.length; i++) {
            backgroundImage[i] = loadBitmap(imgResIds[i]);
        }
        setBackgroundImage(backgroundImage);
    }

    /**
     * Sets the change listener for Slider
     *
     * @param changeListener Listener to implement callback
     */
    public void setChangeListener(ChangeListener changeListener) {
        // The id sent is the listener's hashCode, or 0 when cleared; filterResult matches events
        // against this hashCode.
        this.changeListener = changeListener;

        CommandWriter stream = getStream();
        if (null != stream) {
            stream.writeHeader(getDialogId(), getId(), 10, 24);
            stream.writeInt((changeListener != null) ? changeListener.hashCode() : 0, false);
            stream.send();
        }
    }

    /**
     * Set the current value for Slider
     *
     * @param value Value of current position of the slider
     */
    public void setCurrentValue(int value) {
        applyCurrentValue(value, false);
    }

    /**
     * Set maximum value of the Slider
     *
     * @param value Maximum value
     */
    public void setMaxValue(int value) {
        applyMaxValue(value, false);
    }

    /**
     * Set minimum value of the Slider
     *
     * @param value Minimum value
     */
    public void setMinValue(int value) {
        applyMinValue(value, false);
    }

    /**
     * @param progress
     */
    public void setProgressImage(Bitmap[] progress) {
        applyProgressImages(progress, false);
    }

    public void setProgressImage(int[] imgResIds) {
        if (imgResIds == null || imgResIds.length != 3) {
            throw new IllegalArgumentException("Invalid Parameter");
        }
        Bitmap[] progress = new Bitmap[3];
        for (int i = 0; i < imgResIds.length; i++) {
            progress[i] = loadBitmap(imgResIds[i]);
        }
        setProgressImage(progress);
    }

    /**
     * Sets the offset for Slider change
     *
     * @param value Step size of the slider
     */
    public void setStep(int value) {
        applyStep(value, false);
    }

    /**
     * @param thumb
     */
    public void setThumbImage(Bitmap thumb) {
        applyThumbImage(thumb, false);
    }

    public void setThumbImage(int imgResId) {
        setThumbImage(loadBitmap(imgResId));
    }

    /**
     * Set maximum value of the Slider
     *
     * @param value Maximum value
     */
    private void applyMaxValue(int value, boolean ignoreSame) {
        // The max must exceed the min by at least one step; for example, with min 0 and step 10, a
        // max of 5 throws and 10 is accepted.
        if (value <= minValue) {
            throw new IllegalArgumentException("Maxium value has to greater than minValue");
        }
        if (value - minValue < step) {
            throw new IllegalArgumentException(
                    "the minumum value to maximum value is smaller than step");
        }
        if (ignoreSame || this.maxValue != value) {
            this.maxValue = value;
            // reset
            if (this.maxValue < currentValue) {
                // Lowering the max below the current value clamps the value; for example, current
                // 80 with a new max of 50 gives 50. Only the new max is sent here.
                this.currentValue = this.maxValue;
            }
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 10, 16);
                stream.writeInt(value, false);
                stream.send();
            }
        }
    }

    /**
     * Set minimum value of the Slider
     *
     * @param value Minimum value
     */
    private void applyMinValue(int value, boolean ignoreSame) {
        // The min must sit below the max by at least one step.
        if (value >= maxValue) {
            throw new IllegalArgumentException("Minimum value has to less than maxium value");
        }
        if (maxValue - value < step) {
            throw new IllegalArgumentException(
                    "the minumum value to maximum value is smaller than step");
        }
        if (ignoreSame || this.minValue != value) {
            this.minValue = value;
            // Raising the min above the current value pulls the value up to the new min.
            if (minValue > currentValue) {
                this.currentValue = this.minValue;
            }

            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 10, 17);
                stream.writeInt(value, false);
                stream.send();
            }
        }
    }

    private void applyStep(int value, boolean ignoreSame) {
        // The step must be between 1 and max minus min inclusive.
        if (value <= 0 || value > maxValue - minValue) {
            throw new IllegalArgumentException(" The slider step is not invalid." + "(" + value
                    + ").");
        }
        if (ignoreSame || this.step != value) {
            this.step = value;

            // reset value
            int tempValue = currentValue - minValue;
            // Snaps the current value to the nearest step from the min, rounding half up; for
            // example, with min 0, current 37 and step 10, rest is 3 and the remainder 7 is at
            // least 5, giving 40.
            int rest = tempValue / value;
            float restValue = tempValue % value;
            if (restValue >= value / 2f) {
                rest++;
            }

            currentValue = rest * value + minValue;
            // Rounding up can overshoot; for example, with min 0, max 95, step 10 and current 95,
            // the value snaps to 100, which is clamped back to 95.
            if (currentValue > maxValue) {
                currentValue = maxValue;
            }

            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 10, 18);
                stream.writeInt(value, false);
                stream.send();
            }
        }
    }

    /**
     * Set the current value for Slider
     *
     * @param value Value of current position of the slider
     */
    private void applyCurrentValue(int value, boolean ignoreSame) {
        // Out-of-range values throw before any snapping or storing.
        if (value < minValue || value > maxValue) {
            throw new IllegalArgumentException("value is invalid.");
        }
        // Snapping happens only on a normal set with a different value; for example, with min 0,
        // step 5 and value 12, the remainder 2 is below 2.5, giving 10. With ignoreSame true, the
        // stored current value is used unchanged.
        if (!ignoreSame && this.currentValue != value) {
            int tempValue = value - minValue;
            int rest = tempValue / step;
            float restValue = tempValue % step;
            if (restValue >= step / 2f) {
                rest++;
            }

            currentValue = rest * step + minValue;
            if (currentValue > maxValue) {
                currentValue = maxValue;
            }
        }

        // Sends currentValue every time, including when the value equaled the stored one.
        CommandWriter stream = getStream();
        if (null != stream) {
            stream.writeHeader(getDialogId(), getId(), 10, 19);
            stream.writeInt(currentValue, false);
            stream.send();
        }
    }

    /**
     * Set the currentState of the Slider
     *
     * @param state State of the widget
     */
    private void setVisualState(int state) {
        applyVisualState(state, false);
    }

    /**
     * max and min are sent before current so the remote side has the range before the value.
     * step goes last.
     */
    @Override
    void sendState() {
        super.sendState();
        // The listener id goes out first, then the range, so the value that follows lies inside a
        // range already sent.
        setChangeListener(changeListener);
        // Replaying revalidates against the stored min and step, so an inconsistent stored range
        // would throw here.
        applyMaxValue(maxValue, true);
        applyMinValue(minValue, true);
        applyCurrentValue(currentValue, true);

        // The arrays are allocated at construction, so this test reduces to whether a set with a
        // non-null middle image has been stored. Replaying the all-null defaults would make
        // applyBackgroundImages throw.
        if (backgroundImages != null && backgroundImages[1] != null) {
            applyBackgroundImages(backgroundImages, true);
        }

        if (progressImages != null && progressImages[1] != null) {
            applyProgressImages(progressImages, true);
        }
        // A missing thumb is skipped silently here, because ignoreSame is true.
        applyThumbImage(thumbImage, true);

        applyVisualState(visualState, true);
        applyStep(step, true);
    }

    private void applyThumbImage(Bitmap thumb, boolean ignoreSame) {
        // A null thumb throws from the public setter but returns quietly during replay.
        if (thumb == null) {
            if (!ignoreSame) {
                throw new IllegalArgumentException("Invalid Parameter");
            } else {
                return;
            }
        }

        // The registerBitmap key, cast to int, is what detects a change; the same key on a normal
        // set means nothing is sent.
        int newImageKey = (int) registerBitmap(thumb);
        if (!ignoreSame && newImageKey == this.thumbImageKey) {
            return;
        }
        thumbImageKey = newImageKey;
        this.thumbImage = thumb;

        CommandWriter stream = getStream();
        if (null != stream) {
            stream.writeHeader(getDialogId(), getId(), 10, 23);
            stream.writeBitmap(thumbImageKey, thumb, false);
            stream.send();
        }
    }

    private void applyProgressImages(Bitmap[] backgroundImage, boolean ignoreSame) {
        // Requires exactly three entries with a non-null middle one; the outer entries may be
        // null.
        if (backgroundImage == null || backgroundImage.length != 3) {
            throw new IllegalArgumentException("Invalid Parameter");
        } else if (backgroundImage[1] == null) {
            throw new IllegalArgumentException("The middle image can not be null");
        } else if (ignoreSame && backgroundImage[0] == null && backgroundImage[1] == null
                && backgroundImage[2] == null) {
            return;
        }

        int[] widgetIds = new int[3];
        boolean needSend = false;
        // Registers all three bitmaps and flags a send when any key differs from the stored keys.
        for (int i = 0; i < backgroundImage.length; i++) {
            widgetIds[i] = (int) registerBitmap(backgroundImage[i]);
            if (progressImageKeys[i] != widgetIds[i]) {
                needSend = true;
            }
        }

        // Stores keys and bitmaps only when something changed or the call is forced by replay.
        if (needSend || ignoreSame) {
            for (int i = 0; i < backgroundImage.length; i++) {
                this.progressImageKeys[i] = widgetIds[i];
                this.progressImages[i] = backgroundImage[i];
            }

            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 10, 22);
                stream.writeBitmaps(widgetIds, backgroundImage, false);
                stream.send();
            }
        }
    }

    private void applyVisualState(int state, boolean ignoreSame) {
        // The state is sent as a single byte, so only its low 8 bits reach the remote side.
        if (ignoreSame || visualState != state) {
            this.visualState = state;

            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 10, 20);
                stream.writeByte((byte) state, false);
                stream.send();
            }
        }
    }

    private void applyBackgroundImages(Bitmap[] backgroundImage, boolean ignoreSame) {
        // Requires exactly three entries with a non-null middle one; the outer entries may be
        // null.
        if (backgroundImage == null || backgroundImage.length != 3) {
            throw new IllegalArgumentException("Invalid Parameter");
        } else if (backgroundImage[1] == null) {
            throw new IllegalArgumentException("The middle image can not be null");
        } else if (ignoreSame && backgroundImage[0] == null && backgroundImage[1] == null
                && backgroundImage[2] == null) {
            return;
        }

        int[] widgetIds = new int[3];
        boolean needSend = false;
        for (int i = 0; i < backgroundImage.length; i++) {
            widgetIds[i] = (int) registerBitmap(backgroundImage[i]);
            if (backgroundImageKeys[i] != widgetIds[i]) {
                needSend = true;
            }
        }

        // Stores keys and bitmaps and sends them only on a change or a forced replay.
        if (needSend || ignoreSame) {
            for (int i = 0; i < backgroundImage.length; i++) {
                this.backgroundImageKeys[i] = widgetIds[i];
                this.backgroundImages[i] = backgroundImage[i];
            }
            CommandWriter stream = getStream();
            if (null != stream) {
                stream.writeHeader(getDialogId(), getId(), 10, 21);
                stream.writeBitmaps(widgetIds, backgroundImage, false);
                stream.send();
            }
        }
    }
    // -------- Callback functions ------------------

    @Override
    int filterResult(int widgetId, int classId, int methodId, ByteBuffer stream, int index) {
        // A mismatched class or instance returns the index unchanged, so no bytes are consumed.
        if (classId != 10) {
            Log.e(TAG, "Dispatch failed. classId = 10, dispatch classId = " + classId);
            return index;
        }
        if (widgetId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + (int) getId() + ", dispatch classId = "
                    + widgetId);
            return index;
        }
        switch (methodId) {
            // Method 3 carries tag 3 and a 4-byte int, stored directly as currentValue without
            // calling the listener.
            case 3: {
                if (CommandWriter.readTag(stream, index++) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return index;
                }
                this.currentValue = CommandWriter.readInt(stream, index);
                index += 4;
            }
                break;
            case 2:
                // Method 2 layout: tag 3 and a 4-byte listener id, tag 1 and a callback byte, then
                // a tag that is skipped unchecked, then the 4-byte value.
                if (CommandWriter.readTag(stream, index++) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return index;
                }

                // first is id
                int id = CommandWriter.readInt(stream, index);
                index += 4;

                // second is callbackId
                if (CommandWriter.readTag(stream, index++) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return index;
                }
                byte callbackId = CommandWriter.readByte(stream, index);
                // skip the callback id and the value's type tag
                index += 2;

                // The value is read only for a matching listener with callback 0. Otherwise it is
                // left unread; for example, starting at 20, a mismatch returns 28, while a match
                // returns 32.
                if (changeListener != null && changeListener.hashCode() == id) {
                    if (callbackId == 0) {
                        int progress = CommandWriter.readInt(stream, index);
                        index += 4;
                        currentValue = progress;
                        changeListener.onChanged(this, progress);
                        break;
                    }
                    // A matching listener with a nonzero callback id is only logged; currentValue
                    // keeps its old value.
                    Log.i(TAG, "Slider value chaned listener : invalid callback id."
                            + callbackId + "/");
                }
                break;
            default:
                break;
        }
        return index;
    }
}
