/*
 * Extends the platform text view to apply the app's shared typeface once built. Its styleable
 * attributes are obtained and released without any being read.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

public class TextView extends android.widget.TextView {
    public TextView(Context context) {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        // Default text view style attribute.
        this(context, attrs, 2130772136);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoTextView, defStyle, 0);
        a.recycle();

        G.get().setTypeface(this);
    }
}
