/*
 * Draws and drives a custom Android view: an arc-shaped timer whose pointer marks a chosen
 * duration, with an optional thinner ETA arc, a labelled box and a mode-of-transport icon. A
 * duration in milliseconds maps to an integer progress in 0.._max through the Tick table, which is
 * piecewise linear: setDuration and animateDurationAndEta use interpolation, and touch drags snap
 * to the nearest tick. Every change to progress, ETA or size flows through recalculateAll, which
 * rebuilds angles, the bounding rect, the paths and the pointer position in a fixed order before
 * onDraw reads them. Paths exist only after onMeasure or a setter has run recalculateAll, so
 * drawing relies on the view being measured first. A CurvedGTimerChangeListener hears about touch
 * tracking and every duration change.
 */
package com.briroto.android.briroto.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;

import java.util.Vector;

/**
 * Curved timer control
 */
public class CurvedGTimer extends View {

    // Our own density scale param
    protected final float DPTOPX_SCALE = this.getResources().getDisplayMetrics().density;

    // User preset values
    protected int _max;
    /**
     * Position along the arc in 0.._max. It is set from the touch x in onTouchEvent, from the tick
     * table in updateProgress, or frame by frame in animateDurationAndEta, and it drives the
     * pointer angle and the progress arc.
     */
    protected int _progress;

    /**
     * Besides the stroke width of the background and progress arcs, this width is subtracted from
     * the view size in onMeasure, and the ETA paints use a third of it.
     */
    protected float _circleStrokeWidth;
    /**
     * The custom radii only take effect when _customRadii is true, and only when the inset radius
     * they give is smaller than the one derived from the view size in onMeasure.
     */
    protected float _circleXRadius;
    protected float _circleYRadius;
    protected float _pointerRadius;
    protected float _pointerHaloBorderWidth;
    /**
     * When true, onMeasure makes the view square and forces both oval radii to the smaller of the
     * two, so the arc is drawn on a true circle.
     */
    protected boolean _maintainEqualCircle;
    protected boolean _customRadii;
    protected boolean _moveOutsideCircle;

    /**
     * Both angles are in degrees, are normalized into [0, 360) by initAttributes, and start is the
     * angle from which every path's arc begins.
     */
    protected float _startAngle;
    protected float _endAngle;
    protected int _pointerAlpha = DEFAULT_POINTER_ALPHA;
    protected int _pointerAlphaOnTouch = DEFAULT_POINTER_ALPHA_ONTOUCH;

    // Paints
    protected Paint _circlePaint;
    protected Paint _circleFillPaint;
    protected Paint _circleProgressPaint;
    /**
     * onDraw switches this paint to the danger color for the part of the ETA arc beyond the
     * duration, then switches it back. Later frames depend on that restore.
     */
    protected Paint _circleEtaPaint;
    /**
     * This paint fills the ETA label box. onDraw temporarily recolors it together with
     * _circleEtaPaint.
     */
    protected Paint _etaBoxPaint;
    protected Paint _pointerPaint;
    protected Paint _gButtonPaint;
    protected Paint _numberPaint;
    protected Paint _etaNumberPaint;

    // Rectangles
    protected RectF _circleRectF = new RectF();

    // Colors
    protected int _pointerColor = DEFAULT_POINTER_COLOR;
    protected int _circleColor = DEFAULT_CIRCLE_COLOR;
    protected int _circleFillColor = DEFAULT_CIRCLE_FILL_COLOR;
    protected int _circleProgressColor = DEFAULT_CIRCLE_PROGRESS_COLOR;
    protected int _circleEtaColor = DEFAULT_CIRCLE_ETA_COLOR;
    /**
     * No styled attribute sets this color, so it keeps its default.
     */
    protected int _circleEtaDangerColor = DEFAULT_CIRCLE_ETA_DANGER_COLOR;

    // Paths
    protected Path _circlePath;
    protected Path _circleProgressPath;
    /**
     * Sweeps from _startAngle through _etaDegrees. When its measured length is zero, onDraw skips
     * the whole ETA mark, box and icon.
     */
    protected Path _etaPath;
    protected Path _etaExtraPath; // ETA path part that exceeds the configured timer duration

    // Sector degrees
    protected float _totalCircleDegrees;
    /**
     * Sweep in degrees from _startAngle to the pointer, always in [0, 360). It is derived from
     * _pointerPosition, so calculatePointerAngle must run first.
     */
    protected float _progressDegrees;
    /**
     * Sweep of the ETA arc, recomputed from _eta by calculateEtaDegrees. setEta animates it
     * separately, and clearEta resets it to zero.
     */
    protected float _etaDegrees;

    // Absolute position of pointer
    protected float _pointerPosition;

    // Absolutes position of pointer
    protected float[] _pointerPositionXY = new float[2];

    // Calculated circle size
    protected float _circleHeight;
    /**
     * These two values are the half-extents of the oval the arcs lie on, not full sizes. initRects
     * builds a rect from minus to plus each value around the origin.
     */
    protected float _circleWidth;

    // Attribute determining if this view is touch sensitive
    protected boolean _isTouchEnabled = true;

    // Listener notified about duration changes and touch tracking
    protected CurvedGTimerChangeListener _curvedGTimerChangeListener;

    // Path measures
    private PathMeasure _circlePathMeasure;
    /**
     * Each of these measures is rebuilt in initPaths whenever the paths are replaced, so it always
     * matches the current path objects.
     */
    private PathMeasure _circleProgressPathMeasure;
    private PathMeasure _etaPathMeasure;

    // Real time duration of the timer (can differ from progress)
    private long _duration;

    // Real ETA time (can differ from progress)
    private long _eta;

    // List of ticks for mapping duration <=> progress
    private Vector<Tick> _ticks;

    // Logo displayed on control
    private Bitmap _brirotoLogoBitmap;

    // Modes of transport displayed on ETA circle tick
    private Bitmap _carBitmap;
    private Bitmap _walkBitmap;
    private Bitmap _bikeBitmap;

