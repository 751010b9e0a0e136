package com.briroto.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GDrawable;

/**
 * ImageView bound to a GImage: it shows the image's drawable, loading it when needed and showing
 * the default drawable until it arrives or when loading fails.
 */
public class GLYImageView extends ImageView implements GEventListener {
    private Drawable _default = null;
    private GImage _image = null;

    public GLYImageView(Context context) {
        super(context);
    }

    public GLYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLYImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefault(Drawable drawable) {
        _default = drawable;
    }

    /**
     * Binds the image (null only unbinds; the shown drawable stays).
     */
    public void attachImage(GImage image) {
        if (null != _image) {
            _image.removeListener(this);
        }
        _image = image;
        if (null != _image) {
            _image.addListener(this);
            GDrawable drawable = _image.getDrawable();
            if (null != drawable) {
                setImageDrawable(((GDrawableExt) drawable).getImage());
            } else {
                if (null != _default) {
                    setImageDrawable(_default);
                }
                // The drawable arrives later through eventsOccurred.
                _image.load();
            }
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object obj) {
        // 7 = image event, bit 1 = load finished; state 3 = load failed
        if ((7 == type) && (0 != (events & 1)) && (null != _image) && (obj == _image)) {
            GDrawable drawable = _image.getDrawable();
            if (null != drawable) {
                setImageDrawable(((GDrawableExt) drawable).getImage());
            } else if ((3 == _image.getState()) && (null != _default)) {
                setImageDrawable(_default);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != _image) {
            _image.addListener(this);
            GDrawable drawable = _image.getDrawable();
            if (null != drawable) {
                setImageDrawable(((GDrawableExt) drawable).getImage());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != _image) {
            _image.removeListener(this);
        }
    }
}
