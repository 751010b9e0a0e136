/*
 * Draws and drives a circular timer dial: a ring whose hand is set by dragging, with tick marks
 * that map angles to durations from zero to twelve hours, plus a horizontal slide bar shown while
 * no duration is set. Touches pass through a GestureDetector into handleRotationMotion or
 * handleSlideMotion, which change the shared _rotation, _duration and _expireTime state mostly
 * through setDuration; releasing the finger snaps the hand to the nearest tick. A runnable that
 * reposts itself fires once a second, either counting down toward an expire time or reporting the
 * moving expire time to a TimerListener. computeLayout must run, through setPadding or
 * onSizeChanged, before onDraw, because it creates the Paint and all of the geometry.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.briroto.android.api.GBriroto;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.Debug;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * The mode follows from the fields: slide mode while _duration is negative (it starts at -1),
 * countdown mode while _expireTime is positive, and a fixed duration otherwise; _modifyMode only
 * changes the glyph drawn at the zero tick.
 */
public class TimerControl extends View
{
    /**
     * Glyphs for the zero-tick label: CHECK_CHAR normally and EXPIRE_CHAR in modify mode;
     * computeLayout measures both when it sizes the label margin.
     */
    private final static char CHECK_CHAR = '\u2714';
    private final static char EXPIRE_CHAR = '\u2718';
    private final static long MS_PER_MINUTE = 60 * 1000;
    private final static long MS_PER_HOUR = 60 * MS_PER_MINUTE;

    public TimerControl(Context context)
    {
        this(context, null);
    }

    public TimerControl(Context context, AttributeSet attrs)
    {
        // The default style comes from the brirotoTimerStyle theme attribute.
        this(context, attrs, R.attr.brirotoTimerStyle);
    }

