package com.briroto.android.briroto.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.briroto.android.briroto.ScrollViewListener;

/**
 * ScrollView that reports every change of its scroll offset to one ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {
    private ScrollViewListener _scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        _scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (null != _scrollViewListener) {
            _scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
