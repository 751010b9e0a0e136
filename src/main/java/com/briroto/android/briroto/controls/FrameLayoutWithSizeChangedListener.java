/*
 * Reports each size change of the frame to one optional listener after the base class has handled
 * it.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout which exposes changes to its size. */
public class FrameLayoutWithSizeChangedListener extends FrameLayout {

    public interface OnFrameLayoutSizeChangedListener {

        void onFrameLayoutSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Holds at most one listener: setting a new one replaces the old, and null stops the reports.
     */
    private OnFrameLayoutSizeChangedListener _listener = null;

    public FrameLayoutWithSizeChangedListener(Context context) {
        this(context, null);
    }

    public FrameLayoutWithSizeChangedListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // On the first layout, the old width and height passed on are 0.
        super.onSizeChanged(w, h, oldw, oldh);
        if(_listener != null)
            _listener.onFrameLayoutSizeChanged(w, h, oldw, oldh);
    }

    public void setOnFrameLayoutSizeChangedListener(OnFrameLayoutSizeChangedListener listener) {
        _listener = listener;
    }
}
