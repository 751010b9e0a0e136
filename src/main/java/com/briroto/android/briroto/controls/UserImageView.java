/*
 * Shows a user's avatar. setUser paints the drawable already held by the user's avatar image, or
 * else registers with the connection's event proxy and requests the avatar over RPC. When an
 * update for the same user id arrives, its drawable is written into the held user's avatar and
 * painted, and the listener is removed. Detaching unregisters, clears the image and drops the
 * user.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.service.ConnectionHolder;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GImagePrivate;
import com.briroto.android.rpc.RpcMethods;
import com.briroto.android.ui.GDrawableExt;

/**
 *
 * ImageView that shows GUser Avatar.
 *
 */
public class UserImageView extends ImageView implements GEventListener {
    private GUser user;

    public UserImageView(Context context) {
        super(context);
    }

    public UserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUser(GUser u) {
        user = u;
        // Requires the user to have a non-null avatar image; only its drawable may be missing.
        GDrawable drawable = user.getAvatar().getDrawable();
        if(drawable != null) {
            setImage(drawable);
        } else {
            ConnectionHolder.instance().getEventsProxy().addListener(this);
            RpcMethods.getUserAvatar(ConnectionHolder.getConsumer(), user);
        }
    }

    private void setImage(GDrawable drawable) {
        // tell image view to update
        if(null != drawable) {
            // Assumes every drawable given here is a GDrawableExt.
            BitmapDrawable blueMarkerDrawable = ((GDrawableExt) drawable).getImage();
            if(null != blueMarkerDrawable) {
                setImageDrawable(blueMarkerDrawable);
            }
        }
    }

    /**
     * Acts only on event type 2 with bit 0x40000 in the mask, reading extra as the updated user
     * and matching by id through Helpers.safeEquals. The new drawable is stored in the held user's
     * avatar before painting. setImage ignores a null drawable, but the listener is still removed
     * after this match.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventMask, Object extra) {
        // check for event
        if(2 == eventType) {
            // see if the user avatar changed in event
            if (0 != (eventMask & 0x40000)) {
                GUser updatedUser = (GUser) extra;
                if (Helpers.safeEquals(user.getId(), updatedUser.getId())) {
                    GImagePrivate prv = (GImagePrivate) user.getAvatar();
                    prv.setDrawable(updatedUser.getAvatar().getDrawable());
                    setImage(prv.getDrawable());
                    ConnectionHolder.instance().getEventsProxy().removeListener(this);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // forget everything about us
        ConnectionHolder.instance().getEventsProxy().removeListener(this);
        setImageDrawable(null);
        user = null;
    }
}
