package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Fetches a user's profile and merges the name and avatar into the local user. For the self user
 * it also merges account creation time and favorites version.
 */
class UserView extends ApiEndpointBasic {
    /**
     * Constructs a new instance of the class.
     * @param briroto Briroto implementation to be used as context.
     * @param user User to be updated.
     */
    public UserView(GBrirotoPrivate briroto, GUserPrivate user)
    {
        _briroto = briroto;
        _user = user;
        // Captured at construction so the URL does not depend on later changes to the user object.
        _isSelfUser = user.isSelf();
        _userId = user.getId();
        _parser = new ResponseParser();
        _handler = _parser;
    }

    /**
     * Retrieves the URL for this endpoint.
     * @param sb StringBuilder into which the url should be placed.
     * @return Returns true if query arguments were placed into the specified buffer.
     */
    @Override public boolean url(StringBuilder sb) {
        boolean result = false;

        // for now requesting the user information is the only thing we are doing
        sb.append("users/");

        // Only the self URL carries a query argument, so only it returns true.
        if (_isSelfUser) {
            sb.append("self?fields=versions");
            result = true;
        } else {
            sb.append(_userId);
        }

        return result;
    }

    /**
     * Processes the results of hitting the API endpoint.
     * @return Boolean (True/False) value based upon processing success.
     */
    @Override
    public boolean process() {
        boolean result = true;

        // process based on server response code
        if (_parser._result.equals("ok")) {
            int flags = 0;
            boolean changed = false;

            // update the name if it is different
            if (!Helpers.safeEquals(_parser._nickname, _user.getNickname())) {
                // The server name is applied only while the local nickname is marked synced. An
                // unsynced local edit is kept.
                if (_user.isNicknameSynced()) {
                    _user.setNicknameCore(_parser._nickname);
                    // flags gathers bits for the single user event sent below. Only a name change
                    // sets a bit.
                    flags |= 1;
                    changed = true;
                }
            }

            // update the avatar if it is different
            GImagePrivate avatar = (GImagePrivate)_user.getAvatar();
            if (!Helpers.safeEquals(_parser._avatarUrl, avatar.getUrl())) {
                // The avatar is likewise replaced only while marked synced. It fires its own event
                // and does not set flags, so an avatar-only change saves the user but sends no
                // user event.
                if (_user.isAvatarSynced()) {
                    avatar.setState(0);
                    avatar.setUrl(_parser._avatarUrl);
                    avatar.setHashCode(null);
                    avatar.eventsOccurred(_briroto, 7, 1, avatar);
                    changed = true;
                }
            }

            // send notification about user change
            if (0 != flags) {
                _user.eventsOccurred(_briroto, 3, flags, _user);
            }

            // store user object to the manager
            if (changed) {
                GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
                userManager.save();
            }

            // if this is our user then also pull some extra info out
            if (_isSelfUser) {
                GConfigPrivate config = (GConfigPrivate)_briroto.getConfig();
                long currentAccountCreateTime = config.getAccountCreationTime();

                // Zero means the field was absent from the response. The config is written and
                // saved only when a different value arrives.
                if ((0 != _parser._accountCreateTime) && (currentAccountCreateTime != _parser._accountCreateTime)) {
                    config.setAccountCreationTime(_parser._accountCreateTime);
                    config.save();
                }

                // Set only from a "favorites" key at depth 3. Absent means no version check.
                if (null != _parser._favoritesVersion) {
                    GFavoritesManagerPrivate favoritesManager = (GFavoritesManagerPrivate)_briroto.getFavoritesManager();
                    favoritesManager.checkFavoritesVersion(_parser._favoritesVersion);
                }
            }
        } else {
            // Any non-ok result is handled here, whatever the error. For another user it always
            // removes that user locally.
            if (_user.isSelf()) {
                // our user is borked? something bad happened
                result = false;
            } else {
                // this person is deleted, go ahead and prune them from our local data
                GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
                userManager.removeUser(_user);
                result = false;
            }
        }

        // all done
        return result;
    }

    /**
     * Sets our internal state to disregard any
     * data which we are receiving from the server.
     */
    @Override public void cancel() {
        // start by eliminating any pending handler
        _parser = new ResponseParser();
        _handler = _parser;
    }

    /**
     * Briroto object.
     */
    private GBrirotoPrivate _briroto;

    /**
     * User object.
     */
    private GUserPrivate _user;

    /**
     * Is self flag.
     */
    private boolean _isSelfUser;

    /**
     * User id.
     */
    private String _userId;

    /**
     * Parser.
     */
    private ResponseParser _parser;

    /**
     * Response parser.
     */
    private static class ResponseParser extends ApiEndpointHandler {
        /**
         * Instantiates a new parser.
         */
        public ResponseParser() {
            // Zero serves as the "not received" value checked in process().
            _accountCreateTime = 0;
        }

        @Override public boolean endObject(int depth) {
            switch (depth) {
                case 1:
                    _handlerStack.popHandler();
                    break;
            }

            // all done
            return true;
        }

        @Override public boolean primitive(int depth, GJsonPrimitive value) {
            switch (depth) {
                case 1:
                    if (_jsonKey.equals("result")) {
                        _result = value.ownString(true);
                    }
                    break;
                case 2:
                    if (_jsonKey.equals("name")) {
                        _nickname = value.ownString(false);
                    } else if (_jsonKey.equals("avatar")) {
                        _avatarUrl = value.ownString(false);
                    } else if (_jsonKey.equals("account_created")) {
                        _accountCreateTime = value.getLong();
                    } else if (_jsonKey.equals("time")) {
                        _time = value.getLong();
                    } else if (_jsonKey.equals("error")) {
                        _error = value.ownString(true);
                    } else if (_jsonKey.equals("error_detail")) {
                        _errorDetail = value.ownString(true);
                    }
                    break;
                case 3:
                    if (_jsonKey.equals("favorites")) {
                        _favoritesVersion = value.ownString(false);
                    }
                    break;
            }

            // all done
            return true;
        }

        /**
         * User nickname.
         */
        public String _nickname;

        /**
         * User avatar.
         */
        public String _avatarUrl;

        /**
         * User account create time.
         */
        public long _accountCreateTime;

        /**
         * User favorites version.
         */
        public String _favoritesVersion;
    }
}
