/*
 * Draws page dots for a wearable GridViewPager and fades them in and out with touch. The host
 * passes in the pager through setViewPager and the index through setPage, and onDraw reads the
 * column count of the pager's current row on each draw. onDown cancels any queued fade-out and
 * fades in. onUp queues the fade-out on a Handler a second later, and detaching from the window
 * drops that queued task.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Draws a row of dots near the top of its view, one dot for each column of a GridViewPager, and highlights
 * the current page. The indicator fades in on touch down and fades out a second after touch up.
 */

public class PageIndicator extends View {

    /**
     * This field is package-private so the anonymous fadeOutTask can start it. Fill-after keeps
     * the view at alpha 0 once the animation ends, so the dots stay hidden until the next onDown.
     */
    Animation fadeOutAnimation;

    private final Paint dotPaint;
    /**
     * This paint uses the same white as dotPaint, so the current dot stands out only by its radius
     * of 4 against 3.
     */
    private final Paint currentPaint;

    private GridViewPager viewPager;
    private int page;

    private Handler handler;
    private Runnable fadeOutTask;
    private Animation fadeInAnimation;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.handler = new Handler();
        this.fadeOutTask = new Runnable() {
            @Override
            public void run() {
                startAnimation(fadeOutAnimation);
            }
        };

        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setColor(Color.WHITE);

        this.currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.currentPaint.setStyle(Paint.Style.FILL);
        this.currentPaint.setColor(Color.WHITE);

        this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.fadeInAnimation.setDuration(50);
        this.fadeInAnimation.setFillEnabled(true);
        this.fadeInAnimation.setFillAfter(true);

        this.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        this.fadeOutAnimation.setDuration(1000);
        this.fadeOutAnimation.setFillEnabled(true);
        this.fadeOutAnimation.setFillAfter(true);
    }

    /**
     * Set the ViewPager that this PagerIndicator is tracking.
     */
    public void setViewPager(GridViewPager pager) {
        viewPager = pager;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a fade-out still queued by onUp so it never runs on a view that is no longer
        // attached.
        handler.removeCallbacks(fadeOutTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);



        if (viewPager != null) {
            int count = viewPager.getAdapter().getColumnCount(viewPager.getCurrentItem().y);

            // A single column gets no dots at all.
            if (count > 1) {
                //
                // ...center the row of dots horizontally within the padded area
                //
                int width = getWidth();
                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();
                int paddingTop = getPaddingTop() + 4;

                float dotWidth = 12;
                float radius = 3;
                // For example, width 100, no padding and count 3 give cx = 4 + 50 - 18 = 36, so
                // the dots sit at 36, 48 and 60.
                float cx = paddingLeft + 4 + (((float) (width - paddingLeft - paddingRight) / 2f) - (((float) (count * dotWidth)) / 2f));



                for (int dot = 0; dot < count; dot++, cx += dotWidth) {
                    if (dotPaint.getAlpha() > 0) {
                        canvas.drawCircle(cx, paddingTop, radius, dotPaint);
                    }
                }

                cx = paddingLeft + 4 + (((float) (width - paddingLeft - paddingRight) / 2f) - (((float) (count * dotWidth)) / 2f));
                // With page 1 in that example, the larger dot is drawn at 48, on top of the second
                // small dot.
                cx = page * dotWidth + 0 * dotWidth + cx;
                canvas.drawCircle(cx, paddingTop, 4, currentPaint);
            }
        }
    }

    /**
     * Set the index of the page whose dot is highlighted.
     *
     * @param position Page position to set as current.
     */
    public void setPage(int position) {
        page = position;
    }

    public void onDown() {
        // Cancelling first means a touch within a second of the last onUp keeps the dots visible.
        handler.removeCallbacks(fadeOutTask);
        startAnimation(fadeInAnimation);
    }

    public void onUp() {
        handler.postDelayed(fadeOutTask, 1000);
    }
}
