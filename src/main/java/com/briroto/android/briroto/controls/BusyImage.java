/*
 * An image view that can show a spinning busy icon. setBusy loads the icon and starts an endless
 * linear rotation around the view's center. Setting any image, hiding the view or detaching it
 * calls clearAnimation, which stops the spin and clears the busy flag.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.briroto.android.briroto.R;

public class BusyImage extends AppCompatImageView {

    /**
     * Set only by setBusy and cleared by every clearAnimation call.
     */
    private boolean _busy;
    /**
     * Keeps startAnimation from stacking a second rotation and clearAnimation from clearing when
     * nothing runs.
     */
    private boolean _animating;

    public BusyImage(Context context) {
        this(context, null);
    }

    public BusyImage(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.brirotoBusyImageStyle);
    }

    public BusyImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoBusyImage, defStyle, 0);
        a.recycle();
    }

    public void setBusy() {
        if (!_busy) {
            // setImageResource goes through clearAnimation, which resets _busy. That is why _busy
            // is set only after the icon and the rotation are in place.
            setImageResource(R.drawable.x_icon_busy);
            startAnimation();
            _busy = true;
        }
    }

    public void startAnimation() {
        if (!_animating) {
            // 36000 degrees over 110000 ms is 100 turns in 110 seconds, which is 1.1 seconds per
            // turn. Pivots of 0.5 relative to self rotate it around its center.
            Animation anim = new RotateAnimation(0.0f, 36000.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(110000);
            startAnimation(anim);
            _animating = true;
        }
    }

    @Override
    public void clearAnimation() {
        // The busy flag is cleared even when no rotation was running.
        if (_animating) {
            super.clearAnimation();
            _animating = false;
        }
        _busy = false;
    }

    public boolean isBusy() {
        return _busy;
    }

    @Override
    public void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageResource(int resId) {
        clearAnimation();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        clearAnimation();
        super.setImageURI(uri);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        clearAnimation();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm){
        clearAnimation();
        super.setImageBitmap(bm);
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the view as INVISIBLE or GONE stops the spin. Making it visible again does not
        // restart it.
        if(visibility != View.VISIBLE) {
            clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
