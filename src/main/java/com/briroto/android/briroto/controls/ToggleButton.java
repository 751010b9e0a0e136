/*
 * Replaces the toggle button's own touch handling with a gesture detector: a single tap toggles
 * it, and a horizontal drag sets it on or off, each with a click sound. The detector and touch
 * listener are created when the view is attached and dropped on detach. Padding shifts the text
 * toward one side or the other depending on the checked state.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.Debug;

public class ToggleButton extends android.widget.ToggleButton {
    /**
     * Null while detached; the touch listener checks it before passing events on.
     */
    GestureDetector _gestureDetector;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        // Default toggle button style attribute.
        this(context, attrs, 2130772139);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoToggleButton, defStyle, 0);
        a.recycle();

        updatePadding(isChecked());

        G.get().setTypeface(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Built only once per attachment. onDetachedFromWindow nulls it, so the next attach builds
        // a fresh detector and listener.
        if (null == _gestureDetector) {
            _gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                // Toggle on a single tap.
                //
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    toggle();
                    return true;
                }

                // Swiping left checks the button, swiping right unchecks it.
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceX is the previous x minus the new x. A move from x=100 to x=95 gives
                    // 5, over the 2 px threshold, and unchecks; a move to the right past -2
                    // checks. A drag step that changes nothing plays no sound.
                    if (distanceX > 2) {
                        if (isChecked()) {
                            playSoundEffect(SoundEffectConstants.CLICK);
                            setChecked(false);
                        }
                    }
                    else if (distanceX < -2) {
                        if (!isChecked()) {
                            playSoundEffect(SoundEffectConstants.CLICK);
                            setChecked(true);
                        }
                    }
                    return true;
                }
            });

            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Cancel events never reach the detector, and any exception it throws is
                    // logged and ignored.
                    if ((null != _gestureDetector)
                     && (null != v)
                     && (null != event)
                   && (MotionEvent.ACTION_CANCEL != Reflection._MotionEvent.getActionMasked(event)))
                    {
                        try {
                            _gestureDetector.onTouchEvent(event);
                        } catch (Throwable ex) {
                            Debug.ex(ex, false);
                        }
                    }
                    // Always consuming the event keeps the base button's own click handling from
                    // running, so taps toggle only through onSingleTapUp.
                    return true;
                }
            });

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != _gestureDetector) {
            setOnTouchListener(null);
            _gestureDetector = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setChecked(boolean isChecked) {
        updatePadding(isChecked);
        super.setChecked(isChecked);
    }

    /**
     * Checked gives 10 dp on the left and 36 dp on the right, and unchecked the mirror, so the
     * text sits toward one side.
     */
    private void updatePadding(boolean isChecked) {
        final int paddingLeft = G.get().DpToPixelSize(10.0f);
        final int paddingRight = G.get().DpToPixelSize(36.0f);

        if (isChecked) {
            setPadding(paddingLeft, 0, paddingRight, 0);
        } else {
            setPadding(paddingRight, 0, paddingLeft, 0);
        }
    }
}
