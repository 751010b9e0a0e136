/*
 * Draws one line of bold, white, anti-aliased text centred in the view, cut short with a trailing
 * ellipsis when it is wider than the view minus PADDING on each side. setText stores the string
 * and calls invalidate, so the next onDraw shows it; null or empty text draws nothing.
 */
package com.briroto.android.debug.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.briroto.android.debug.Helpers;

public class HeaderView extends View {

    public static final int TEXT_SIZE = Helpers.getDip(22);
    public static final int PADDING = Helpers.getDip(8);
    public static final int BASELINE_OFFSET = Helpers.getDip(2);

    /**
     * Static, so every HeaderView shares this Rect; onDraw refills it each time before reading it,
     * so it only holds meaningful values during a draw.
     */
    public static final Rect textBounds = new Rect();

    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public String text;

    public HeaderView(Context context) {
        super(context);
        
        initPaint();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }
    
    public final void initPaint() {
    	paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(Color.WHITE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final int length = (text != null) ? text.length() : 0;
        if (length > 0) {
            // Room left for text after PADDING on both sides; for example, a 300 px wide view with
            // PADDING of 16 px leaves 268 px.
            final int width = getWidth() - (PADDING * 2);
            final Rect bounds = textBounds;

            final TextPaint paint = this.paint;
            paint.getTextBounds(text, 0, length, bounds);

            final String visible = (bounds.width() > width) ? TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END).toString() : text;
            // The text is centred horizontally by the CENTER alignment at half the width.
            // Vertically, the baseline sits at half of (view height plus text height), raised by
            // BASELINE_OFFSET; for example, height 40 and bounds height 16 give 28 minus the
            // offset. The bounds are measured on the full text, not the ellipsized one.
            canvas.drawText(visible, getWidth() / 2, ((getHeight() + bounds.height()) / 2) - BASELINE_OFFSET, paint);
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
