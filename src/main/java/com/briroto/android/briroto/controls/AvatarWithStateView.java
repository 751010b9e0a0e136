/*
 * Shows an avatar photo with a small state image laid over it, pinned to the top or the bottom
 * edge. Both views come from an inflated layout and are exposed for callers to fill in.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briroto.android.briroto.R;

public class AvatarWithStateView extends RelativeLayout {
    public static final int STATE_POSITION_BOTTOM = 0;
    public static final int STATE_POSITION_TOP = 1;

    private int _statePosition;
    private final CircleImageViewEx _photo;
    private final ImageView _stateImage;

    public AvatarWithStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starting from -1, which matches neither constant, makes sure the first setStatePosition
        // call below passes its equality check and actually applies the layout rules.
        _statePosition = -1;
        // Inflating with attachToRoot true adds the layout's views straight into this
        // RelativeLayout, so both lookups search its children.
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_avatar_with_state, this, true);
        _photo = view.findViewById(R.id.photo);
        _stateImage = view.findViewById(R.id.state_image);
        setStatePosition(STATE_POSITION_BOTTOM);
    }

    public CircleImageViewEx getAvatar() {
        return _photo;
    }

    public ImageView getStateImage() {
        return _stateImage;
    }

    /**
     * The two alphas are independent, so the photo can fade while the state image stays opaque, or
     * the other way round.
     */
    public void setOpacity(float photoOpacity, float imageOpacity) {
        _photo.setAlpha(photoOpacity);
        _stateImage.setAlpha(imageOpacity);
    }

    /**
     * Any value other than STATE_POSITION_TOP, including unknown ones, pins the image to the
     * bottom. Repeating the current position does nothing.
     */
    public void setStatePosition(int position) {
        if (_statePosition != position) {
            _statePosition = position;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_stateImage.getLayoutParams();
            if (position == STATE_POSITION_TOP) {
                params.addRule(ALIGN_PARENT_TOP);
                // Passing 0 removes the opposite rule. If both edge rules stayed, the image would
                // be stretched between the top and the bottom.
                params.addRule(ALIGN_PARENT_BOTTOM, 0);
            } else {
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(ALIGN_PARENT_TOP, 0);
            }
            // Re-applying the params makes the view pick up the new rules and request a layout.
            _stateImage.setLayoutParams(params);
        }
    }
}