    /**
     * Chooses the icon in getModeOfTransportBitmap: 1 is car, 2 is bike, 3 is walk, and any other
     * value falls back to car.
     */
    private int _modeOfTransport;

    /**
     * _pos and _etaRectF are scratch objects that onDraw reuses on each frame instead of
     * allocating new ones while drawing.
     */
    float[] _pos = new float[2];
    RectF _etaRectF = new RectF();

    /**
     * True only while animateDurationAndEta's animator runs. onDraw checks it to hold off the
     * danger coloring until the ETA settles.
     */
    private boolean _animating = false;

    // Animator driving the ETA sweep started by setEta
    private ValueAnimator _etaAnimator;

    /**
     * Each of the three constructors passes its attributes and style to init. The no-attribute
     * form uses only the defaults.
     */
    public CurvedGTimer(Context context) {
        super(context);
        init(null, 0);
    }

    public CurvedGTimer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(attributeSet, 0);
    }

    public CurvedGTimer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(attributeSet, defStyle);
    }

    // Default values
    protected static final int DEFAULT_POINTER_COLOR = Color.argb(255, 74, 138, 255);
    protected static final int DEFAULT_CIRCLE_COLOR = Color.argb(255, 225, 225, 225);
    protected static final int DEFAULT_CIRCLE_FILL_COLOR = Color.TRANSPARENT;
    protected static final int DEFAULT_CIRCLE_PROGRESS_COLOR = Color.argb(255, 0, 112, 224);
    protected static final int DEFAULT_CIRCLE_ETA_COLOR = Color.argb(255, 53, 186, 245);
    protected static final int DEFAULT_CIRCLE_ETA_DANGER_COLOR = Color.argb(255, 218, 29, 93);

    protected static final int DEFAULT_MAX = 320;
    protected static final int DEFAULT_PROGRESS = 0;

    protected static final float DEFAULT_POINTER_RADIUS = 7f;
    protected static final float DEFAULT_POINTER_HALO_BORDER_WIDTH = 2f;
    protected static final float DEFAULT_CIRCLE_STROKE_WIDTH = 10f;
    protected static final float DEFAULT_CIRCLE_X_RADIUS = 30f;
    protected static final float DEFAULT_CIRCLE_Y_RADIUS = 30f;

    protected static final float DEFAULT_START_ANGLE = 270f;
    protected static final float DEFAULT_END_ANGLE = 270f;
    protected static final int DEFAULT_POINTER_ALPHA = 135;
    protected static final int DEFAULT_POINTER_ALPHA_ONTOUCH = 100;

    protected static final boolean DEFAULT_MAINTAIN_EQUAL_CIRCLE = true;
    protected static final boolean DEFAULT_USE_CUSTOM_RADII = false;
    protected static final boolean DEFAULT_MOVE_OUTSIDE_CIRCLE = false;

    // Init drawing parameters
    public void init(AttributeSet attrs, int defStyle) {
        // Load the styled attributes and set their properties
        final TypedArray attributeValues = getContext().obtainStyledAttributes(attrs, R.styleable.CurvedGTimer, defStyle, 0);

        // Attributes must be read first, because initPaints copies the colors and stroke widths
        // from the fields they set.
        initAttributes(attributeValues);

        // The values have already been copied into fields, so the TypedArray can be released here.
        attributeValues.recycle();

        initPaints();

        // The ticks must exist before any recalculation, since calculateEtaPosition calls
        // getProgressForDuration even when _eta is zero.
        initTicks();

        // The bitmaps are decoded once here and then reused on every frame by onDraw.
        _brirotoLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.g_timer_dragger);

        _carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_car);
        _walkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_walk);
        _bikeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bike);
    }

    // Parse library properties
    public void initAttributes (TypedArray attributes){
        // Parse dimensions from defined style
        _pointerHaloBorderWidth = attributes.getDimension(
                R.styleable.CurvedGTimer_pointer_halo_border_width,
                DEFAULT_POINTER_HALO_BORDER_WIDTH * DPTOPX_SCALE);
        // Defaults are given in density-independent units and multiplied by the screen density. At
        // density 2, the default radius of 30 becomes 60 px unless the style supplies a dimension.
        _circleXRadius = attributes.getDimension(
                R.styleable.CurvedGTimer_circle_x_radius,
                DEFAULT_CIRCLE_X_RADIUS * DPTOPX_SCALE);
        _circleYRadius = attributes.getDimension(
                R.styleable.CurvedGTimer_circle_y_radius,
                DEFAULT_CIRCLE_Y_RADIUS * DPTOPX_SCALE );
        _pointerRadius = attributes.getDimension(
                R.styleable.CurvedGTimer_pointer_radius,
                DEFAULT_POINTER_RADIUS * DPTOPX_SCALE );
        _circleStrokeWidth = attributes.getDimension(
                R.styleable.CurvedGTimer_circle_stroke_width,
                DEFAULT_CIRCLE_STROKE_WIDTH * DPTOPX_SCALE );

        _pointerColor = attributes.getColor(R.styleable.CurvedGTimer_pointer_color, DEFAULT_POINTER_COLOR);
        _circleColor = attributes.getColor(R.styleable.CurvedGTimer_circle_color, DEFAULT_CIRCLE_COLOR);
        _circleProgressColor = attributes.getColor(R.styleable.CurvedGTimer_circle_progress_color,DEFAULT_CIRCLE_PROGRESS_COLOR);
        _circleFillColor = attributes.getColor(R.styleable.CurvedGTimer_circle_fill, DEFAULT_CIRCLE_FILL_COLOR);

        _pointerAlphaOnTouch = attributes.getInt(R.styleable.CurvedGTimer_pointer_alpha_ontouch, DEFAULT_POINTER_ALPHA_ONTOUCH);
        // Any value outside the 0..255 alpha range falls back to the default rather than being
        // clamped to the nearest bound.
        if (_pointerAlphaOnTouch > 255 || _pointerAlphaOnTouch < 0) {
            _pointerAlphaOnTouch = DEFAULT_POINTER_ALPHA_ONTOUCH;
        }
        // The default max of 320 equals the progress of the last tick, so 720 minutes fills the
        // whole arc. With another max, the tick progresses no longer line up with the ends of the
        // arc.
        _max = attributes.getInt(R.styleable.CurvedGTimer_max, DEFAULT_MAX);
        _progress = attributes.getInt(R.styleable.CurvedGTimer_progress, DEFAULT_PROGRESS);
        _customRadii = attributes.getBoolean(R.styleable.CurvedGTimer_use_custom_radii, DEFAULT_USE_CUSTOM_RADII);
        _maintainEqualCircle = attributes.getBoolean(R.styleable.CurvedGTimer_maintain_equal_circle, DEFAULT_MAINTAIN_EQUAL_CIRCLE);
        _moveOutsideCircle = attributes.getBoolean(R.styleable.CurvedGTimer_move_outside_circle, DEFAULT_MOVE_OUTSIDE_CIRCLE);

        _startAngle = attributes.getFloat(R.styleable.CurvedGTimer_start_angle, DEFAULT_START_ANGLE);
        // For example, -90 gives ((-90 % 360) + 360) % 360 = 270, and 450 gives 90.
        _startAngle = ((_startAngle % 360) + 360) % 360; // keeps _startAngle in the range [0, 360)
        _endAngle = attributes.getFloat(R.styleable.CurvedGTimer_end_angle, DEFAULT_END_ANGLE);
        _endAngle = ((_endAngle % 360) + 360) % 360; // keeps _endAngle in the range [0, 360)

        // With the default 270 and 270, the end becomes 269.9, so calculateTotalDegrees yields an
        // arc of about 359.9 degrees that starts and ends side by side.
        if (_startAngle == _endAngle){
            // Offset _endAngle by 0.1f so that start and end angles never coincide
            _endAngle = _endAngle - 0.1f ;
        }
    }

    /**
     * Builds every paint from the current color and width fields. It runs in init and again after
     * onRestoreInstanceState, so restored colors take effect.
     */
    public void initPaints (){
        _circlePaint = new Paint();
        _circlePaint.setAntiAlias(true);
        _circlePaint.setDither(true);
        _circlePaint.setColor(_circleColor);
        _circlePaint.setStrokeWidth(_circleStrokeWidth);
        _circlePaint.setStyle(Paint.Style.STROKE);
        _circlePaint.setStrokeJoin(Paint.Join.ROUND);
        _circlePaint.setStrokeCap(Paint.Cap.ROUND);

        _circleFillPaint = new Paint();
        _circleFillPaint.setAntiAlias(true);
        _circleFillPaint.setDither(true);
        _circleFillPaint.setColor(_circleFillColor);
        _circleFillPaint.setStyle(Paint.Style.FILL);

        _circleProgressPaint = new Paint();
        _circleProgressPaint.setAntiAlias(true);
        _circleProgressPaint.setDither(true);
        _circleProgressPaint.setColor(_circleProgressColor);
        _circleProgressPaint.setStrokeWidth(_circleStrokeWidth);
        _circleProgressPaint.setStyle(Paint.Style.STROKE);
        _circleProgressPaint.setStrokeJoin(Paint.Join.ROUND);    // Draw corners of progress with round joins
        _circleProgressPaint.setStrokeCap(Paint.Cap.ROUND);      // Draw round caps on each end of the progress line

        _gButtonPaint = new Paint();
        _gButtonPaint.setAntiAlias(true);
        _gButtonPaint.setColor(getContext().getColor(R.color.timer_button_bg));
        _gButtonPaint.setStyle(Paint.Style.FILL);

        _circleEtaPaint = new Paint();
        _circleEtaPaint.setAntiAlias(true);
        _circleEtaPaint.setDither(true);
        _circleEtaPaint.setColor(_circleEtaColor);
        // The ETA arc is one third as thick as the main arc: a 30 px stroke gives a 10 px ETA
        // line.
        _circleEtaPaint.setStrokeWidth(_circleStrokeWidth / 3);
        _circleEtaPaint.setStyle(Paint.Style.STROKE);
        _circleEtaPaint.setStrokeJoin(Paint.Join.ROUND);    // Draw corners of progress with round joins
        _circleEtaPaint.setStrokeCap(Paint.Cap.ROUND);      // Draw round caps on each end of the progress line

        _etaBoxPaint = new Paint();
        _etaBoxPaint.setAntiAlias(true);
        _etaBoxPaint.setDither(true);
        _etaBoxPaint.setColor(_circleEtaColor);
        _etaBoxPaint.setStrokeWidth(_circleStrokeWidth / 3);
        _etaBoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _etaBoxPaint.setStrokeJoin(Paint.Join.ROUND);    // Draw corners of progress with round joins
        _etaBoxPaint.setStrokeCap(Paint.Cap.ROUND);      // Draw round caps on each end of the progress line

        _pointerPaint = new Paint();
        _pointerPaint.setAntiAlias(true);
        _pointerPaint.setDither(true);
        _pointerPaint.setStyle(Paint.Style.FILL);
        _pointerPaint.setColor(_pointerColor);
        _pointerPaint.setStrokeWidth(_pointerRadius);

        _numberPaint = new Paint();
        _numberPaint.setAntiAlias(true);
        _numberPaint.setColor(_circleProgressColor);
        _numberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Centered alignment lets drawTextAndMarker pass the marker's x directly, so each label
        // sits centered over its dot.
        _numberPaint.setTextSize(H.dpToPx(18));
        _numberPaint.setTextAlign(Paint.Align.CENTER);

        _etaNumberPaint = new Paint();
        _etaNumberPaint.setAntiAlias(true);
        _etaNumberPaint.setColor(Color.WHITE);
        _etaNumberPaint.setStyle(Paint.Style.STROKE);
        _etaNumberPaint.setTextSize(H.dpToPx(12));
        _etaNumberPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * An immutable pairing of a duration in milliseconds with the progress value it sits at on the
     * arc. Its values are read through static getters that take the tick.
     */
    public static class Tick {
        private int _progress;
        private long _duration;

        public Tick(long duration, int progress) {
            _duration = duration;
            _progress = progress;
        }

        public static int getProgress(Tick tick) {
            return tick._progress;
        }

        public static long getDuration(Tick tick) {
            return tick._duration;
        }
    }

    /**
     * Fills the lookup table in ascending order of both duration and progress. Both lookup methods
     * rely on this, because they scan forward and stop at the first tick at or above the input.
     */
    private void initTicks() {
        _ticks = new Vector<>();

        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 0, 0));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 5, 17));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 10, 33));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 15, 49));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 20, 63));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 25, 77));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 30, 90));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 35, 103));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 40, 116));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 45, 127));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 50, 140));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 55, 151));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 60, 160));

        // Beyond 60 minutes the duration steps widen to 15, 30 and 60 minutes while the progress
        // steps stay near 8 to 12, so long durations get less arc per minute.
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 75, 168));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 90, 176));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 105, 184));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 120, 193));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 150, 201));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 180, 210));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 210, 220));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 240, 230));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 300, 240));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 360, 251));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 420, 262));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 480, 271));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 540, 283));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 600, 295));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 660, 307));
        _ticks.add(new Tick(DateUtils.MINUTE_IN_MILLIS * 720, 320));
    }

    // Initialize the paths based on path bounds
    public void initPaths (){
        // Every path shares _circleRectF and _startAngle. The sweeps must already be computed,
        // which recalculateAll and setEta's update listener both ensure before calling here.
        _circlePath = new Path();
        _circlePath.addArc(_circleRectF, _startAngle, _totalCircleDegrees);

        _circleProgressPath = new Path();
        _circleProgressPath.addArc(_circleRectF, _startAngle, _progressDegrees);

        _etaPath = new Path();
        _etaPath.addArc(_circleRectF, _startAngle, _etaDegrees);

        _etaExtraPath = new Path();
        // Starts where the progress arc ends and sweeps the rest of the way to the ETA. onDraw
        // strokes it only when _eta exceeds _duration.
        _etaExtraPath.addArc(_circleRectF, _startAngle + _progressDegrees, _etaDegrees - _progressDegrees);

        // Init path measures
        _circlePathMeasure = new PathMeasure();
        // Passing false for forceClosed makes the measured length the arc alone, with no closing
        // chord back to the start.
        _circlePathMeasure.setPath(_circlePath, false);

        _circleProgressPathMeasure = new PathMeasure();
        _circleProgressPathMeasure.setPath(_circleProgressPath, false);

        _etaPathMeasure = new PathMeasure();
        _etaPathMeasure.setPath(_etaPath, false);
    }
    /**
     * The rect is centered on the origin because onDraw first translates the canvas to the view's
     * center.
     */
    public void initRects(){
        _circleRectF.set(-_circleWidth , -_circleHeight , _circleWidth, _circleHeight);
    }
    /**
     * Draws in layers from back to front: tick markers and labels, the background arc, the
     * progress arc, the fill, then the ETA arc, its mark and label box, and finally the logo at
     * the pointer. It reads only precomputed paths and positions, apart from the ETA box layout.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the view center lets every path and position computed around (0,0)
        // land in the middle of the view.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // Fraction of the arc covered by progress. drawTextAndMarker compares it with each marker
        // step to choose the marker's color.
        float progress = (float) _progress / (float) _max;

        // Markers sit at fixed fractions of the arc length. With the default max, 0.5 is progress
        // 160, the tick for 60 minutes, and 1.0 is progress 320, the tick for 720 minutes.
        this.drawTextAndMarker(canvas, progress, 0.0f, "0");
        this.drawTextAndMarker(canvas, progress, 0.125f, "");
        this.drawTextAndMarker(canvas, progress, 0.25f, "");
        this.drawTextAndMarker(canvas, progress, 0.375f, "");
        this.drawTextAndMarker(canvas, progress, 0.5f, "1");
        this.drawTextAndMarker(canvas, progress, 0.625f, "2");
        this.drawTextAndMarker(canvas, progress, 0.75f, "4");
        this.drawTextAndMarker(canvas, progress, 1.0f, "12");

        // Draw the background circle
        canvas.drawPath(_circlePath, _circlePaint);

        // Draw progress circle
        canvas.drawPath(_circleProgressPath, _circleProgressPaint);
        // The fill paint is transparent by default, so this layer shows only when a fill color is
        // set through the attributes.
        canvas.drawPath(_circlePath, _circleFillPaint);

        // Draw ETA circle
        canvas.drawPath(_etaPath, _circleEtaPaint);

        // Draw ETA mark and text if ETA is configured
        if (_etaPathMeasure.getLength() > 0) {
            // This block is reached only when the ETA arc has length, that is, when _eta maps past
            // the start of the arc. After clearEta it is skipped.
            String eta = this.getEtaString();

            float width = _etaNumberPaint.measureText(eta);

            // Places a small dot at the start of the whole arc, where the ETA arc begins.
            _circlePathMeasure.getPosTan(0.0f, _pos, null);

            canvas.drawCircle(_pos[0], _pos[1], H.dpToPx(2), _circleEtaPaint);

            // if eta > duration -> bar should have red color on the dangerous part of green bar
            if (_eta > _duration && !_animating) {
                // These paints are shared and persist between frames, so they are switched back
                // after the box and text are drawn below.
                _etaBoxPaint.setColor(_circleEtaDangerColor);
                _circleEtaPaint.setColor(_circleEtaDangerColor);
                canvas.drawPath(_etaExtraPath, _circleEtaPaint);
            }

            // The box is wide enough for the text plus fixed padding for the icon on the left and
            // a margin around the text.
            float boxWidth = width + H.dpToPx(24);

            _etaPathMeasure.getPosTan(_etaPathMeasure.getLength(), _pos, null);

            // The box slides along with the mark: at the start of the arc it extends right, and at
            // the end it extends left. For example, an ETA arc of 90 px on a 360 px circle gives
            // 0.25, so a 100 px box spans x-25 to x+75 around the mark.
            float funcAlpha = _etaPathMeasure.getLength() / _circlePathMeasure.getLength();

            // The box occupies a fixed vertical band from H.dpToPx(16) to H.dpToPx(32) below the
            // center. Only its horizontal position follows the ETA mark.
            _etaRectF.set(
                    _pos[0] - funcAlpha * boxWidth,
                    H.dpToPx(16),
                    _pos[0] - funcAlpha * boxWidth + boxWidth,
                    H.dpToPx(32)
                    );
            canvas.drawRoundRect(_etaRectF, 16, 16, _etaBoxPaint);
            // Connects the box to the end of the ETA arc with a vertical line at the mark's x.
            canvas.drawLine(_pos[0], H.dpToPx(20), _pos[0], _pos[1], _circleEtaPaint);

            // The icon and the text both use the same left edge as the box, so they move with it.
            canvas.drawBitmap(
                    getModeOfTransportBitmap(),
                    _pos[0] - funcAlpha * boxWidth + H.dpToPx(2),
                    H.dpToPx(16),
                    _pointerPaint);

            canvas.drawText(
                    eta,
                    _pos[0] - funcAlpha * boxWidth + H.dpToPx(20),
                    H.dpToPx(28),
                    _etaNumberPaint);

            // Restore the regular ETA colors after drawing
            if (_eta > _duration && !_animating) {
                // Undoes the danger recolor so that the next frame starts from the normal ETA
                // color.
                _etaBoxPaint.setColor(_circleEtaColor);
                _circleEtaPaint.setColor(_circleEtaColor);
            }
        }

        // Draw the Logo
        canvas.drawBitmap(
                _brirotoLogoBitmap,
                _pointerPositionXY[0] - _brirotoLogoBitmap.getWidth() / 2,
                _pointerPositionXY[1] - _brirotoLogoBitmap.getHeight() / 2,
                _pointerPaint);
    }

    /**
     * Draws one marker dot at the given fraction of the arc length, and its label if one is given.
     * A new array is allocated on each call.
     */
    private void drawTextAndMarker(Canvas canvas, float progress, float step, String text) {
        float[] position = new float[2];

        // Positions are taken by distance along the arc rather than by angle, so each step is a
        // share of arc length even on an elliptical arc.
        _circlePathMeasure.getPosTan(_circlePathMeasure.getLength() * step, position, null);

        // The comparison is strict, so the marker at step 0 takes the progress color as soon as
        // progress is above zero, and a marker exactly at the progress value stays in the
        // background color.
        canvas.drawCircle(position[0], position[1], H.dpToPx(3),
                progress > step ? _circleProgressPaint : _circlePaint);

        if (!Helpers.isEmpty(text)) {
            // Only x follows the marker. Every label shares the same y of H.dpToPx(6), so all
            // labels sit on one horizontal line whatever the arc's height at that point.
            canvas.drawText(
                    text,
                    position[0],
                    H.dpToPx(6),
                    _numberPaint);
        }
    }

    /**
     * Sets the measured size, derives the oval half-extents from the unreduced width and height
     * minus the stroke, pointer and halo insets, then rebuilds everything with recalculateAll.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int defaultHeight = getSuggestedMinimumHeight();
        int defaultWidth = getSuggestedMinimumWidth();

        int height = getDefaultSize(defaultHeight, heightMeasureSpec);
        int width = getDefaultSize(defaultWidth, widthMeasureSpec);

        // The view is reported as square, but the radii below still start from the original width
        // and height and are equalized afterwards.
        if (_maintainEqualCircle) {
            int min = Math.min(width, height);
            setMeasuredDimension(min, min);
        } else{
            setMeasuredDimension(width, height);
        }

        // Example at density 1 with default widths (stroke 10, pointer 7, halo 2): a 400x300 view
        // gives 150-10-7-3 = 130 for height and 200-20 = 180 for width. With equal circle on, both
        // become 130.
        _circleHeight = (float) height / 2 - _circleStrokeWidth - _pointerRadius - (_pointerHaloBorderWidth * 1.5f);
        _circleWidth = (float) width / 2 - _circleStrokeWidth - _pointerRadius - (_pointerHaloBorderWidth * 1.5f);

        // Replace _circleHeight and _circleWidth if custom radii are used (if the new value is smaller)
        if (_customRadii){
            // The smaller of the size-based and custom values wins for each axis, so custom radii
            // can only shrink the arc.
            if (_circleYRadius - _circleStrokeWidth - _pointerRadius - _pointerHaloBorderWidth < _circleHeight)
                _circleHeight = _circleYRadius - _circleStrokeWidth - _pointerRadius - (_pointerHaloBorderWidth * 1.5f);
            if (_circleXRadius - _circleStrokeWidth - _pointerRadius - _pointerHaloBorderWidth < _circleWidth)
                _circleWidth =  _circleXRadius - _circleStrokeWidth - _pointerRadius - (_pointerHaloBorderWidth * 1.5f);
        }

        // Choose the smaller so that the circle is a circle
        if (_maintainEqualCircle)
            _circleWidth = _circleHeight = Math.min(_circleHeight,_circleWidth);

        // Re-initialize the paths
        recalculateAll();
    }
    /**
     * Reads back the Bundle written by onSaveInstanceState, under the same keys. The cast expects
     * exactly that Bundle. Only max, progress, the circle and pointer colors, the alphas and the
     * touch flag come back.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("PARENT"));

        // Update values
        _max = bundle.getInt("MAX");
        _progress = bundle.getInt("PROGRESS");

        _circleColor = bundle.getInt("mCircleColor");
        _circleProgressColor = bundle.getInt("mCircleProgressColor");

        _pointerColor = bundle.getInt("mPointerColor");
        _pointerAlpha = bundle.getInt("mPointerAlpha");
        _pointerAlphaOnTouch = bundle.getInt("mPointerAlphaOnTouch");

        _isTouchEnabled = bundle.getBoolean("isTouchEnabled");

        // The paints hold copies of the colors, so they must be rebuilt for the restored colors to
        // show.
        initPaints();

        recalculateAll();
    }
    /**
     * Wraps the parent state in a Bundle alongside this view's own values. _duration and _eta are
     * not written to it.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();

        state.putParcelable("PARENT", superState);
        state.putInt("MAX", _max);
        state.putInt("PROGRESS", _progress);

        state.putInt("mCircleColor", _circleColor);
        state.putInt("mCircleProgressColor", _circleProgressColor);

        state.putInt("mPointerColor", _pointerColor);
        state.putInt("mPointerAlpha", _pointerAlpha);
        state.putInt("mPointerAlphaOnTouch", _pointerAlphaOnTouch);

        state.putBoolean("isTouchEnabled", _isTouchEnabled);

        return state;
    }
    /**
     * Maps only the horizontal finger position onto progress, whatever the arc's shape. DOWN
     * starts tracking, MOVE and UP snap the duration to a tick and report it, and UP and CANCEL
     * end tracking. It returns true so that the whole gesture is delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!_isTouchEnabled) {
            return false;
        }

        float x = event.getX();
        // Treats the arc's bounding width as a horizontal slider centered in the view. For
        // example, with a 300 px view and a _circleWidth of 130, the rect is 260 wide and starts
        // at 20, so x = 150 gives (150-20)/260 = 0.5.
        float tattooNewProgress = (x - (getWidth() - _circleRectF.width()) / 2) / _circleRectF.width();

        // The int cast truncates, so 0.5 with max 320 gives 160, and values just below a whole
        // step round down.
        _progress = (int) (tattooNewProgress * _max);

        // Clamping keeps progress in 0.._max when the finger is beyond either end of the rect,
        // including negative fractions left of it.
        _progress = (_progress >= 0 ? _progress : 0);
        _progress = _progress <= _max ? _progress : _max;

        switch (event.getAction()) {
            // The first touch moves the pointer immediately but does not change or report the
            // duration.
            case MotionEvent.ACTION_DOWN:
                if (_curvedGTimerChangeListener != null)
                    _curvedGTimerChangeListener.onStartTrackingTouch(this);

                // Recalculate the pointer and progress stuff as well as reinitializing the paths
                recalculateAll();
                // Redraw the view
                invalidate();

                break;

            // The pointer follows the unsnapped progress, while _duration jumps to the nearest
            // tick. The listener is told on every move, with fromUser true.
            case MotionEvent.ACTION_MOVE:

                // Recalculate the pointer and progress stuff as well as reinitializing the paths
                recalculateAll();
                // Redraw the view
                invalidate();

                // Recalculate the duration
                _duration = getDurationForProgress(_progress);

                if (_curvedGTimerChangeListener != null)
                    _curvedGTimerChangeListener.onDurationChanged(this, _duration, true);

                break;

            // This branch recalculates and reports the final snapped duration but does not
            // invalidate. The last MOVE has already requested a redraw.
            case MotionEvent.ACTION_UP:

                if (_curvedGTimerChangeListener != null)
                    _curvedGTimerChangeListener.onStopTrackingTouch(this);

                recalculateAll();

                // Recalculate the duration
                _duration = getDurationForProgress(_progress);

                if (_curvedGTimerChangeListener != null)
                    _curvedGTimerChangeListener.onDurationChanged(this, _duration, true);

                break;
            // Ends tracking and redraws without recomputing the duration.
            case MotionEvent.ACTION_CANCEL:

                if (_curvedGTimerChangeListener != null)
                    _curvedGTimerChangeListener.onStopTrackingTouch(this);

                // redraw
                invalidate();

                break;
        }

        // During a drag, this keeps a scrolling parent from taking over the gesture once
        // horizontal movement begins.
        if (event.getAction() == MotionEvent.ACTION_MOVE)
            if (this.getParent() != null)
                this.getParent().requestDisallowInterceptTouchEvent(true);

        return true;
    }

    /**
     * The order matters. The total sweep feeds the pointer angle, which feeds the progress sweep.
     * The rect and sweeps feed the paths, and the progress path gives the pointer's XY.
     */
    public void recalculateAll() {
        // Recalculate the total angle (in case _max has been changed)
        calculateTotalDegrees();
        // Recalculate the pointer angle
        calculatePointerAngle();
        // Recalculate the progress angle
        calculateProgressDegrees();
        // Recalculate the eta angle
        calculateEtaDegrees();
        // Reinitialize the path bounds
        initRects();
        // Reinitialize paths
        initPaths();
        // Recalculate the pointer position
        calculatePointerXYPosition();
    }

    // Calculate the total degrees between start and end angles
    public void calculateTotalDegrees() {
        // For example, start 180 and end 0 give (360 - 180) % 360 = 180, and start 0 and end 180
        // give 540 % 360 = 180. A result of exactly 0 becomes a full 360.
        _totalCircleDegrees = ((360.0f - (_startAngle - _endAngle)) % 360.0f);
        if (_totalCircleDegrees <= 0.0f) {
            _totalCircleDegrees = 360.0f;
        }
    }
    // Calculate the degrees at which the pointer should be drawn
    public void calculatePointerAngle() {
        // With progress 160 of 320 and a total of 359.9, this gives 0.5 * 359.9 + 270 = 449.95,
        // which wraps to 89.95. calculateProgressDegrees then gets 89.95 - 270 + 360 = 179.95.
        float progressPercent = (float) _progress / (float) _max;
        _pointerPosition = (progressPercent * _totalCircleDegrees + _startAngle) % 360.0f;
    }
    // Calculate the degrees of progress (between 0 and _pointerPosition)
    public void calculateProgressDegrees() {
        // Calculate the new number of degrees
        _progressDegrees = _pointerPosition - _startAngle;
        // Maybe _progressDegrees is a negative number now...
        _progressDegrees = _progressDegrees < 0 ? _progressDegrees + 360.0f : _progressDegrees;
    }
    // Calculate the degrees of the ETA arc (between _startAngle and the ETA mark)
    public void calculateEtaDegrees() {
        // Calculate the new number of degrees
        _etaDegrees = calculateEtaPosition() - _startAngle;
        // Maybe _etaDegrees is a negative number now...
        _etaDegrees = _etaDegrees < 0 ? _etaDegrees + 360.0f : _etaDegrees;
    }
    // Calculate the degrees at which the eta mark should be drawn
    public int calculateEtaPosition() {
        // This goes through the same interpolation as setDuration, then truncates to a whole
        // degree. An ETA of 30 minutes gives progress 90, so 90/320 * 359.9 + 270 ≈ 371.22, which
        // wraps to 11. The ETA sweep then becomes 11 - 270 + 360 = 101.
        float progressPercent = (float) getProgressForDuration(_eta) / (float) _max;
        return (int)((progressPercent * _totalCircleDegrees + _startAngle) % 360.0f);
    }
    // Calculate the absolute position of the pointer
    public void calculatePointerXYPosition(){

        // Takes the point at the end of the progress arc and writes it into _pointerPositionXY,
        // which onDraw uses to center the logo.
        PathMeasure pathMeasure = new PathMeasure(_circleProgressPath, false);

        // Fall back to the start of the circle if no position is available on the progress path
        if (!pathMeasure.getPosTan(pathMeasure.getLength(), _pointerPositionXY, null)) {
            pathMeasure = new PathMeasure(_circlePath, false);
            pathMeasure.getPosTan(0.0f, _pointerPositionXY, null);
        }
    }

    /**
     * Sets change listener of custom GTimer
     * @param listener listener notified about duration changes and touch tracking
     */
    public void setCurvedGTimerChangeListener(CurvedGTimerChangeListener listener) {
        // Only one listener is kept, and a later call replaces it. Passing null stops all
        // notifications, since every call site checks for null.
        _curvedGTimerChangeListener = listener;
    }

    /**
     * Interpolates linearly between the two ticks around the duration. For 7.5 minutes (450000
     * ms), the ticks are 5 minutes at 17 and 10 minutes at 33, giving (150000*17 + 150000*33) /
     * 300000 = 25. Durations below 0 give 0, and those above 720 minutes give the last tick's 320.
     */
    private int getProgressForDuration(long duration) {
        Tick previousTick = _ticks.firstElement();
        Tick nextTick = _ticks.lastElement();

        for (Tick tick: _ticks) {
            if (duration >= Tick.getDuration(tick)) {
                previousTick = tick;
            }

            if (duration <= Tick.getDuration(tick)) {
                nextTick = tick;

                break;
            }
        }

        // This covers an exact tick match or an input off either end of the table, where both
        // bounds are the same tick. It also avoids dividing by zero below.
        if (Tick.getDuration(nextTick) <= Tick.getDuration(previousTick)) {
            return Tick.getProgress(nextTick);
        }

        // Each bound is weighted by the distance to the other bound, so the closer tick counts
        // more. The result is truncated to an int.
        long diff23 = Tick.getDuration(nextTick) - duration;
        long diff31 = duration - Tick.getDuration(previousTick);

        return (int) ((double) (diff23 * Tick.getProgress(previousTick) + diff31 * Tick.getProgress(nextTick)) /
                (double) (Tick.getDuration(nextTick) - Tick.getDuration(previousTick)));
    }

    /**
     * Unlike getProgressForDuration, this does not interpolate. It returns the duration of
     * whichever surrounding tick is nearer in progress. Progress 25 lies 8 past 17 and 8 before
     * 33, so it gives 5 minutes, while progress 26 gives 10 minutes.
     */
    private long getDurationForProgress(int progress) {
        Tick previousTick = _ticks.firstElement();
        Tick nextTick = _ticks.lastElement();

        for (Tick tick: _ticks) {
            if (progress > Tick.getProgress(tick)) {
                previousTick = tick;
            }

            if (progress <= Tick.getProgress(tick)) {
                nextTick = tick;

                break;
            }
        }

        // Discretize the time slider strongly
        Tick resultTick = previousTick;

        // On a tie the strict comparison keeps the lower tick. Progress 0 matches the first tick
        // on both sides and returns 0.
        if (progress - Tick.getProgress(previousTick) > Tick.getProgress(nextTick) - progress) {
            resultTick = nextTick;
        }

        return Tick.getDuration(resultTick);
    }

    /**
     * Sets the duration from code. The pointer moves to the interpolated progress without
     * snapping, and the listener always hears the duration with fromUser false, even when the
     * progress did not change.
     */
    public void setDuration(long duration) {
        _duration = duration;

        updateProgress();

        if (_curvedGTimerChangeListener != null)
            _curvedGTimerChangeListener.onDurationChanged(this, _duration, false);
    }


    private void updateProgress() {
        // Recalculation and redraw happen only when the progress actually changes. Two durations
        // that interpolate to the same int leave the view as it is.
        int progress = getProgressForDuration(_duration);

        if (progress != _progress) {
            _progress = progress;

            recalculateAll();
            invalidate();
        }
    }

    /**
     * Animates the ETA arc from its current sweep to the new one over 300 ms. Each frame only
     * rebuilds the paths, since nothing else depends on the ETA sweep. If the ETA is unchanged,
     * there is no animation, but the transport mode is still updated.
     */
    public void setEta(long eta, int modeOfTransport) {
        if (eta != _eta) {
            // The start value is captured before _eta changes, because calculateETADegrees
            // overwrites the field with the target.
            final float startDegrees = _etaDegrees;

            _eta = eta;

            calculateEtaDegrees();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(startDegrees, _etaDegrees);

            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Each frame writes the animated sweep into _etaDegrees and rebuilds the paths,
            // leaving the pointer and the progress arc alone.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Recalculate the eta angle
                    _etaDegrees = (float) animation.getAnimatedValue();
                    // Reinitialize paths
                    initPaths();

                    invalidate();
                }
            });
            valueAnimator.start();
            // The animator is kept so that clearEta can cancel it. Otherwise later frames would
            // restore a nonzero sweep after the clear.
            _etaAnimator = valueAnimator;
        }

        if (_modeOfTransport != modeOfTransport) {
            _modeOfTransport = modeOfTransport;
        }
    }

    /**
     * Cancels any ETA sweep in progress and zeroes both the ETA and its sweep. The empty ETA path
     * then makes onDraw skip the mark, box and icon.
     */
    public void clearEta() {
        if (_etaAnimator != null) {
            _etaAnimator.cancel();
        }
        _eta = 0;
        _etaDegrees = 0.0f;

        initPaths();

        invalidate();
    }

    /**
     * This returns the last duration set by touch, setDuration or animateDurationAndEta. During a
     * drag it holds the snapped tick value, not the raw progress.
     */
    public long getDuration() {
        return _duration;
    }

    /**
     * Called from the animator's end callback, so the danger coloring reappears only once the
     * animation finishes.
     */
    private void endAnimation() {
        _animating = false;
    }

    /**
     * Sets the ETA without recalculating. The caller runs recalculateAll afterwards so the ETA
     * sweep follows.
     */
    private void applyEta(long eta) {
        _eta = eta;
    }

    /**
     * Moves the pointer and the ETA together over 300 ms. Progress animates from its current value
     * to the interpolated target, and the ETA follows linearly. If only the ETA changed, it hands
     * off to setEta instead.
     */
    public void animateDurationAndEta(long duration, final long eta, int modeOfTransport) {
        // An unchanged duration leaves progress where it is, so only the ETA needs animating and
        // the listener is not notified.
        if (duration == _duration) {
            setEta(eta, modeOfTransport);

            return;
        }

        int newProgress = getProgressForDuration(duration);

        // The duration is stored right away, so getDuration reports the target value while the
        // pointer is still moving.
        _duration = duration;

        final long startEta = _eta;
        final long etaDiff = eta - startEta;

        // Animating ints keeps each frame's progress whole, matching the type of _progress.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(_progress, newProgress);

        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                _progress = (int) animation.getAnimatedValue();

                // The ETA follows the interpolated fraction. From 600000 to 1200000 ms, a fraction
                // of 0.5 gives 600000 + 0.5 * 600000 = 900000 ms.
                CurvedGTimer.this.applyEta((long) (animation.getAnimatedFraction() * etaDiff + (float) startEta));

                // Recalculate the pointer and progress stuff as well as reinitializing the paths
                recalculateAll();
                // Redraw the view
                invalidate();
            }
        });
        // On completion the exact target ETA is applied, overriding any rounding from the last
        // frame. The flag is cleared and a final redraw is made, which may now show the danger
        // color.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applyEta(eta);
                endAnimation();
                recalculateAll();
                invalidate();
            }
        });
        // The flag is set before starting, so every animated frame already suppresses the danger
        // coloring.
        _animating = true;
        valueAnimator.start();

        // The listener hears the final duration at the start of the animation, not when it ends,
        // with fromUser false.
        if (_curvedGTimerChangeListener != null) {
            _curvedGTimerChangeListener.onDurationChanged(this, _duration, false);
        }

        if (_modeOfTransport != modeOfTransport) {
            _modeOfTransport = modeOfTransport;
        }
    }

    /**
     * Formats the ETA as whole hours and the remaining whole minutes, ignoring seconds. For
     * example, 5400000 ms is 1 hour plus 30 minutes, giving the plural hour string for 1 followed
     * by "30" and the short minute unit. An ETA under one minute gives an empty string.
     */
    private String getEtaString() {
        int hours = (int) (_eta / (DateUtils.MINUTE_IN_MILLIS * 60));

        int minutes = (int)
                (_eta / DateUtils.MINUTE_IN_MILLIS) % 60;

        StringBuilder builder = new StringBuilder();

        if (hours > 0) {
            // A space is added only when something precedes it. For the hours part the builder is
            // still empty, so nothing is added there.
            builder.append(builder.length() > 0 ? " " : "");
            builder.append(getResources().getQuantityString(R.plurals.common_hours_1d, hours, hours));
        }

        if (minutes > 0) {
            builder.append(builder.length() > 0 ? " " : "");
            builder.append(minutes);
            builder.append(" ");
            builder.append(G.getStr(R.string.min_short));
        }

        return builder.toString();
    }

    /**
     * Only codes 1, 2 and 3 are told apart. Unknown codes, including the initial 0, show the car
     * icon.
     */
    private Bitmap getModeOfTransportBitmap() {
        switch (_modeOfTransport) {
            case 1: {
                return _carBitmap;
            }

            case 2: {
                return _bikeBitmap;
            }

            case 3: {
                return _walkBitmap;
            }

            default: {
                return _carBitmap;
            }
        }
    }

    /**
     * onTouchEvent checks this flag first and ignores all touches while it is false. The flag is
     * saved and restored with the instance state.
     */
    public boolean isTouchEnabled() {
        return _isTouchEnabled;
    }

    public void setIsTouchEnabled(boolean isTouchEnabled) {
        _isTouchEnabled = isTouchEnabled;
    }

    /**
     * onStartTrackingTouch fires on DOWN, and onStopTrackingTouch on UP or CANCEL.
     * onDurationChanged reports fromUser true for drags and false for setDuration and
     * animateDurationAndEta.
     */
    public interface CurvedGTimerChangeListener {
        void onStartTrackingTouch(CurvedGTimer seekBar);

        void onDurationChanged(CurvedGTimer seekBar, long duration, boolean fromUser);

        void onStopTrackingTouch(CurvedGTimer seekBar);
    }
}
