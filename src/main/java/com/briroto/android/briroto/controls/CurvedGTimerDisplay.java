/*
 * Shows a curved timer readout. The tick closest to the current duration is drawn in large text
 * with its unit label below it, and up to two ticks on each side are drawn along an arc. Both
 * edges fade into the background through two gradients. As a CurvedGTimer listener, it gets each
 * duration through onDurationChanged, snaps it to the nearest entry of a fixed ascending tick
 * table, and redraws. Touch start and stop switch alpha between 1 and 0, so the view shows only
 * while the user drags. The arc and gradients depend on the measured size and are rebuilt on every
 * onMeasure.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;

import java.util.Vector;

public class CurvedGTimerDisplay extends View implements CurvedGTimer.CurvedGTimerChangeListener {

    /**
     * Index into _ticks of the tick drawn in focus. It starts at 0 and only updateCurrentTick
     * changes it.
     */
    private int _currentTickIndex;
    /**
     * Last duration received, in milliseconds. setDuration does nothing when a new value equals
     * it.
     */
    private long _duration;

    protected RectF _textRectF = new RectF();
    protected RectF _gradientRectF = new RectF();

    /**
     * Stays -1 until initPaths reads the theme's primary background color.
     */
    protected int _backgroundColor = -1;
    protected int _focusNumberColor = DEFAULT_FOCUS_NUMBER_COLOR;
    protected int _otherNumberColor = DEFAULT_OTHER_NUMBER_COLOR;

    protected static final int DEFAULT_FOCUS_NUMBER_COLOR = Color.argb(255, 0, 112, 224);
    protected static final int DEFAULT_OTHER_NUMBER_COLOR = Color.argb(255, 217, 217, 217);

    /**
     * These select the label drawn under the focus number. UNIT_MODE_CLOCK gets no label because
     * its ticks already read like "1:15".
     */
    private static final int UNIT_MODE_MINUTES = 0;
    private static final int UNIT_MODE_HOUR = 1;
    private static final int UNIT_MODE_HOURS = 2;
    private static final int UNIT_MODE_CLOCK = 3;

    private Paint _focusNumberPaint;
    private Paint _focusNumberUnitPaint;
    private Paint _otherNumberPaint;
    private Paint _leftGradient;
    private Paint _rightGradient;

    private Path _textPath;

    private PathMeasure _textPathMeasure;
    private Vector<Tick> _ticks;

    public CurvedGTimerDisplay(Context context) {
        super(context);

        init();
    }

    public CurvedGTimerDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CurvedGTimerDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Returns the localized unit label, or null for UNIT_MODE_CLOCK and any unknown mode. onDraw
     * skips drawing the label when the result is empty.
     */
    private String getUnitString(int unitMode) {
        String unitString = null;

        switch (unitMode) {
            case UNIT_MODE_MINUTES: {
                unitString = G.getStr(R.string.min_short);
                break;
            }
            case UNIT_MODE_HOUR: {
                unitString = G.getStr(R.string.timer_hour);
                break;
            }
            case UNIT_MODE_HOURS: {
                unitString = G.getStr(R.string.timer_hours);
                break;
            }
        }

        return unitString;
    }

    private void initPaints() {
        _focusNumberPaint = new Paint();
        _focusNumberPaint.setAntiAlias(true);
        _focusNumberPaint.setColor(_focusNumberColor);
        _focusNumberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _focusNumberPaint.setTextSize(H.dpToPx(48));
        _focusNumberPaint.setTextAlign(Paint.Align.CENTER);

        _focusNumberUnitPaint = new Paint();
        _focusNumberUnitPaint.setAntiAlias(true);
        _focusNumberUnitPaint.setColor(_focusNumberColor);
        _focusNumberUnitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _focusNumberUnitPaint.setTextSize(H.dpToPx(18));
        _focusNumberUnitPaint.setTextAlign(Paint.Align.CENTER);

        _otherNumberPaint = new Paint();
        _otherNumberPaint.setAntiAlias(true);
        _otherNumberPaint.setColor(_otherNumberColor);
        _otherNumberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _otherNumberPaint.setTextSize(H.dpToPx(24));
        _otherNumberPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Builds the arc for the neighbor labels and the two edge gradients from the measured size.
     * When this runs from the constructors, the size is still zero, so onMeasure calls it again.
     */
    private void initPaths() {
        // Measured width and height will be valid after we've been measured.
        int halfWidth = getMeasuredWidth() / 2;
        int height = getMeasuredHeight();

        //  Mid point of this view is (0,0) and it's taller as you go down.
        _textRectF.set(-halfWidth, 0, halfWidth, height);
        _textPath = new Path();
        // Android arc angles run clockwise from the positive x axis. The arc therefore goes from
        // 210° to 330°, which is the upper third of the oval, passing its top at 270°.
        _textPath.addArc(_textRectF, 210, 120);
        _textPathMeasure = new PathMeasure();
        _textPathMeasure.setPath(_textPath, false);
        // In onDraw's centered coordinates, this rectangle covers the whole view.
        _gradientRectF.set(-halfWidth, -height / 2.0f, halfWidth, height / 2.0f);

        _backgroundColor = H.getColorForCurrentTheme(getContext(), R.attr.backgroundPrimaryColor);

        _leftGradient = new Paint();
        // Goes from the opaque background color at the left edge to transparent (color 0) at the
        // center. CLAMP keeps the right half transparent. The right gradient mirrors this.
        _leftGradient.setShader(new LinearGradient(-halfWidth, 0, 0, 0,
                _backgroundColor, 0, Shader.TileMode.CLAMP));

        _rightGradient = new Paint();
        _rightGradient.setShader(new LinearGradient(halfWidth, 0, 0, 0,
                _backgroundColor, 0, Shader.TileMode.CLAMP));
    }

    /**
     * Holds 29 ticks in milliseconds. For example, 300000 is 5 minutes shown as "5", and 4500000
     * is 75 minutes shown as "1:15". The lookup in updateCurrentTick depends on this ascending
     * order.
     */
    private void initTicks() {
        // We expect _ticks to be ordered with ascending durations.
        _ticks = new Vector<>();
        _ticks.add(new Tick(0L, "0", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(300000L, "5", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(600000L, "10", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(900000L, "15", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(1200000L, "20", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(1500000L, "25", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(1800000L, "30", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(2100000L, "35", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(2400000L, "40", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(2700000L, "45", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(3000000L, "50", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(3300000L, "55", UNIT_MODE_MINUTES));
        _ticks.add(new Tick(3600000L, "1", UNIT_MODE_HOUR));
        _ticks.add(new Tick(4500000L, "1:15", UNIT_MODE_CLOCK));
        _ticks.add(new Tick(5400000L, "1:30", UNIT_MODE_CLOCK));
        _ticks.add(new Tick(6300000L, "1:45", UNIT_MODE_CLOCK));
        _ticks.add(new Tick(7200000L, "2", UNIT_MODE_HOURS));
        _ticks.add(new Tick(9000000L, "2:30", UNIT_MODE_CLOCK));
        _ticks.add(new Tick(10800000L, "3", UNIT_MODE_HOURS));
        _ticks.add(new Tick(12600000L, "3:30", UNIT_MODE_CLOCK));
        _ticks.add(new Tick(14400000L, "4", UNIT_MODE_HOURS));
        _ticks.add(new Tick(18000000L, "5", UNIT_MODE_HOURS));
        _ticks.add(new Tick(21600000L, "6", UNIT_MODE_HOURS));
        _ticks.add(new Tick(25200000L, "7", UNIT_MODE_HOURS));
        _ticks.add(new Tick(28800000L, "8", UNIT_MODE_HOURS));
        _ticks.add(new Tick(32400000L, "9", UNIT_MODE_HOURS));
        _ticks.add(new Tick(36000000L, "10", UNIT_MODE_HOURS));
        _ticks.add(new Tick(39600000L, "11", UNIT_MODE_HOURS));
        _ticks.add(new Tick(43200000L, "12", UNIT_MODE_HOURS));
    }

    /**
     * Finds the two ticks that bracket _duration and keeps the closer one. Example: at 1000000 ms,
     * lower is 900000 (index 3) and upper is 1200000 (index 4). The distances are 100000 and
     * 200000, so index 3 ("15") wins. Above the last tick, both stay at the last one. Below zero,
     * both stay at the first one.
     */
    private void updateCurrentTick() {
        Tick lowerTick = _ticks.firstElement();
        Tick upperTick = _ticks.lastElement();

        int lowerTickIndex = 0;
        int upperTickIndex = _ticks.size() - 1;

        int i = 0;

        for (Tick tick : _ticks) {
            // Any tick at or below the duration becomes the new lower, so after the loop lower is
            // the last such tick.
            if (_duration >= Tick.getDuration(tick)) {
                lowerTick = tick;
                lowerTickIndex = i;
            }

            // The first tick at or above the duration ends the search. On an exact match, lower
            // and upper are the same tick.
            if (_duration <= Tick.getDuration(tick)) {
                upperTick = tick;
                upperTickIndex = i;
                break;
            }

            i++;
        }

        //  Pick whichever of lowerTick or upperTick is closer.
        if (Math.abs(Tick.getDuration(lowerTick) - _duration) < Math.abs(Tick.getDuration(upperTick) - _duration)) {
            _currentTickIndex = lowerTickIndex;
        } else {
            _currentTickIndex = upperTickIndex;
        }
    }

    /**
     * initPaths runs before initPaints and initTicks. The view starts fully transparent until
     * touch tracking begins.
     */
    public void init() {
        initPaths();
        initPaints();
        initTicks();

        setAlpha(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Relies on init having filled _ticks and on _currentTickIndex being a valid index.
        Tick currentTick = _ticks.elementAt(_currentTickIndex);

        // Manually set (0,0) to the center of the view so we can use drawRect for gradient.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        canvas.drawColor(_backgroundColor);
        // The baseline of the focus number sits at the view's center. The unit label goes 24dp
        // below it.
        canvas.drawText(Tick.getValueDisplay(currentTick), 0, 0, _focusNumberPaint);

        String unitTypeName = getUnitString(Tick.getUnitMode(currentTick));

        if ( !Helpers.isEmpty(unitTypeName) )
        {
            canvas.drawText(unitTypeName, 0, H.dpToPx(24), _focusNumberUnitPaint);
        }

        int displayNeighborsCount = 2;

        //  Results in 120 degree curve.
        float step = _textPathMeasure.getLength() / 5;

        float hOffset = 0;

        for (int i = -displayNeighborsCount; i <= displayNeighborsCount; i++) {
            // Ignore middle value.
            int index = _currentTickIndex + i;
            // Skips the focus tick, which is already drawn above, and any index before the start
            // of the table.
            if (index < 0 || i == 0) {
                continue;
            }

            // Since i only increases, once the index passes the end of the table no later neighbor
            // can exist.
            if (index > _ticks.size() - 1) {
                break;
            }

            Tick t = _ticks.get(index);
            hOffset = i * step;
            canvas.drawTextOnPath(Tick.getValueDisplay(t), _textPath, hOffset, 0, _otherNumberPaint);
        }

        // Left and Right gradients must be the last things drawn!
        canvas.drawRect(_gradientRectF, _leftGradient);
        canvas.drawRect(_gradientRectF, _rightGradient);
    }

    @Override
    public void onDurationChanged(CurvedGTimer timer, long durationMillis, boolean fromUser) {
        // Reacts the same way whether or not the change came from the user.
        setDuration(durationMillis);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent allows, falling back to the suggested minimum when the spec is
        // unspecified.
        int finalHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int finalWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        setMeasuredDimension(finalWidth, finalHeight);

        // onMeasured could be called again if conditions change, such as hiding the keyboard.
        initPaths();
    }

    @Override
    public void onStartTrackingTouch(CurvedGTimer timer) {
        // Makes the view visible only while the timer is being dragged.
        setAlpha(1);
    }

    @Override
    public void onStopTrackingTouch(CurvedGTimer timer) {
        setAlpha(0);
    }

    /**
     * Because _duration starts at 0, an initial call with 0 neither moves the index nor redraws.
     */
    public void setDuration(long duration) {
        if (duration != _duration) {
            _duration = duration;
            updateCurrentTick();
            invalidate();
        }
    }

    /**
     * An immutable record of a duration, its display text and its unit mode. The static accessors
     * take the tick as an argument.
     */
    public static class Tick {

        private long _duration;
        private String _valueDisplay;
        private int _unitMode;

        public Tick(long duration, String valueDisplay, int unitMode) {
            _duration = duration;
            _valueDisplay = valueDisplay;
            _unitMode = unitMode;
        }

        public static long getDuration(Tick tick) {
            return tick._duration;
        }

        public static String getValueDisplay(Tick tick) {
            return tick._valueDisplay;
        }

        public static int getUnitMode(Tick tick) {
            return tick._unitMode;
        }
    }
}
