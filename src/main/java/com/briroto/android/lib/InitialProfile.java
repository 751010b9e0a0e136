package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * This is needed to set up initial nickname and/or avatar. Note that this profile data is only applied if
 * no one yet set the nickname or avatar in the normal way.
 */
class InitialProfile implements GEventListener
{
    public String _nickname;        // may be null or "", if empty, nickname is not set
    public String _avatarUri;       // may point to a file or to a web resource
    public GDrawable _avatar;

    public InitialProfile()
    {
    }

    public static boolean isProfileBlank(GBriroto briroto)
    {
        GUser self = briroto.getUserManager().getSelf();
        // Blank means an empty nickname and an avatar with no URL. A nickname alone makes the
        // profile non-blank.
        return (Helpers.isEmpty(self.getNickname()) && (null == self.getAvatar().getUrl()));
    }

    public static boolean isImporterEnabled(GBriroto briroto)
    {
        GPrimitive contents = briroto.getConfig().getContents();
        return contents.getBool(Helpers.staticString("g.initProf"));
    }

    public boolean apply(GBriroto briroto, String nickname, String avatarUri)
    {
        return apply(briroto, nickname, avatarUri, null);
    }

    public boolean apply(GBriroto briroto, String nickname, String avatarUri, GDrawable avatar)
    {
        boolean success;

        if ((null == briroto) || !briroto.isStarted())
        {
            success = false;
        }
        else
        {
            _nickname = nickname;
            _avatarUri = avatarUri;
            _avatar = avatar;

            // The profile is applied at once only after history sync. Otherwise it waits for the
            // sync event.
            if (briroto.getHistoryManager().isSynced())
            {
                applyIfNeeded(briroto);
            }
            else
            {
                // wait for the history to sync
                briroto.addListener(Helpers.wrapThis(this));
            }

            success = true;
        }

        return success;
    }

    private void applyIfNeeded(GBriroto briroto)
    {
        // set up nickname
        GUser self = briroto.getUserManager().getSelf();
        // The given nickname never overwrites one the user already has.
        if (!Helpers.isEmpty(_nickname) && Helpers.isEmpty(self.getNickname()))
        {
            self.setNickname(_nickname);
        }

        // set up avatar
        GImage avatar = self.getAvatar();
        if (null == avatar.getUrl())
        {
            if (null != _avatar)
            {
                // we have avatar drawable, apply it
                self.setAvatar(_avatar);
            }
            else if (!Helpers.isEmpty(_avatarUri))
            {
                // avatar is defined by avatar URI
                if (0 == _avatarUri.indexOf("http", 0))
                {
                    // file is remote, load image from the cache
                    GImage image = BrirotoFactory.createImage(null);
                    GImagePrivate imagePriv = (GImagePrivate)image;
                    // 0 turns off the memory-cache lookup, so the avatar always goes through the
                    // load job.
                    imagePriv.setSupportedCache(0);
                    imagePriv.attachCache(((GBrirotoPartner)briroto).getImageCache());
                    imagePriv.setUrl(_avatarUri);
                    // This object listens to the image and applies the avatar once the image
                    // reports state 2.
                    imagePriv.addListener(Helpers.wrapThis(this));
                    imagePriv.load();
                }
                else
                {
                    // avatar file is local
                    GDrawable avatarDrawable = CoreFactory.createDrawable(_avatarUri, 0);
                    _avatar = avatarDrawable;
                    self.setAvatar(_avatar);
                }
            }
        }
    }

    private void applyAvatarIfNeeded(GBriroto briroto, GDrawable avatar)
    {
        // set up avatar
        GUser self = briroto.getUserManager().getSelf();
        GImage avatarImage = self.getAvatar();
        // The avatar URL is checked again because the user may have set an avatar while the remote
        // image was loading.
        if (null == avatarImage.getUrl())
        {
            self.setAvatar(avatar);
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object target)
    {
        if (briroto.isStarted())
        {
            if (1 == type)
            {
                // After a history-sync event the listener is removed, so the profile is applied
                // only once.
                if (0 != (events & 0x80))
                {
                    // history has been synced, apply profile non-supervised way
                    applyIfNeeded(briroto);
                    briroto.removeListener(Helpers.wrapThis(this));
                }
            }
            else if (7 == type)
            {
                GImage image = (GImage)target;
                int state = image.getState();
                switch (state)
                {
                    case 1:
                    {
                        // still loading
                        break;
                    }

                    case 2:
                    {
                        applyAvatarIfNeeded(briroto, image.getDrawable());
                        image.removeListener(Helpers.wrapThis(this));
                        break;
                    }

                    // Any state other than loading ends the wait without applying an avatar.
                    default:
                    {
                        image.removeListener(Helpers.wrapThis(this));
                        break;
                    }
                }
            }
        }

    }
}
