package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

public class CheckBox extends android.widget.CheckBox {
    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        // Default check box style attribute.
        this(context, attrs, 2130772137);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // No attribute of BrirotoCheckBox is read, and the array is recycled at once.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoCheckBox, defStyle, 0);
        a.recycle();

        // The app typeface is applied after the base constructor has styled the view.
        G app = G.get();
        app.setTypeface(this);
    }
}
