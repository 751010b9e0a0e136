package com.briroto.android.briroto.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.briroto.android.briroto.R;

/**
 * ImageViewEx that starts out cropped to a circle (avatars). setCircle(false) still makes it
 * square, for icons shown in the same place.
 */
public class CircleImageViewEx extends ImageViewEx {

    public CircleImageViewEx(Context context) {
        this(context, null);
    }

    public CircleImageViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.brirotoImageViewEx);
    }

    public CircleImageViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCircle(true);
    }
}
