package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.R;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Image view that shows a GImage (a user's avatar or any other image) and follows it while it
 * loads. It can be cropped to a circle, which is then filled with the background colour and ringed
 * by the border from R.styleable.BrirotoImageViewEx.
 */
public class ImageViewEx extends ShapeableImageView implements GEventListener {
    /**
     * Fill behind a circular image, the same grey as R.color.grey_179.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = 0xffb3b3b3;

    private int _fillColor = DEFAULT_BACKGROUND_COLOR;
    private GImage _image = null;

    public ImageViewEx(Context context) {
        this(context, null);
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.brirotoImageViewEx);
    }

    public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoImageViewEx, defStyle, 0);
        _fillColor = a.getColor(R.styleable.BrirotoImageViewEx_background_color, DEFAULT_BACKGROUND_COLOR);
        // Without a border width no border is drawn.
        float borderWidth = a.getDimension(R.styleable.BrirotoImageViewEx_border_width, 0.0f);
        if (borderWidth > 0.0f) {
            setStrokeWidth(borderWidth);
            setStrokeColor(ColorStateList.valueOf(a.getColor(R.styleable.BrirotoImageViewEx_border_color, 0xffffffff)));
        }
        a.recycle();
    }

    /**
     * A circle is filled with the background colour; a square image has no background.
     */
    public void setCircle(boolean circle) {
        if (circle) {
            setShapeAppearanceModel(ShapeAppearanceModel.builder(getContext(), R.style.circleImageView, 0).build());
            setBackgroundColor(_fillColor);
        } else {
            setShapeAppearanceModel(new ShapeAppearanceModel());
            setBackground(null);
        }
    }

    /**
     * Shows the user's avatar, with the placeholder person until it has loaded. Null clears the
     * view.
     */
    public void attachUser(GUser user) {
        if (null == user) {
            clear();
            return;
        }

        GImage image = user.getAvatar();
        // 2 = loaded
        if ((null == image) || (2 != image.getState()) || (null == image.getDrawable())) {
            showDefault();
        }
        if (null != image) {
            bindImage(image);
        }
    }

    /**
     * Shows the image, loading it when it has no drawable yet. Null clears the view.
     */
    public void attachImage(GImage image) {
        if (null == image) {
            clear();
            return;
        }
        bindImage(image);
    }

    /**
     * Drops any attached image and shows the placeholder person.
     */
    public void showDefault() {
        setImageResource(R.drawable.ic_person_white_on_clear);
    }

    /**
     * Drops any attached image and shows nothing.
     */
    public void clear() {
        setImageDrawable(null);
    }

    // An image set directly replaces the attached one, so a late load can't overwrite it.
    @Override
    public void setImageResource(int resId) {
        unbindImage();
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        unbindImage();
        super.setImageDrawable(drawable);
    }

    private void bindImage(GImage image) {
        if (image != _image) {
            unbindImage();
            _image = image;
            _image.addListener(this);
        }

        GDrawable drawable = _image.getDrawable();
        if (null != drawable) {
            showDrawable(drawable);
        } else {
            // The drawable arrives later through eventsOccurred.
            _image.load();
        }
    }

    private void unbindImage() {
        if (null != _image) {
            _image.removeListener(this);
            _image = null;
        }
    }

    private void showDrawable(GDrawable drawable) {
        // Bypasses the overrides above, which would drop the binding.
        super.setImageDrawable(((GDrawableExt) drawable).getImage());
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object obj) {
        // 7 = image event, bit 1 = load finished (or failed, leaving the drawable null)
        if ((7 == type) && (0 != (events & 1)) && (null != _image) && (obj == _image)) {
            GDrawable drawable = _image.getDrawable();
            if (null != drawable) {
                showDrawable(drawable);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A recycled row comes back with its image, which may have loaded in the meantime.
        if (null != _image) {
            _image.addListener(this);
            GDrawable drawable = _image.getDrawable();
            if (null != drawable) {
                showDrawable(drawable);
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
