/*
 * Extends the platform button so that its text shadow color follows the enabled state. The
 * constructor reads a shadow color list and shadow geometry from the style, and every change to
 * the enabled state picks the matching color again. The app's shared typeface is applied last.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

public class Button extends android.widget.Button {
    private ColorStateList _shadowColorStateList;
    private float _shadowRadius = 1.0f;
    private float _shadowDx = 0.0f;
    private float _shadowDy = 1.0f;

    public Button (Context context) {
        this(context, null);
    }

    public Button (Context context, AttributeSet attrs) {
        // Default button style attribute.
        this(context, attrs, 2130772138);
    }

    public Button (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoButton, defStyle, 0);
        // This may be null when the style gives no shadow color. In that case updateTextShadow
        // does nothing, so any shadow set elsewhere is left as it is.
        _shadowColorStateList = a.getColorStateList(3);
        // Indices are positions within R.styleable.BrirotoButton. An absent attribute keeps the
        // field default: radius 1, dx 0, dy 1.
        _shadowRadius = a.getFloat(2, _shadowRadius);
        _shadowDx = a.getFloat(0, _shadowDx);
        _shadowDy = a.getFloat(1, _shadowDy);
        a.recycle();

        updateTextShadow();

        G.get().setTypeface(this);
    }

    private void updateTextShadow() {
        // Looks up the color for the enabled state, or for the empty state when disabled, and
        // falls back to 0 when the list has no match.
        if (null != _shadowColorStateList) {
            boolean enabled = isEnabled();
            int[] state = enabled ? new int [] {android.R.attr.state_enabled} : new int [0];
            int foregroundColor = _shadowColorStateList.getColorForState(state, 0);
            setShadowLayer(_shadowRadius, _shadowDx, _shadowDy, foregroundColor);
        }
    }

    @Override
    public void setShadowLayer (float radius, float dx, float dy, int color) {
        _shadowRadius = radius;
        _shadowDx = dx;
        _shadowDy = dy;
        super.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateTextShadow();
    }
}
