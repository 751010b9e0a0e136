/*
 * Callback that receives a scroll view's new and previous x and y scroll offsets.
 */
package com.briroto.android.briroto;

import com.briroto.android.briroto.controls.ObservableScrollView;

public interface ScrollViewListener
{
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
