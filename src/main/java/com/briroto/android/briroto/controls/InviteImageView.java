/*
 * Shows an invite's avatar. setInvite paints the drawable the invite already holds; otherwise it
 * registers this view with the connection's event proxy and then asks for the avatar over RPC.
 * eventsOccurred paints the avatar from the matching update and unregisters. onDetachedFromWindow
 * unregisters, clears the image and drops the invite.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.service.ConnectionHolder;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.rpc.RpcMethods;
import com.briroto.android.ui.GDrawableExt;

/**
 *
 * ImageView that shows GInvite Avatar.
 *
 */
public class InviteImageView extends ImageView implements GEventListener {
    /**
     * Held as GInvitePrivate so the avatar from an update can be stored back into it. It is null
     * after detach.
     */
    private GInvitePrivate invite;

    public InviteImageView(Context context) {
        super(context);
    }

    public InviteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInvite(GInvite i) {
        // Every invite passed in must be a GInvitePrivate; any other type throws
        // ClassCastException here.
        invite = (GInvitePrivate) i;

        GImage image = invite.getAvatar();
        if(image != null) {
            GDrawable drawable = image.getDrawable();
            if(drawable != null) {
                setImage(drawable);
                return;
            }
        }

        // no drawable yet, fetch it
        ConnectionHolder.instance().getEventsProxy().addListener(this);
        RpcMethods.getInviteAvatar(ConnectionHolder.getConsumer(), invite);
    }

    private void setImage(GDrawable drawable) {
        // tell image view to update
        if(drawable != null) {
            try {
                // Only a GDrawableExt yields a BitmapDrawable. A failed cast or any other
                // exception is swallowed below, and the current image stays.
                BitmapDrawable blueMarkerDrawable = ((GDrawableExt) drawable).getImage();
                if (blueMarkerDrawable != null) {
                    setImageDrawable(blueMarkerDrawable);
                }
            } catch(Exception e) {
                // nothing to see here
            }
        }
    }

    /**
     * Acts only on event type 2 with bit 0x20 in the mask, reading extra as the updated invite and
     * matching it with isEqual. The avatar is stored in the held invite before painting. The
     * listener is removed on the first match, even if that avatar has no drawable.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventMask, Object extra) {
        // check for event
        if(2 == eventType) {
            // see if the invite avatar changed in event
            if ((eventMask & 0x20) != 0) {
                GInvitePrivate updatedInvite = (GInvitePrivate) extra;
                if (invite.isEqual(updatedInvite)) {
                    invite.setAvatar(updatedInvite.getAvatar());
                    GImage image = updatedInvite.getAvatar();
                    if (image != null) {
                        GDrawable drawable = image.getDrawable();
                        if (drawable != null) {
                            setImage(drawable);
                        }
                    }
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
        invite = null;
    }
}
