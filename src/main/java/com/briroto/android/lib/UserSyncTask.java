package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Syncs a user's name, avatar, brand logo and colors from the server. For the self user it also
 * syncs the account creation time and the favorites version.
 */
public class UserSyncTask extends BaseApiRequest
{
    public GBrirotoPrivate _briroto;
    public GUserPrivate _user;
    public boolean _isSelf;
    public String _userId;
    public BrandJsonHandler _response;

    /**
     * Creates a new user sync task to be called by the server post.
     *
     * @param briroto Briroto reference.
     * @param user    User to sync.
     */
    public UserSyncTask(GBrirotoPrivate briroto, GUserPrivate user)
    {
        _briroto = briroto;
        _user = user;
        // The self flag and id are read once, at construction, and decide the URL.
        _isSelf = user.isSelf();
        _userId = user.getId();
        response = _response = new BrandJsonHandler();
    }

    /**
     * Checks the result of the server call.
     */
    @Override
    public boolean process()
    {
        boolean isSuccessful = _response.result.equals("ok");
        if (!isSuccessful)
        {
            // The self user is never removed.
            if (_user.isSelf())
            {
                return isSuccessful;
            }

            // Otherwise remove this user from the user manager.
            ((GUserManagerPrivate) _briroto.getUserManager()).removeUser(_user);
        }
        else
        {
            boolean nicknameChanged = false;
            boolean changed = false;

            // If user has a new name, then update it.  (We will only update the name if it is still synced.)
            if (!Helpers.safeEquals(_response.name, _user.getNickname()) &&
                    _user.isNicknameSynced())
            {
                // The name follows the server only while isNicknameSynced is true. Otherwise the
                // local name is kept.
                _user.setNicknameCore(_response.name);
                nicknameChanged = true;
            }
            // changed starts from the nickname result and picks up every later difference.
            changed = nicknameChanged;

            // Update the avatar
            GImagePrivate avatar = (GImagePrivate) _user.getAvatar();
            // The avatar, like the name, is replaced only while it is synced. The logo below has
            // no such check and always follows the server.
            if (!Helpers.safeEquals(_response.avatar, avatar.getUrl()) &&
                    _user.isAvatarSynced())
            {
                // Reset the image state before changing the url
                avatar.setState(0);
                avatar.setUrl(_response.avatar);
                // The hash is cleared with the URL so that it is not paired with the new image.
                avatar.setHashCode(null);

                // Dispatch 'image changed' event on the avatar
                avatar.eventsOccurred(_briroto, 7, 1, avatar);

                changed = true;
            }

            GImagePrivate logo = (GImagePrivate) _user.getLogo();
            if (!Helpers.safeEquals(_response.logo, logo.getUrl()))
            {
                // Reset the image state before changing the url
                logo.setState(0);
                logo.setUrl(_response.logo);
                logo.setHashCode(null);

                // Dispatch 'image changed' event on the brand logo image
                logo.eventsOccurred(_briroto, 7, 1, logo);

                changed = true;
            }

            // Update brand related information
            if (!Helpers.safeEquals(_response.primaryColor, _user.getPrimaryColor()))
            {
                _user.setPrimaryColor(_response.primaryColor);
                changed = true;
            }
            if (!Helpers.safeEquals(_response.secondaryColor, _user.getSecondaryColor()))
            {
                _user.setSecondaryColor(_response.secondaryColor);
                changed = true;
            }

            // Dispatch appropriate events if anything changed.
            if (nicknameChanged)
            {
                // Only a nickname change raises an event on the user. Changes to the avatar, logo
                // or colors only lead to the save below.
                _user.eventsOccurred(_briroto, 3, 1, _user);
            }
            // The user manager is saved once, after every field has been compared.
            if (changed)
            {
                ((GUserManagerPrivate) _briroto.getUserManager()).save();
            }

            if (_isSelf)
            {
                // Check to see if account creation time has just changed.
                GConfigPrivate config = (GConfigPrivate) _briroto.getConfig();
                long currentTime = config.getAccountCreationTime();
                long updatedTime = _response.createdTime;
                // A createdTime of 0 is ignored, so it never overwrites a stored creation time.
                if (0 != updatedTime &&
                        currentTime != updatedTime)
                {
                    config.setAccountCreationTime(updatedTime);
                    config.save();
                }

                // The favorites version is checked only when the response includes favorites.
                if (null != _response.favorites)
                {
                    GFavoritesManagerPrivate favoritesManager = (GFavoritesManagerPrivate) _briroto.getFavoritesManager();
                    favoritesManager.checkFavoritesVersion(_response.favorites);
                }
            }
        }

        return isSuccessful;
    }

    /**
     * Creates the user information api url.
     *
     * @param url The string builder where the url contents are written to.
     * @return Should base level api parameters be appended?
     */
    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/");
        if (_isSelf)
        {
            // The self query adds fields=versions and appends base parameters. Other users get the
            // bare id without them.
            url.append("self?fields=versions");
            return true;
        }
        else
        {
            url.append(_userId);
            return false;
        }
    }

    /**
     * Resets the response handler.
     */
    @Override
    public void cancel()
    {
        // Both fields must point at the same new handler.
        response = _response = new BrandJsonHandler();
    }

}
