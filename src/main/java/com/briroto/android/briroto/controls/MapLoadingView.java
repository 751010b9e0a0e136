package com.briroto.android.briroto.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.briroto.android.briroto.R;

/**
 * A view that indicates whether the user's Google Map is loading.
 */
public class MapLoadingView extends RelativeLayout {

    /**
     * False from show(); true only once the hide fade-out has finished.
     */
    private boolean hidden;

    public MapLoadingView(Context context) {
        this(context, null, 0);
    }

    public MapLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_map_loading, this, true);
    }

    /**
     * Shows the loading view with an animation.
     */
    public void show() {
        // Cleared first so the rotation chain, started only after the 100 ms fade-in, keeps going.
        hidden = false;
        setRotation(randomStartRotation());
        // hide() leaves the view 80 px lower, so it is put back in place before it shows again.
        setTranslationY(0.0f);
        setAlpha(0.0f);
        setVisibility(VISIBLE);
        animate()
                .alpha(1.0f)
                .setDuration(100)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        startRotating();
                    }
                })
                .start();
    }
    /**
     * Hides the loading view with an animation.
     */
    public void hide() {
        // Fades out and slides down 80 px together over 800 ms. Alpha is reset to 1 after it goes
        // GONE, which is why show() sets it to 0 again.
        animate()
                .alpha(0.0f)
                .setDuration(800)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                        setAlpha(1.0f);
                        hidden = true;
                    }
                })
                .start();
        animate().translationYBy(80)
                .setDuration(800)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Initiates a semi-random pseudo-pulsating rotation animation.
     */
    private void startRotating() {
        animateRotation();
    }

    /**
     * Each step rotates, then waits 400 to 1400 ms, then rotates again. The hidden flag is checked
     * both when the rotation ends and when the delay fires, so hide() during either stage ends the
     * loop.
     */
    private void animateRotation() {
        float rotation = randomRotationDelta();

        animate().rotationBy(rotation)
                .setDuration(rotationDuration(rotation))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!hidden) {
                            scheduleNextRotation();
                        }
                    }
                }).start();
    }

    private void scheduleNextRotation() {
        long delay = (long) (Math.random() * 1000) + 400;
        // Runs on the looper of the calling thread; the end actions that call this run on the UI
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hidden) {
                    animateRotation();
                }
            }
        }, delay);
    }

    /**
     * Generates a random rotation amount whose magnitude lies within the [90, 180] interval.
     */
    private float randomRotationDelta() {
        // Values below 90 are mirrored to the negative side: 30 becomes -120, 120 stays 120. The
        // result lies in [90, 180) or (-180, -90].
        float delta = (float) (Math.random() * 180);
        if (delta < 90) {
            delta = -1 * delta - 90;
        }
        return delta;
    }

    /**
     * Generates a random initial rotation within the [0, 360] interval.
     */
    private float randomStartRotation() {
        return (float) (Math.random() * 360);
    }

    /**
     * Calculates a duration for a rotation (may be negative) using a speed constant.
     */
    private long rotationDuration(float rotation) {
        // 0.18 degrees per millisecond: 90 degrees takes 500 ms, -180 takes 1000 ms.
        return (long) (Math.abs(rotation) / 0.18f);
    }
}
