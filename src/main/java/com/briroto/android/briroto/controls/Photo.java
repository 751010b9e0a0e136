/*
 * Shows a cropped image inside a frame, with an optional caption along the bottom and a busy
 * marker in the center. The image comes from a resource or drawable, or is bound to a contact, a
 * user's avatar or a loaded image, and each new binding first clears the old one. When the bound
 * user reports isSelf, the view listens to avatar progress and shows the busy marker while that
 * progress is busy. It drops that listener on clear or detach.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.platform.GAvatarProgress;
import com.briroto.android.briroto.platform.GE;
import com.briroto.android.hal.Helpers;
import com.briroto.android.ui.GLYImageView;

public class Photo extends FrameLayout implements GEventListener {
    private GLYImageView _imageView = null;
    private TextView _textView = null;
    private BusyImage _busyImage = null;
    /**
     * Margin around the image on every side, also added to the caption's bottom margin.
     */
    private int _itemPadding = 0;
    private int _panelBackgroundId = 0;
    /**
     * Caption defaults, overridden by style attributes in the constructor and applied only when
     * the caption view is first built.
     */
    private int _textColor = 0xffffffff;
    private float _textSize = G.get().DpToPixelSize(10.5f);
    private int _textStyle = Typeface.BOLD;
    private int _shadowColor = Color.argb(128, 0, 0, 0);
    private float _shadowRadius = 1.0f;
    private float _shadowDx = 0.0f;
    private float _shadowDy = 1.0f;
    /**
     * At most one of the contact, user and image is set at a time, since each attach method clears
     * all three first.
     */
    private GContact _contact = null;
    private GUser _user = null;
    private GImage _image = null;

    public Photo(Context context) {
        this(context, null);
    }

    public Photo(Context context, AttributeSet attrs) {
        // Default photo style attribute.
        this(context, attrs, 2130772133);
    }

    public Photo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoPhoto, defStyle, 0);
        // Indices are positions within R.styleable.BrirotoPhoto.
        int imageResId = a.getResourceId(4, 0);
        String text = a.getString(5);
        _itemPadding = a.getDimensionPixelSize(10, _itemPadding);
        _panelBackgroundId = a.getResourceId(0, _panelBackgroundId);
        _textColor = a.getColor(3, _textColor);
        _textSize = a.getDimension(1, _textSize);
        _textStyle = a.getInteger(2, _textStyle);
        _shadowColor = a.getColor(6, _shadowColor);
        _shadowRadius = a.getFloat(9, _shadowRadius);
        _shadowDx = a.getFloat(7, _shadowDx);
        _shadowDy = a.getFloat(8, _shadowDy);
        a.recycle();

        _imageView = new GLYImageView(context);
        _imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (imageResId != 0) {
            _imageView.setImageResource(imageResId);
        }
        LayoutParams ll = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.gravity = Gravity.FILL;
        ll.setMargins(_itemPadding, _itemPadding, _itemPadding, _itemPadding);
        // Placeholder drawable shown when no avatar is available.
        _imageView.setDefault(Helpers.tryCast(getResources().getDrawable(R.drawable.ic_person_white_on_grey), BitmapDrawable.class));
        addView(_imageView, ll);

        // Runs last because building the caption reads the text fields set from the style above.
        // An empty or absent text builds no caption.
        setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing on detach removes this view from the avatar progress listeners. A reattached
        // view shows nothing until it is bound again.
        clear();
        super.onDetachedFromWindow();
    }

    public GLYImageView getImageView() {
        return _imageView;
    }

    public void clearBinding() {
        // The listener is removed only for a self user, matching the one case where attachUser
        // adds it.
        if ((null != _user) || (null != _contact) || (null != _image)) {
            if (null != _user) {
                if (_user.isSelf()) {
                    GAvatarProgress avatarProgress = G.get().getAvatarProgress();
                    if (null != avatarProgress) {
                        avatarProgress.removeListener(this);
                    }
                }
                _user = null;
            }
            _contact = null;
            _image = null;
            // Unhooks the image view from any loaded image; the drawable shown is left for clear
            // to drop.
            _imageView.attachImage(null);
        }
    }

    public void clear() {
        setBusy(false);
        clearBinding();
        _imageView.setImageDrawable(null);
    }

    public void setImage(int resId) {
        setBusy(false);
        clearBinding();
        _imageView.setImageResource(resId);
    }

    public void setImage(Drawable drawable) {
        setBusy(false);
        clearBinding();
        _imageView.setImageDrawable(drawable);
    }

    public void attachContact(GContact contact) {
        // Binding the same contact again does nothing; a different one, or null, clears the view
        // first.
        if (contact != _contact) {
            clear();
            _contact = contact;
            if ((null != _contact)) {
                // When the contact cannot supply an avatar, the person placeholder is shown
                // instead.
                if (!_contact.setImageViewWithAvatar(_imageView, G.get().getBriroto())) {
                    _imageView.setImageResource(R.drawable.ic_person_white_on_grey);
                }
            }
        }
    }

    public void attachUser(GUser user) {
        if (user != _user) {
            clear();
            _user = user;
            if (null != _user) {
                GImage image = _user.getAvatar();
                // Show the placeholder until the avatar has loaded.
                if ((null == image) || (2 != image.getState())) {
                    _imageView.setImageResource(R.drawable.ic_person_white_on_grey);
                }
                _imageView.attachImage(image);
                if (_user.isSelf()) {
                    GAvatarProgress avatarProgress = G.get().getAvatarProgress();
                    // The busy state is taken from the progress at once and then kept current
                    // through eventsOccurred.
                    setBusy(null != avatarProgress && avatarProgress.isBusy());
                    if (null != avatarProgress) {
                        avatarProgress.addListener(this);
                    }
                }
            }
        }
    }

    public void attachImage(GImage image) {
        // Null clears the view and leaves it unbound.
        if (image != _image) {
            clear();
            _image = image;
            if (null != _image) {
                _imageView.attachImage(_image);
            }
        }
    }

    public void setTextVisibility(int visibility) {
        if (null != _textView) {
            H.setVisibility(_textView, visibility);
        }
    }

    public void setText(int textResId) {
        setText(getResources().getString(textResId));
    }

    public void setText(String text) {
        // Empty text hides and blanks an existing caption rather than removing it, so a later
        // non-empty text only shows it again.
        if (Helpers.isEmpty(text)) {
            if (_textView != null) {
                H.setText(_textView, "");
                H.setVisibility(_textView, View.GONE);
            }
            return;
        }

        if (_textView == null) {
            // Built lazily on the first non-empty text and placed at the bottom. It has left
            // padding of 4 dp, right 3 dp and bottom 2 dp, and a bottom margin of 5 dp above the
            // image padding.
            final int bottomPadding = G.get().DpToPixelSize(2.0f);
            final int rightPadding = G.get().DpToPixelSize(3.0f);
            final int leftPadding = G.get().DpToPixelSize(4.0f);
            final int bottomMargin = G.get().DpToPixelSize(5.0f);

            _textView = new TextView(getContext());
            _textView.setPadding(leftPadding, 0, rightPadding, bottomPadding);
            _textView.setBackgroundResource(_panelBackgroundId);
            _textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
            G.get().setTypeface(_textView, _textStyle);
            _textView.setTextColor(_textColor);
            _textView.setShadowLayer(_shadowRadius, _shadowDx, _shadowDy, _shadowColor);
            LayoutParams ll = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            ll.setMargins(0, 0, 0, _itemPadding + bottomMargin);
            addView(_textView, ll);
        } else {
            H.setVisibility(_textView, View.VISIBLE);
        }

        H.setText(_textView, text);
    }

    public void setBusy(boolean isBusy) {
        // Asking for the current state does nothing, so callers can pass the busy flag on every
        // event.
        if (isBusy && (null == _busyImage)) {
            _busyImage = new BusyImage(getContext());
            LayoutParams ll = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            _busyImage.setBusy();
            addView(_busyImage, ll);
        } else if (!isBusy && (null != _busyImage)) {
            // Stops the animation before removal, then invalidates the frame so it redraws without
            // the marker.
            _busyImage.clearAnimation();
            removeView(_busyImage);
            _busyImage = null;
            invalidate();
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int code, int events, Object object) {
        // Avatar progress changed.
        if (GE.LISTENER_AVATAR == code) {
            // Other event codes are ignored, and the event data is not read, only the current
            // progress.
            GAvatarProgress avatarProgress = G.get().getAvatarProgress();
            setBusy(null != avatarProgress && avatarProgress.isBusy());
        }
    }
}
