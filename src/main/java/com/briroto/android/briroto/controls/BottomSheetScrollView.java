package com.briroto.android.briroto.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * Scroll view for the details inside a bottom sheet. While its content is scrolled away from the
 * top it keeps the parents from intercepting the touch, so a drag scrolls the content back up
 * before it can move the sheet.
 */
public class BottomSheetScrollView extends NestedScrollView {

    public BottomSheetScrollView(Context context) {
        super(context);
    }

    public BottomSheetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((0 != getScrollY()) && (null != getParent())) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
