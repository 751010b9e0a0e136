/*
 * A Drawable that paints a tab label in bold 12 dip text, centred across a fixed width and near
 * the bottom of a fixed 50 dip height. The selected variant adds a faint rounded panel behind the
 * label. Alpha and colour-filter requests are ignored.
 */
package com.briroto.android.debug.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.briroto.android.debug.Helpers;

public class TabBarButtonDrawable extends Drawable {

    public static final int TEXT_SIZE = Helpers.getDip(12);
    public static final int INSET = Helpers.getDip(1);
    public static final int TOP_INSET = Helpers.getDip(3);
    public static final int CORNER_RADIUS = Helpers.getDip(5);

	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final int height;
	public final int width;
	public final boolean selected;
	public final String text;
	
	public TabBarButtonDrawable(Context context, String text, boolean selected, int width) {
		super();
		
		this.text = text;
		this.selected = selected;
		this.width = width;

		// The height is fixed rather than taken from the bounds, so drawing assumes a 50 dip tall
		// button.
		height = Helpers.getDip(50);

		final Paint p = paint;
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(TEXT_SIZE);
		// Text is white when selected and light grey when not.
		if (selected) { 
			p.setColor(0xffffffff);
		} else {
			p.setColor(0xffcccccc);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		final boolean selected = this.selected;

		final int height = this.height;
		final int width = this.width;
		final Paint p = paint;
		if (selected) {
			// The panel is drawn with the label colour at low alpha, inset INSET at the sides and
			// TOP_INSET at the top, and it reaches the full height. setColor then makes the paint
			// opaque white again for the label.
			p.setAlpha(30);
			canvas.drawRoundRect(new RectF(INSET, TOP_INSET, width - INSET, height), CORNER_RADIUS, CORNER_RADIUS, p);
			p.setAlpha(100);
			p.setColor(0xffffffff);
		}

		final float x = width / 2;
		// The baseline sits TEXT_SIZE above the bottom; for example, a 50 dip height gives a
		// baseline 38 dip from the top.
		final float y = height - TEXT_SIZE;
		canvas.drawText(text, x, y, p);
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
