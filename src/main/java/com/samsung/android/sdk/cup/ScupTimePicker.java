/*
 * Holds a time of day (hour 0-23, minute 0-59 and a PM flag) for a remote time picker and sends it
 * as class 14 commands whenever it changes and the stream from getStream is non-null.
 * setCurrentTime validates and caches the values; sendState replays the time and then the change
 * listener. filterResult parses results coming back: a change result addressed to the registered
 * listener's hashCode updates hour and minute and calls onChanged, while method 3 updates them
 * without a callback.
 */
package com.samsung.android.sdk.cup;

import android.util.Log;

import java.nio.ByteBuffer;

public class ScupTimePicker extends ScupWidgetBase {
    private static final String TAG = "ScupTimePicker";

    /**
     * Interface for time change event.
     */
    public interface TimeChangeListener {
        public void onChanged(ScupTimePicker source, int hour, int minute);
    }

    /**
     * Its hashCode is the listener id matched in filterResult, and null is sent as 0.
     */
    private TimeChangeListener timeChangeListener = null;

    private int currentHour = 0;

    private int currentMinute = 0;

    /**
     * Set only through applyCurrentTime; incoming results in filterResult change hour and minute
     * but leave this flag as is.
     */
    private boolean pmFlag = false;

    /* Not used by this class. */
    private float unusedFloat1 = 0;
    private float unusedFloat2 = 0;
    private float unusedFloat3 = 0;
    private float unusedFloat4 = 0;

    /* -------------- Public method ---------------- */

    /**
     * Constructor for ScupTimePicker
     * 
     * @param dialog The parent dialog
     */
    public ScupTimePicker(ScupDialog dialog) {
        super(dialog, 14);
    }

    /** {@inheritDoc} */
    @Override
    int getClassId2() {
        return 14;
    }

    /** {@inheritDoc} */
    @Override
    void sendState() {
        super.sendState();
        // internalFlag true forces a resend even though the values match the cache.
        applyCurrentTime(this.currentHour, this.currentMinute, this.pmFlag, true);
        setTimeChangeListener(this.timeChangeListener);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Get current hour value. It should be range 0 to 23
     * 
     * @return Returns current hour value
     */
    public int getCurrentHour() {
        return currentHour;
    }

    /**
     * Get current minute value. It should be range 0 to 59
     * 
     * @return Returns current minute value
     */
    public int getCurrentMinute() {
        return currentMinute;
    }

    /**
     * Set current time
     * 
     * @param hour The hour value. It should be 0 to 23
     * @param minute The minute value. It should be 0 to 59
     * @param isPm The boolean value of PM. True for PM. False for AM
     */
    public void setCurrentTime(int hour, int minute, boolean isPm) {
        applyCurrentTime(hour, minute, isPm, false);
    }

    /**
     * Set Listener for value change.
     * 
     * @param listener The value change callback listener of TimePicker
     */
    public void setTimeChangeListener(TimeChangeListener listener) {
        // Stored even without a stream, so sendState can register it later.
        this.timeChangeListener = listener;

        CommandWriter stream = getStream();
        if (stream != null) {
            stream.writeHeader(getDialogId(), getId(), 14, 18);

            if (listener != null) {
                stream.writeInt(listener.hashCode(), false);
            } else {
                stream.writeInt(0, false);
            }
            stream.flush();
        }
    }

    /**
     * Out-of-range input calls the base destroy and then throws, before any field changes.
     * Otherwise the three values are sent as bytes only when one differs or internalFlag is set;
     * e.g. setCurrentTime(13, 5, true) sends 13, 5 and 1. Hours up to 23 pass whatever isPm is.
     */
    private void applyCurrentTime(int hour, int minute, boolean isPm, boolean internalFlag) {
        if ((hour < 0) || (hour >= 24) || (minute < 0) || (minute >= 60)) {
            super.destroy();
            throw new IllegalArgumentException(" The time data is invalid.");
        }

        if (internalFlag || (this.currentHour != hour) || (this.currentMinute != minute)
                || (this.pmFlag != isPm)) {
            this.currentHour = hour;
            this.currentMinute = minute;
            this.pmFlag = isPm;

            CommandWriter stream = getStream();
            if (stream != null) {
                stream.writeHeader(getDialogId(), getId(), 14, 17);
                stream.writeByte((byte) hour, true);
                stream.writeByte((byte) minute, true);
                stream.writeByte((byte) (isPm ? 1 : 0), false);
                stream.flush();
            }
        }
    }

    @Override
    int filterResult(int instanceId, int classId, int methodId, ByteBuffer dws, int offset) {
        if (classId != 14) {
            Log.e("CUIP", "Dispatch failed. classId = 14, dispatch classId = "
                    + classId);
            return offset;
        }

        if (instanceId != getId()) {
            Log.e("CUIP", "Dispatch failed. instanceId = " + (int) getId() + ", dispatch classId = " + instanceId);
            return offset;
        }

        switch (methodId) {
            case 2: {
                // skip the data type of the listener id
                offset += 1;
                // The type byte before the listener id is skipped without a check.
                int listenerId = CommandWriter.readInt(dws, offset);
                offset += 4;
                byte dataType = CommandWriter.readType(dws, offset);
                if (dataType != 1) {
                    Log.e("CUIP", "Command interpreter error. " + (classId) + ", " + (methodId));
                    return offset + 1;
                }

                offset += 1;
                byte result = CommandWriter.readByte(dws, offset);
                offset += 1;

                // Hour and minute are read only for the registered listener's id with result 0; in
                // other cases the returned offset stops just after the result byte.
                if (this.timeChangeListener != null && this.timeChangeListener.hashCode() == listenerId) {
                    if (result == 0) {
                        dataType = CommandWriter.readType(dws, offset);
                        if (dataType != 1) {
                            Log.e(TAG, "Command interpreter error. " + (classId) + ", " + (methodId));
                            return offset + 1;
                        }

                        offset += 1;
                        // readByte gives a signed byte, stored directly into the int field.
                        this.currentHour = CommandWriter.readByte(dws, offset);
                        offset += 1;

                        dataType = CommandWriter.readType(dws, offset);
                        if (dataType != 1) {
                            Log.e(TAG, "Command interpreter error. " + (classId) + ", " + (methodId));
                            return offset + 1;
                        }

                        offset += 1;
                        this.currentMinute = CommandWriter.readByte(dws, offset);
                        offset += 1;

                        // The cached fields are set before the callback, so getCurrentHour called
                        // inside onChanged already returns the new hour.
                        timeChangeListener.onChanged(this, currentHour, (byte) currentMinute);
                    } else {
                        Log.w("CUIP", "Cannot found the listener type");
                    }
                } else {
                    Log.w("CUIP", "Cannot found the listener id");
                }

                return offset;
            }
            // Same type/hour/type/minute layout as the change result, but with no listener id or
            // result code, and no callback.
            case 3: {
                byte dataType = CommandWriter.readType(dws, offset);
                if (dataType != 1) {
                    Log.e(TAG, "Command interpreter error. " + (classId) + ", " + (methodId));
                    return offset + 1;
                }

                offset += 1;
                this.currentHour = CommandWriter.readByte(dws, offset);
                offset += 1;

                dataType = CommandWriter.readType(dws, offset);
                if (dataType != 1) {
                    Log.e(TAG, "Command interpreter error. " + (classId) + ", " + (methodId));
                    return offset + 1;
                }

                offset += 1;
                this.currentMinute = CommandWriter.readByte(dws, offset);
                offset += 1;

                return offset;
            }
        }

        // Other method ids consume nothing.
        return offset;
    }
}