    public TimerControl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Asks, through the Reflection helper, for a software layer; onDraw clips to a path and
        // draws text with paint shadow layers.
        Reflection._View.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BrirotoTimer, defStyle, 0);
        // Without a styled value, _maxWidth and _maxHeight keep Integer.MAX_VALUE, so onMeasure
        // caps them only in AT_MOST or EXACTLY modes.
        _maxWidth = attributes.getDimensionPixelSize(R.styleable.BrirotoTimer_android_maxWidth, _maxWidth);
        _maxHeight = attributes.getDimensionPixelSize(R.styleable.BrirotoTimer_android_maxHeight, _maxHeight);
        attributes.recycle();

        _gestureDetector = new GestureDetector(context, new TimerGestureListener());

        Resources resources = getResources();
        // The g background is drawn in slide mode; the c background and the clipped c fill are
        // drawn in dial mode.
        _gBackDrawable = resources.getDrawable(R.drawable.timer_g_bg);
        _cBackDrawable = resources.getDrawable(R.drawable.timer_c_bg);
        _cFillDrawable = resources.getDrawable(R.drawable.timer_c_fill);

        _thumbDrawable = resources.getDrawable(R.drawable.timer_thumb);

        // Tick marks: 5-minute steps up to 1 hour, then 15, 30 and 60-minute steps up to 12 hours.
        // Only the visible ticks get a label.
        _ticks = new Vector<Tick>();
        // The list must stay sorted by both duration and rotation, because getRotation, getTick,
        // the clamps in setDuration and setEta, and handleRotationMotion depend on ordered scans
        // and on the first and last elements. Rotations are in radians: the 5-minute steps are
        // π/12 apart, so the first hour covers half a turn, and the 12-hour tick sits at 7π/4.
        _ticks.addElement(new Tick(true, 0d, 0));
        _ticks.addElement(new Tick(false, 0.2617993877991494, 5 * 60 * 1000));
        _ticks.addElement(new Tick(false, 0.5235987755982988, 10 * 60 * 1000));
        _ticks.addElement(new Tick(true, 0.7853981633974483, 15 * 60 * 1000));
        _ticks.addElement(new Tick(false, 1.0471975511965976, 20 * 60 * 1000));
        _ticks.addElement(new Tick(false, 1.308996938995747, 25 * 60 * 1000));
        _ticks.addElement(new Tick(true, 1.5707963267948966, 30 * 60 * 1000));
        _ticks.addElement(new Tick(false, 1.832595714594046, 35 * 60 * 1000));
        _ticks.addElement(new Tick(false, 2.0943951023931953, 40 * 60 * 1000));
        _ticks.addElement(new Tick(true, 2.356194490192345, 45 * 60 * 1000));
        _ticks.addElement(new Tick(false, 2.6179938779914944, 50 * 60 * 1000));
        _ticks.addElement(new Tick(false, 2.8797932657906435, 55 * 60 * 1000));
        _ticks.addElement(new Tick(true, 3.141592653589793, 60 * 60 * 1000));
        _ticks.addElement(new Tick(false, 3.3379421944391554, 75 * 60 * 1000));
        _ticks.addElement(new Tick(false, 3.5342917352885173, 90 * 60 * 1000));
        _ticks.addElement(new Tick(false, 3.730641276137879, 105 * 60 * 1000));
        _ticks.addElement(new Tick(true, 3.9269908169872414, 120 * 60 * 1000));
        _ticks.addElement(new Tick(false, 4.123340357836604, 150 * 60 * 1000));
        _ticks.addElement(new Tick(false, 4.319689898685965, 180 * 60 * 1000));
        _ticks.addElement(new Tick(false, 4.516039439535327, 210 * 60 * 1000));
        _ticks.addElement(new Tick(true, 4.71238898038469, 240 * 60 * 1000));
        _ticks.addElement(new Tick(false, 4.81056375080937, 300 * 60 * 1000));
        _ticks.addElement(new Tick(false, 4.908738521234052, 360 * 60 * 1000));
        _ticks.addElement(new Tick(false, 5.006913291658733, 420 * 60 * 1000));
        _ticks.addElement(new Tick(false, 5.105088062083414, 480 * 60 * 1000));
        _ticks.addElement(new Tick(false, 5.203262832508095, 540 * 60 * 1000));
        _ticks.addElement(new Tick(false, 5.301437602932776, 600 * 60 * 1000));
        _ticks.addElement(new Tick(false, 5.399612373357457, 660 * 60 * 1000));
        _ticks.addElement(new Tick(true, 5.497787143782138, 720 * 60 * 1000));
    }

    public void setBriroto(GBriroto briroto)
    {
        // When set, getTime reads the clock from this object instead of System.currentTimeMillis.
        _briroto = briroto;
    }

    public void setListener(TimerListener listener)
    {
        // A non-null listener may start the one-second runnable (not in slide mode); passing null
        // does not stop a runnable that is already posted, since only stopTimer removes it.
        _listener = listener;
        if (null != listener)
            startTimerIfNeeded();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        super.setPadding(left, top, right, bottom);
        // Recomputes the layout so that the cached padding, which onMeasure also reads, and the
        // derived geometry follow the new padding.
        computeLayout();
    }

    @Override
    public void setMinimumHeight(int minHeight)
    {
        // Kept here because onMeasure clamps against _minWidth and _minHeight rather than the
        // View's own minimums.
        _minHeight = minHeight;
        super.setMinimumHeight(minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth)
    {
        _minWidth = minWidth;
        super.setMinimumWidth(minWidth);
    }

    public void setTypefaces(Typeface normal, Typeface bold)
    {
        _normalTypeface = normal;
        _boldTypeface = bold;
    }

    public void setModifyMode(long expireTime)
    {
        // A positive expireTime enters countdown mode: timerAction at once sets the duration to
        // the time remaining and moves the hand, and the runnable then refreshes it every second.
        _modifyMode = true;
        _expireTime = expireTime;

        timerAction();
        startTimerIfNeeded();
    }

    public void setDurationMode(long duration)
    {
        // Ends any countdown and sets both the duration and the hand; a negative duration gets
        // rotation 0 from getRotation and returns the control to slide mode.
        _modifyMode = false;
        stopCountdown();
        if (setDuration(duration, true))
            invalidate();
    }

    public void setCalculatedEta(long duration, long eta, int modeOfTransport)
    {
        // The non-short-circuit | makes both setters run even when the first one reports a change.
        if (setDuration(duration, true) | setEta(eta, true))
            invalidate();
        if (_modeOfTransport != modeOfTransport)
            _modeOfTransport = modeOfTransport;
    }

    public void clearEta()
    {
        // Both -1 values fail the > 0 guards in onDraw, which hides the centre ETA text and the
        // ETA line.
        _eta = -1L;
        _etaRotation = -1d;
        invalidate();
    }

    public long getDuration()
    {
        return _duration;
    }

    public long getExpireTime()
    {
        // An explicit expire time wins; otherwise the result is now plus the duration; in slide
        // mode (negative duration) it is 0. For example, a 15-minute duration at time T gives T +
        // 900000.
        return (_expireTime > 0) ? _expireTime : (_duration >= 0) ? getTime() + _duration : 0;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Clearing the listener first means nothing tries to start the runnable; stopTimer then
        // removes the posted one so it stops reposting.
        setListener(null);
        stopTimer();
        _briroto = null;
        _normalTypeface = null;
        _boldTypeface = null;
    }

    public void drawEngravedText(Canvas canvas, float x, float y, Paint paint, String text)
    {
        float size, shadow;
        size = paint.getTextSize();

        // The text is drawn twice, first with a dark shadow shifted up and then with a light one
        // shifted down; the radius is size/32 capped at 1, so 20px text gets 0.625. The last
        // shadow layer stays set on the paint.
        shadow = Math.min(size / 32f, 1f);
        paint.setShadowLayer(shadow, 0f, -shadow, Color.rgb(0x6d, 0x6d, 0x6d));
        canvas.drawText(text, x, y, paint);
        paint.setShadowLayer(shadow, 0f, shadow, Color.rgb(0xfc, 0xfc, 0xfc));
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        float x, y;
        if (isSlideMode())
        {
            _gBackDrawable.setBounds((int)_trackLeft, (int)_trackTop, (int)(_trackRight + 0.5f), (int)(_trackBottom + 0.5f));
            _gBackDrawable.draw(canvas);

            float textSize = _trackSize / 16f;
            _paint.setTextSize(textSize);
            _paint.setTextAlign(Paint.Align.CENTER);
            _paint.setColor(Color.rgb(255, 255, 255));
            _paint.setTypeface(getTypeface(Typeface.NORMAL));
            // The hint is centred halfway between the centre and a point just past the outer
            // radius, and the textSize/2.65 offset lowers the baseline so the text sits on the
            // centre line.
            drawEngravedText(canvas, _xCenter + (_outerRadius + _thumbRadius * 0.75f) / 2f, _yCenter + textSize / 2.65f, _paint, getResources().getString(R.string.timer_slide_to_set));
            // In slide mode the thumb moves along the horizontal radius, from the centre at ratio
            // 0 to the middle radius at ratio 1.
            x = _xCenter + _slideRatio * _middleRadius;
            y = _yCenter;
        }
        else
        {
            _cBackDrawable.setBounds((int)_trackLeft, (int)_trackTop, (int)(_trackRight + 0.5f), (int)(_trackBottom + 0.5f));
            _cBackDrawable.draw(canvas);

            float angleDegrees = (float)((_rotation) * 180d / Math.PI);
            // The fill is drawn only once the hand has swept more than 10 degrees.
            if (angleDegrees > 10)
            {
                // Clip the fill drawable to the swept part of the ring.
                Path clip = new Path();
                // The wedge starts at the centre, runs to a point right of the ring, follows the
                // arc clockwise (a positive sweep in screen coordinates) from 0 to the hand angle,
                // and closes implicitly; below 20 degrees a point just under the centre is added
                // before it closes.
                clip.moveTo(_xCenter, _yCenter);
                clip.lineTo(_xCenter + 1.1f * _outerRadius, _yCenter - _trackSize / 4);
                clip.arcTo(new RectF(_trackLeft - 1, _trackTop - 1, _trackRight + 1, _trackBottom + 1), 0, angleDegrees);
                if (angleDegrees < 20)
                    clip.lineTo(_xCenter, _yCenter + _thumbRadius);
                // save and restore keep the clip from limiting the ETA, thumb and tick-label
                // drawing that follows.
                canvas.save();
                try
                {
                    canvas.clipPath(clip);
                    _cFillDrawable.setBounds((int)_trackLeft, (int)_trackTop, (int)(_trackRight + 0.5f), (int)(_trackBottom + 0.5f));
                    _cFillDrawable.draw(canvas);
                }
                catch (Throwable t)
                {
                    // A failed clip or fill is logged and drawing carries on; restore still runs.
                    Debug.ex(t, false);
                }
                canvas.restore();
            }

            if (_eta > 0)
            {
                int etaHours;
                int etaMinutes;
                int etaNumber;
                int etaMinuteString;
                String etaNumberText;
                // Rounds up to whole minutes: 90,001 ms gives (90001 + 59999) / 60000 = 2.
                int totalMinutes = (int)((_eta + MS_PER_MINUTE - 1) / MS_PER_MINUTE);
                etaHours = totalMinutes / 60;
                etaMinutes = totalMinutes % 60;
                _paint.setTextAlign(Paint.Align.CENTER);
                _paint.setColor(getContext().getColor(R.color.g_light_blue));
                // Whole hours show a number with an hour(s) unit; hours with leftover minutes show
                // "ETA" over "h:mm" (125 minutes gives "2:05") and set etaMinuteString to 0, which
                // skips the three-line block; anything under an hour shows minutes.
                if (etaHours > 0)
                {
                    if (etaMinutes <= 0)
                    {
                        etaNumber = etaHours;
                        etaNumberText = String.valueOf(etaHours);
                        etaMinuteString = (etaNumber == 1 ? R.string.timer_hour : R.string.timer_hours);
                    }
                    else
                    {
                        float bigSize = _trackSize / 4.5f;
                        _paint.setTextSize(_trackSize / 14f);
                        drawEngravedText(canvas, _xCenter, _yCenter - bigSize / 2.65f - bigSize * 0.15f, _paint, "ETA");
                        etaNumber = 0;
                        etaMinuteString = 0;
                        etaNumberText = null;
                        _paint.setTextSize(bigSize);
                        drawEngravedText(canvas, _xCenter, _yCenter + bigSize / 2.65f, _paint, String.format("%d:%02d", etaHours, etaMinutes));
                    }
                }
                else
                {
                    etaNumber = etaMinutes;
                    etaNumberText = String.valueOf(etaMinutes);
                    etaMinuteString = (etaNumber == 1 ? R.string.timer_minute : R.string.timer_minutes);
                }
                if (etaMinuteString > 0)
                {
                    // Three lines stacked around the centre: small "ETA", the big number, then the
                    // small unit string.
                    float bigSize = _trackSize / 6f;
                    float smallSize = _trackSize / 14f;
                    _paint.setTextSize(smallSize);
                    drawEngravedText(canvas, _xCenter, _yCenter - (bigSize + smallSize) / 2f - bigSize * 0.15f, _paint, "ETA");
                    _paint.setTextSize(bigSize);
                    drawEngravedText(canvas, _xCenter, _yCenter - (bigSize + smallSize) / 2f + bigSize - bigSize * 0.15f, _paint, etaNumberText);
                    _paint.setTypeface(getTypeface(Typeface.NORMAL));
                    _paint.setTextSize(smallSize);
                    drawEngravedText(canvas, _xCenter, _yCenter + (bigSize + smallSize) / 2f - bigSize * 0.1f, _paint, getResources().getString(etaMinuteString));
                }
            }

            // The thumb sits on the middle radius; since screen y grows downward, a larger
            // rotation moves clockwise from three o'clock.
            x = _xCenter + _middleRadius * (float) Math.cos(_rotation);

            y = _yCenter + _middleRadius * (float) Math.sin(_rotation);
        }
        // The ETA line is drawn in both modes, from the inner radius to the outer one; an ETA of 0
        // gets rotation 0 and is not drawn.
        if (_etaRotation > 0d)
        {
            float etaX, etaY, distX, distY;
            etaX = _xCenter + _innerRadius * (float) Math.cos(_etaRotation);
            etaY = _yCenter + _innerRadius * (float) Math.sin(_etaRotation);
            distX = _xCenter + _outerRadius * (float) Math.cos(_etaRotation);
            distY = _yCenter + _outerRadius * (float) Math.sin(_etaRotation);
            _paint.setColor(getContext().getColor(R.color.g_light_blue));
            _paint.setStrokeWidth(12f);
            canvas.drawLine(etaX, etaY, distX, distY, _paint);
        }

        // The thumb bounds form a square of side 2 × _thumbRadius centred on the thumb position.
        _thumbDrawable.setBounds((int)(x - _thumbRadius), (int)(y - _thumbRadius), (int)(x + _thumbRadius + 0.5f), (int)(y + _thumbRadius + 0.5f));
        _thumbDrawable.draw(canvas);

        // Tick labels.
        _paint.setTypeface(getTypeface(Typeface.BOLD));
        // Text size uses _tickHeight, which computeLayout also used to reserve the label margin
        // around the track.
        _paint.setTextSize(_tickHeight);
        for (Tick tick : _ticks)
        {
            if (tick._visible)
            {
                // Labels sit just outside the ring; the y radius adds half a text height, and the
                // _tickHeight/2.65 offset centres the glyphs vertically on that point.
                x = _xCenter + (_textRadiusEdgeX * (float)Math.cos(tick._rotation));
                y = _yCenter + (_textRadiusCenterY * (float)Math.sin(tick._rotation)) + _tickHeight / 2.65f;
                String label;
                int hour, mod;
                // Ticks of an hour or more show the hour count and shorter ticks show minutes: the
                // 120-minute tick shows "2" and the 45-minute tick shows "45".
                if (tick._duration > 0)
                {
                    hour = (int)(tick._duration / 3600000);
                    mod = (int)(tick._duration / 60000) % 60;
                    label = (hour > 0 ? String.valueOf(hour) : String.valueOf(mod));
                }
                else
                {
                    label = String.valueOf(_modifyMode ? EXPIRE_CHAR : CHECK_CHAR);
                }
                // Ticks at or below the current duration are highlighted; in slide mode _duration
                // is -1, so none are.
                _paint.setColor(tick._duration <= _duration ? Color.rgb(0xf6, 0x9e, 0x1e) : H.getColorForCurrentTheme(getContext(), R.attr.primaryTextColor));
                // Labels left of centre are right-aligned and those right of centre left-aligned,
                // so they grow away from the ring; the 1px tolerance centres the top and bottom
                // labels.
                _paint.setTextAlign(_xCenter - x > 1 ? Paint.Align.RIGHT : x - _xCenter > 1 ? Paint.Align.LEFT : Paint.Align.CENTER);
                drawEngravedText(canvas, x, y, _paint, label);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredWidth, measuredHeight;
        int widthMode, heightMode;
        int minWidth, minHeight;
        final int pWidth, pHeight;
        int maxWidth, maxHeight;

        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        pWidth = MeasureSpec.getSize(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        pHeight = MeasureSpec.getSize(heightMeasureSpec);
        minWidth = _minWidth;
        maxWidth = _maxWidth;
        // EXACTLY pins both bounds to the offered size, AT_MOST caps only the maximum, and
        // UNSPECIFIED keeps the styled and stored limits.
        if (MeasureSpec.EXACTLY == widthMode)
        {
            minWidth = pWidth;
            maxWidth = minWidth;
        }
        else if (MeasureSpec.AT_MOST == widthMode)
        {
            maxWidth = pWidth;
        }
        minHeight = _minHeight;
        maxHeight = _maxHeight;
        if (MeasureSpec.EXACTLY == heightMode)
        {
            minHeight = pHeight;
            maxHeight = minHeight;
        }
        else if (MeasureSpec.AT_MOST == heightMode)
        {
            maxHeight = pHeight;
        }

        // Do we have a width or height to work with?
        if (pWidth <= 0 && pHeight <= 0)
        {
            // No, so go with our default measurement logic.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // Starts from the offered sizes. The padding values are the ones cached by
            // computeLayout, zero until it first runs. After squaring, the result is clamped with
            // max applied last, so max wins when min exceeds it.
            measuredWidth = pWidth;
            measuredHeight = pHeight;

            // Compute proposed body dimensions.
            int bodyWidth = Math.max(0, pWidth - (_padLeft + _padRight));
            // Body sizes never go negative, even when padding exceeds the offered size.
            int bodyHeight = Math.max(0, pHeight - (_padTop + _padBottom));

            // Make the body square, driven by the smaller specified dimension.
            if (pWidth > 0 && (pHeight <= 0 || bodyWidth <= bodyHeight))
            {
                // Width drives: with 400 wide by 600 high and no padding, bodyHeight 600 >
                // bodyWidth 400, so the height becomes 400.
                if (pHeight <= 0 || (pWidth > 0 && bodyHeight > bodyWidth))
                    measuredHeight = _padTop + _padBottom + bodyWidth;
            }
            else
            {
                // Height drives: with 600 wide by 400 high and no padding, the width becomes 400.
                measuredWidth = _padLeft + _padRight + bodyHeight;
            }

            // Set the measured dimension within the allowed limits.
            setMeasuredDimension(Math.min(Math.max(measuredWidth, minWidth), maxWidth), Math.min(Math.max(measuredHeight, minHeight), maxHeight));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Layout is recomputed before super so that the geometry matches the new size before the
        // next draw.
        computeLayout();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A view that is not clickable returns false, so touches pass to other handlers.
        if (!isClickable())
            return false;

        // The masked action strips pointer-index bits, so the UP and CANCEL checks below match.
        int action = _MotionEvent.getActionMasked(event);

        // Let our gesture detector crunch out the cooked events.
        // If we got them, keep our parents from getting them too.
        if (_gestureDetector.onTouchEvent(event))
        {
            // Walks every ancestor, not only the direct parent, once the detector claims the
            // event, so a scrolling container cannot take over the drag.
            ViewParent parent = this.getParent();
            while (null != parent)
            {
                parent.requestDisallowInterceptTouchEvent(true);
                parent = parent.getParent();
            }
        }
        // If the finger went up, snap to a tick.
        else if (MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action)
        {
            // On release in dial mode the hand, which followed the finger freely, snaps onto the
            // nearest tick and the duration is set from that tick.
            if (!isSlideMode())
            {
                // Snap to the closest tick mark.
                Tick closest = getTick(_rotation);

                if (null != closest)
                {
                    // Clear any countdown mode.
                    stopCountdown();

                    // Update the duration.
                    if (setDuration(closest._duration, true))
                    {
                        invalidate();
                    }

                    // onUserActionComplete fires once per gesture, and only if a drag, tap or
                    // slide changed the value.
                    if (_userModified)
                    {
                        if (null != _listener)
                            _listener.onUserActionComplete();
                        _userModified = false;
                    }
                }
            }
            else if (_slideRatio != 0)
            {
                // Reset slide.
                _slideRatio = 0;
                // A slide released before reaching the end springs back to the start.
                invalidate();
            }
        }

        // We're consuming the events.
        return true;
    }

    /**
     * Callbacks fire on the UI thread from touch handling, setters and the one-second runnable.
     */
    public interface TimerListener
    {
        /**
         * Called from setDuration only when the stored value changes, which includes each
         * countdown step.
         */
        void onDurationChanged(long duration);

        /**
         * Deduplicated against _lastExpireTime, so an identical value is not reported twice in a
         * row.
         */
        void onExpireTimeChanged(long expireTime);

        /**
         * Called when the finger lifts after a drag, tap or slide set _userModified.
         */
        void onUserActionComplete();
    }

    /**
     * One dial mark: its angle in radians, its duration in milliseconds as an int (the largest,
     * 43,200,000, fits), and whether it gets a label.
     */
    public class Tick
    {
        private Tick(boolean visible, double rotation, int duration)
        {
            _visible = visible;
            _rotation = rotation;
            _duration = duration;
        }

        private boolean _visible;
        private double _rotation;
        private int _duration;
    }

    /**
     * Example: a 280×280 view with no padding gives bodySize 280, tickHeight 20 and spacing 8; if
     * the widest glyph measures 12, the width bound is 280 − 40 = 240 and the height bound is 280
     * − 56 = 224, so trackSize is 224, with radii 112 (outer), 67.2 (inner), 89.6 (middle), 24.64
     * (thumb), and text radii 120 and 130.
     */
    private void computeLayout()
    {
        _padLeft = getPaddingLeft();
        _padTop = getPaddingTop();
        _padRight = getPaddingRight();
        _padBottom = getPaddingBottom();
        _bodyWidth = Math.max(0, getWidth() - (_padLeft + _padRight));
        _bodyHeight = Math.max(0, getHeight() - (_padTop + _padBottom));
        _bodySize = Math.min(_bodyWidth, _bodyHeight);
        _xCenter = _padLeft + _bodyWidth / 2f;
        _yCenter = _padTop + _bodyHeight / 2f;

        _tickHeight = _bodySize / 14f;
        // A new Paint replaces the old one on each call; onDraw resets the typeface, size, color
        // and alignment before each use.
        _paint = new Paint();
        _paint.setTextAlign(Paint.Align.CENTER);
        _paint.setTextSize(_tickHeight);
        _paint.setAntiAlias(true);
        _paint.setSubpixelText(true);
        _paint.setTypeface(getTypeface(Typeface.BOLD));
        _paint.setShadowLayer(1f, 0f, 1f, 0xffffffff);

        float spacing = _tickHeight / 2.5f;
        // The horizontal margin is sized for the widest of a digit and the two zero-tick glyphs.
        _cxText = Math.max(Math.max(_paint.measureText("1"), _paint.measureText(String.valueOf(CHECK_CHAR))), _paint.measureText(String.valueOf(EXPIRE_CHAR)));
        _cyText = _tickHeight;
        // The track takes whichever body dimension is tighter once the label margins are removed
        // on both sides.
        _trackSize = Math.min(_bodyWidth - 2f * (_cxText + spacing), _bodyHeight - 2f * (_cyText + spacing));
        _trackLeft = _xCenter - _trackSize / 2f;
        _trackRight = _xCenter + _trackSize / 2f;
        _trackTop = _yCenter - _trackSize / 2f;
        _trackBottom = _yCenter + _trackSize / 2f;
        _outerRadius = _trackSize / 2f;
        _innerRadius = _outerRadius * 0.6f;
        _middleRadius = (_outerRadius + _innerRadius) / 2f;
        _textRadiusEdgeX = _outerRadius + spacing;
        _textRadiusCenterY = _outerRadius + spacing + _cyText / 2f;
        // The thumb is 10% wider than the ring band, so it slightly overlaps both edges.
        _thumbRadius = (_outerRadius - _innerRadius) / 2f * 1.1f;
    }

    private void stopTimer()
    {
        if (null != _runnable)
        {
            // Removing the callbacks ends the self-reposting loop; clearing the reference lets
            // startTimerIfNeeded post a new one.
            removeCallbacks(_runnable);
            _runnable = null;
        }
    }

    private void timerAction()
    {
        if (isCountdownMode())
        {
            long now = getTime();
            // Sets the duration to the milliseconds remaining, zero once the time has passed;
            // _expireTime stays positive, so countdown mode continues at zero.
            if (setDuration((_expireTime > now) ? (int)(_expireTime - now) : 0, true))
                invalidate();
        }
        else
        {
            // Notify the listener if the expire time has changed since the last event.
            long expireTime = getExpireTime();
            // With a fixed duration the derived expire time moves with the clock, so the listener
            // hears of it as time passes.
            if ((null != _listener) && (_lastExpireTime != expireTime))
            {
                _lastExpireTime = expireTime;

                _listener.onExpireTimeChanged(expireTime);
            }
        }
    }

    /**
     * The flag editingExpireTime (true for down and scroll) widens the accepted band inward to a
     * third of the inner radius; ignoreQuadrant skips the guard against wrapping around the ring.
     */
    private boolean handleRotationMotion(float x, float y, boolean editingExpireTime, boolean ignoreQuadrant)
    {
        // Track movements for pie updates.
        // Determine its distance from the center of the pie.

        // Don't bother unless we're somewhere around the pie ring.
        double dist = Math.sqrt((_xCenter - x) * (_xCenter - x) + (_yCenter - y) * (_yCenter - y));
        // With the example layout, down and scroll are accepted from 22.4px to about 155.6px from
        // the centre, and taps only from 67.2px.
        if (dist < (editingExpireTime ? (_innerRadius / 3f) : _innerRadius) || dist > (_bodySize / 1.8f))
            return false;

        // Compute the angle from our center.
        double angle = Math.atan2(y - _yCenter, x - _xCenter);

        // Normalize the angle to the range [0, 2PI].
        while (angle > 2 * Math.PI)
            angle -= 2 * Math.PI;
        // atan2 returns values in (−π, π], so points above the centre line gain a full turn: −π/2
        // becomes 3π/2.
        while (angle < 0)
            angle += 2 * Math.PI;

        // Near the end of the circle snaps back to the first tick; past the last tick clamps to it.
        Vector<Tick> ticks = _ticks;
        // 5.89… lies midway between the last tick (7π/4) and a full turn; beyond it a touch counts
        // as zero, and between the last tick and it the angle clamps to 12 hours.
        if (angle >= 5.890486225480862)
            angle = ticks.firstElement()._rotation;
        else if (angle > ticks.lastElement()._rotation)
            angle = _ticks.lastElement()._rotation;

        // Don't let a drag jump across the start of the ring:
        // stay at the end it came from.
        if (!ignoreQuadrant)
        {
            // The bounds match, to float precision, the 15-minute tick (π/4) and the 240-minute
            // tick (3π/2). A hand under 15 minutes dragged backward past zero stays at zero, and a
            // hand beyond 4 hours dragged forward past the end stays at 12 hours.
            if (_rotation < 0.7853981852531433 && angle > 4.71238899230957)
                angle = _ticks.firstElement()._rotation;
            else if (_rotation > 4.71238899230957 && angle < 0.7853981852531433)
                angle = _ticks.lastElement()._rotation;
        }

        // Update our stored angle.
        boolean needsRedraw = false;
        // _rotation keeps the raw finger angle so the hand tracks smoothly, while the duration
        // below snaps to the nearest tick without moving the hand.
        if (_rotation != angle)
        {
            _rotation = angle;
            needsRedraw = true;
        }

        // Clear any previously set expire time.
        stopCountdown();

        // Track the modification so that the listener is notified when the gesture ends.
        _userModified = true;

        // Update the duration from the nearest tick.
        if (setDuration(getTick(angle)._duration, false) | needsRedraw)
            invalidate();

        // Returning true lets the gesture detector claim the event, which blocks parent
        // interception.
        return true;
    }

    private boolean handleSlideMotion(float x, float y)
    {
        boolean needsRedraw = false;
        boolean consumed = false;

        float rectBuffer = 1.2f * _thumbRadius;
        // The hit area runs from just left of the centre to just past the end of the bar, and it
        // is 2.4 thumb radii tall.
        RectF rect = new RectF(_xCenter - rectBuffer, _yCenter - rectBuffer, _xCenter + _middleRadius + rectBuffer, _yCenter + rectBuffer);
        consumed = rect.contains(x, y);
        if (!consumed)
            return false;

        // The finger's x is clamped onto the bar, so the ratio below stays within [0, 1]; a finger
        // 44.8px right of the centre with middle radius 89.6 gives 0.5.
        float nx = Math.min(Math.max(x, _xCenter), _xCenter + _middleRadius);
        // Normalize it to the range [0, 1].
        float ratio = (nx - _xCenter) / _middleRadius;
        if (_slideRatio != ratio)
        {
            _slideRatio = ratio;
            needsRedraw = true;
        }

        // Slid all the way to the end: switch to duration mode at the first tick.
        if (nx >= _xCenter + _middleRadius)
        {
            // Reaching the end ends any countdown and sets a duration of 0, which is non-negative
            // and so takes the control out of slide mode into the dial.
            stopCountdown();

            // Track that we've received user input.
            _userModified = true;

            needsRedraw |= setDuration(_ticks.firstElement()._duration, true);
        }

        if (needsRedraw)
            invalidate();

        return consumed;
    }

    private void startTimerIfNeeded()
    {
        // At most one runnable is posted at a time. It is needed for a countdown, or when a
        // listener must hear the clock-driven expire time outside slide mode.
        if ((null == _runnable) && (isCountdownMode() || ((null != _listener) && !isSlideMode())))
        {
            _runnable = new TimerRunnable();
            // The first run comes one second later; TimerRunnable then reposts itself.
            postDelayed(_runnable, 1000);
        }
    }

    private void stopCountdown()
    {
        // Zero ends countdown mode; getExpireTime then derives its result from the duration.
        _expireTime = 0;
    }

    private Typeface getTypeface(int style)
    {
        // Custom typefaces from setTypefaces win; without them the platform defaults are used.
        return (Typeface.BOLD == style) ? (null != _boldTypeface) ? _boldTypeface : Typeface.DEFAULT_BOLD : (null != _normalTypeface) ? _normalTypeface : Typeface.DEFAULT;
    }

    private boolean isCountdownMode()
    {
        return _expireTime > 0;
    }

    private long getTime()
    {
        // Every time-based value, including countdown and expire time, reads the clock through
        // this method.
        return (null != _briroto) ? _briroto.getTime() : System.currentTimeMillis();
    }

    private boolean isSlideMode()
    {
        // A negative duration, such as the initial -1, means no duration has been chosen yet.
        return (_duration < 0);
    }

    private boolean setDuration(long duration, boolean needsAdjusting)
    {
        boolean needsRedraw = false;

        // Can't go beyond the final tick.
        if (duration > _ticks.lastElement()._duration)
            duration = _ticks.lastElement()._duration;

        // Move the hand to match the duration if requested.
        if (needsAdjusting)
        {
            // Only setters with needsAdjusting move the hand; drags pass false so the hand stays
            // under the finger.
            double rotation = getRotation(duration);
            if (_rotation != rotation)
            {
                _rotation = rotation;
                needsRedraw = true;
            }
        }

        // Did the duration change?
        if (_duration != duration)
        {
            // Listeners hear of a new duration and then of its derived expire time, in that order.
            _duration = duration;
            needsRedraw = true;

            // Send out a duration changed event.
            if (null != _listener)
                _listener.onDurationChanged(duration);

            fireExpireTimeEventIfNeeded();
        }

        // Runs on every call, so leaving slide mode with a listener set starts the runnable.
        startTimerIfNeeded();

        return needsRedraw;
    }

    private boolean setEta(long eta, boolean needsAdjusting)
    {
        // Follows setDuration's clamp and rotation logic, but notifies no listener.
        boolean needsRedraw = false;

        // Can't go beyond the final tick.
        if (eta > _ticks.lastElement()._duration)
            eta = _ticks.lastElement()._duration;

        // Move the ETA hand to match if requested.
        if (needsAdjusting)
        {
            double rotation = getRotation(eta);
            if (_etaRotation != rotation)
            {
                _etaRotation = rotation;
                needsRedraw = true;
            }
        }

        // Did the ETA change?
        if (_eta != eta)
        {
            _eta = eta;

            return true;
        }

        return needsRedraw;
    }

    /**
     * Interpolates linearly between the surrounding ticks. For 17 minutes, the ticks are 15 (π/4)
     * and 20 (π/3): 0.6·0.785 + 0.4·1.047 ≈ 0.890. An exact tick returns its own angle, and a
     * negative duration returns 0.
     */
    private double getRotation(long duration)
    {
        Tick start = _ticks.firstElement();

        Tick end = _ticks.lastElement();
        for (Tick tick : _ticks)
        {
            if (duration >= tick._duration)
                start = tick;

            if (duration <= tick._duration)
            {
                end = tick;
                break;
            }
        }

        // Interpolate linearly between the surrounding ticks.
        return (end._duration <= start._duration) ? end._rotation : ((end._duration - duration) * start._rotation + (duration - start._duration) * end._rotation) / (end._duration - start._duration);
    }

    /**
     * Returns the nearer of the surrounding ticks, with ties going to the earlier one. For
     * example, 0.9 rad lies 0.115 past the 15-minute tick and 0.147 before the 20-minute tick, so
     * it gives the 15-minute tick.
     */
    private Tick getTick(double rotation)
    {
        Tick start = _ticks.firstElement();

        Tick end = _ticks.lastElement();
        for (Tick tick : _ticks)
        {
            if (rotation > tick._rotation)
                start = tick;

            if (rotation <= tick._rotation)
            {
                end = tick;
                break;
            }
        }

        // Pick whichever surrounding tick is closer.
        return (rotation - start._rotation > end._rotation - rotation) ? end : start;
    }

    private void fireExpireTimeEventIfNeeded()
    {
        // No listener means nothing is sent and _lastExpireTime is left unchanged.
        if (null != _listener)
        {
            // Notify the listener only if the expire time has changed since the last event.
            long expireTime = getExpireTime();
            if (_lastExpireTime != expireTime)
            {
                _lastExpireTime = expireTime;

                _listener.onExpireTimeChanged(expireTime);
            }
        }
    }

    public class TimerGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private TimerGestureListener()
        {
        }

        /**
         * The result tells onTouchEvent whether to block parent interception; a down outside the
         * ring or the bar is not claimed.
         */
        public boolean onDown(MotionEvent event)
        {
            return isSlideMode() ?
                    handleSlideMotion(event.getX(), event.getY()) :
                    handleRotationMotion(event.getX(), event.getY(), true, true);
        }

        /**
         * The quadrant guard is active only while scrolling, so a drag cannot wrap from 12 hours
         * to zero or back.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return isSlideMode() ?
                    handleSlideMotion(e2.getX(), e2.getY()) :
                    handleRotationMotion(e2.getX(), e2.getY(), true, false);
        }

        /**
         * A tap needs the stricter inner bound; returning false lets onTouchEvent treat the UP as
         * a release and snap to the nearest tick.
         */
        public boolean onSingleTapUp(MotionEvent event)
        {
            if (!isSlideMode())
                handleRotationMotion(event.getX(), event.getY(), false, true);
            return false;
        }
    }

    public class TimerRunnable implements Runnable
    {
        private TimerRunnable()
        {
        }

        public void run()
        {
            timerAction();

            // Reposts itself unconditionally; only stopTimer ends the loop.
            postDelayed(this, 1000);
        }
    }

    private Vector<Tick> _ticks;

    /**
     * Null until computeLayout first runs.
     */
    private Paint _paint;

    private Drawable _gBackDrawable;
    private Drawable _cBackDrawable;
    private Drawable _cFillDrawable;
    private Drawable _thumbDrawable;

    private GestureDetector _gestureDetector;
    private GBriroto _briroto;
    private int _minWidth, _minHeight;
    private int _padTop, _padLeft, _padRight, _padBottom;
    private float _bodyWidth, _bodyHeight, _bodySize;
    private float _xCenter, _yCenter, _tickHeight, _cxText, _cyText;
    private float _trackSize, _trackLeft, _trackRight, _trackTop, _trackBottom;
    private float _outerRadius, _middleRadius, _innerRadius;
    private float _textRadiusEdgeX, _textRadiusCenterY;
    private float _thumbRadius;
    /**
     * The hand angle in radians, clockwise from three o'clock; it can lie between ticks while the
     * finger is dragging.
     */
    private double _rotation;
    private long _duration = -1L;
    /**
     * Positive means countdown mode; 0 means the expire time is derived from _duration.
     */
    private long _expireTime;
    /**
     * _eta and _etaRotation are -1 after clearEta; the drawing guards require values above zero.
     */
    private long _eta;
    private double _etaRotation;
    /**
     * The last expire time sent to the listener, used to skip repeats.
     */
    private long _lastExpireTime;
    private boolean _modifyMode;
    private boolean _userModified;
    /**
     * The thumb position along the slide bar, from 0 at the centre to 1 at the end.
     */
    private float _slideRatio;
    private TimerListener _listener;
    /**
     * Non-null while a runnable is posted.
     */
    private TimerRunnable _runnable;
    private Typeface _normalTypeface;
    private Typeface _boldTypeface;

    private int _modeOfTransport;

    private int _maxWidth = Integer.MAX_VALUE;
    private int _maxHeight = Integer.MAX_VALUE;

    /**
     * Looks up MotionEvent.getActionMasked by reflection and falls back to getAction when the
     * lookup fails.
     */
    public static class _MotionEvent
    {
        private static boolean ms_fLoaded = false;
        private static Method ms_oMethod_getActionMasked;

        private _MotionEvent()
        {
        }

        /**
         * The flag is set before the lookup, so a failed lookup is not retried on later events.
         */
        private static void Load()
        {
            if (!ms_fLoaded)
            {
                // Make sure this is a one time operation.
                ms_fLoaded = true;

                try
                {
                    ms_oMethod_getActionMasked = MotionEvent.class.getMethod("getActionMasked");
                }
                catch (Throwable e)
                {
                    // Probably not available.
                }
            }
        }

        private static int getActionMasked(MotionEvent event)
        {
            // Use getActionMasked() if this platform has it.
            Load();
            // For single-pointer events, getAction returns the same value for UP and CANCEL as the
            // masked call.
            if (null != ms_oMethod_getActionMasked)
            {
                try
                {
                    return (Integer) ms_oMethod_getActionMasked.invoke(event);
                }
                catch (Throwable e)
                {
                    // Something went wrong, drop down.
                }
            }

            // Fall back to the raw action.
            return event.getAction();
        }
    }
}
