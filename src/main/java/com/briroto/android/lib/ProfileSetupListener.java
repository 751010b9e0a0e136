/*
 * Sets the current user's nickname and avatar from the values given to setProfileData, but only
 * where the user has none yet. If the history manager has already synced, the profile is applied
 * at once. Otherwise this object listens on briroto and applies the profile on the first type 1
 * event with bit 0x20 set, then removes itself. An avatar string that starts with "http" is loaded
 * as an image whose type 7 events also come here, and the avatar is set when that image reaches
 * state 2. The three fields carry the values from setProfileData to those later callbacks.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.Helpers;

public class ProfileSetupListener implements GEventListener
{
    public String      nickname;
    public String      avatarUrl;
    public GDrawable   avatar;

    //
    // Static Methods
    //

    public static boolean isInitProfileEnabled(GBriroto briroto)
    {
        return briroto.getConfig().getContents().getBool(Helpers.staticString("g.initProf"));
    }

    public static boolean isProfileEmpty(GBriroto briroto)
    {
        GUser user = briroto.getUserManager().getSelf();
        // The profile counts as empty only when the nickname is empty and the avatar has no URL.
        // getAvatar is assumed to be non-null.
        return (Helpers.isEmpty(user.getNickname()) && (user.getAvatar().getUrl() == null));
    }

    //
    // Private Methods
    //

    public final void applyProfile(GBriroto briroto)
    {
        //  Update current user information
        GUser user = briroto.getUserManager().getSelf();
        if(!Helpers.isEmpty(nickname))
        {
            if(Helpers.isEmpty(user.getNickname()))
            {
                user.setNickname(nickname);
            }
        }

        // The avatar is replaced only while the user's avatar has no URL. A drawable given
        // directly wins over avatarUrl.
        if(user.getAvatar().getUrl() == null)
        {
            if(null != avatar)
            {
                user.setAvatar(avatar);
            }
            else if(!Helpers.isEmpty(avatarUrl))
            {
                // indexOf returning 0 means the string starts with "http", so https strings match
                // too. They load asynchronously. Any other string is turned into a drawable right
                // away and also kept in avatar.
                if(0 == avatarUrl.indexOf("http", 0))
                {
                    GImagePrivate image = (GImagePrivate)BrirotoFactory.createImage(null);
                    image.setSupportedCache(0);
                    image.attachCache(((GBrirotoPartner)briroto).getImageCache());
                    image.setUrl(avatarUrl);
                    // The listener is registered before load, so no state change of the image is
                    // missed.
                    image.addListener(Helpers.wrapThis(this));
                    image.load();
                }
                else
                {
                    user.setAvatar(avatar = CoreFactory.createDrawable(avatarUrl, 0));
                }
            }
        }
    }

    public final void applyAvatar(GBriroto briroto, GDrawable avatar)
    {
        //  Update current user information
        GUser user = briroto.getUserManager().getSelf();
        // The URL is checked again on delivery, because the user may have gained an avatar while
        // the image was loading.
        if(user.getAvatar().getUrl() == null)
        {
            user.setAvatar(avatar);
        }
    }

    //
    // GEventListener Interface
    //

    /**
     * Handle events that are occurred within briroto services.
     * @param briroto Briroto object.
     * @param type Type of events.
     * @param detail Event details.
     * @param extra Extra object.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int detail, Object extra)
    {
        // Events that arrive after briroto has stopped are ignored, and the listener stays
        // registered.
        if(!briroto.isStarted())
        {
            return;
        }

        if(1 == type)
        {
            if((0x20 & detail) != 0)
            {
                //  First sync after starting Briroto Object
                applyProfile(briroto);
                briroto.removeListener(Helpers.wrapThis(this));
            }
        }
        else if(7 == type)
        {
            GImage image = (GImage)extra;
            switch(image.getState())
            {
                // State 1 leaves the listener attached so that the final state is still received.
                case 1:
                    // still loading
                    break;

                case 2:
                    applyAvatar(briroto, image.getDrawable());
                    image.removeListener(Helpers.wrapThis(this));
                    break;

                // Any state other than 1 or 2 detaches the listener without changing the avatar.
                default:
                    image.removeListener(Helpers.wrapThis(this));
                    break;
            }
        }
    }

    //
    // Public Methods
    //

    public boolean setProfile(GBriroto briroto, String nick, String avatarUrl)
    {
        return setProfileData(briroto, nick, avatarUrl,null);
    }

    public boolean setProfileData(GBriroto briroto, String nick, String avatarUrl, GDrawable avatarIcon)
    {
        if((briroto == null) || !briroto.isStarted())
        {
            // Nothing is stored when briroto is null or not started.
            return false;
        }

        // New values replace the ones from any earlier call that is still waiting for sync.
        nickname = nick;
        this.avatarUrl = avatarUrl;
        avatar = avatarIcon;

        //  If History Manager has Synced, then fire right away.  Otherwise, once history sync has occurred
        if(briroto.getHistoryManager().isSynced())
        {
            applyProfile(briroto);
        }
        else
        {
            // Removal happens in eventsOccurred once the profile has been applied.
            briroto.addListener(Helpers.wrapThis(this));
        }
        return true;
    }
}
