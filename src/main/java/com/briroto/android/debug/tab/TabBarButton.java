/*
 * A tab-bar radio button whose look comes entirely from a StateListDrawable choosing between two
 * TabBarButtonDrawables. Both drawables carry the same label and width; one is drawn as selected
 * and one as unselected.
 */
package com.briroto.android.debug.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.briroto.android.debug.R;

public class TabBarButton extends RadioButton {

	public TabBarButton(Context context) {
		super(context);
	}

	public TabBarButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TabBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The width must match the layout width given by the tab bar, because the drawables draw to it
	 * rather than to their bounds.
	 */
	public TabBarButton(Context context, String text, int width) {
		super(context);
		
		final Drawable unselected = new TabBarButtonDrawable(context, text, false, width);
		final Drawable selected = new TabBarButtonDrawable(context, text, true, width);
		
		final StateListDrawable d = new StateListDrawable();
		final Drawable background = getResources().getDrawable(R.drawable.gradient_back);
		// A StateListDrawable uses the first entry whose states all match, so order matters. When
		// the window lacks focus, the unselected look wins whatever the checked state. A press
		// shows the selected look. Focus shows it only when checked. Otherwise the checked state
		// alone decides.
		d.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_window_focused }, unselected);
        d.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_window_focused }, unselected);
		d.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_pressed }, selected);
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed }, selected);
		d.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused }, selected);
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused }, unselected);
		d.addState(new int[] { android.R.attr.state_checked }, selected);
        d.addState(new int[] { -android.R.attr.state_checked }, unselected);
		d.addState(new int[] {}, background);
		setButtonDrawable(d);
	}

}
