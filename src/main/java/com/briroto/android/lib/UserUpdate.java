package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Sends the user's nickname, and optionally the old name and a reason, to users/self/update.
 */
class UserUpdate extends ApiEndpointBasic {
    /**
     * Constructs a new instance of the class.
     * @param briroto Briroto implementation to be used as context.
     * @param user    User info to be updated on the server.
     * @param oldName Old user name.
     * @param reason  Reason user name is changed.
     */
    public UserUpdate(GBrirotoPrivate briroto, GUserPrivate user, String oldName, String reason) {
        _briroto = briroto;
        _user = user;
        _reason = reason;
        int maximumNicknameLength = _briroto.getConfig().getMaximumNicknameLength();
        // The nickname is cut to the configured maximum length. _forcedSave is set when cutting
        // changed it: with a maximum of 5, "Alexander" becomes "Alexa" and _forcedSave is true.
        _nickname = Helpers.substrlen(_user.getNickname(), 0, maximumNicknameLength);
        _forcedSave = !Helpers.safeEquals(_nickname, _user.getNickname());
        if (!Helpers.isEmpty(oldName)) {
            // An empty or null old name leaves _oldName null, and url() then omits old_name.
            _oldName = Helpers.substrlen(oldName, 0, maximumNicknameLength);
        }

        // setup to receive response
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    /**
     * Retrieves the URL for this endpoint.
     * @param sb StringBuilder into which the url should be placed.
     * @return Returns true if data was placed into the specified buffer.
     */
    @Override
    public boolean url(StringBuilder sb) {
        sb.append("users/self/update?name=");
        // The name argument is always present, even with an empty value.
        if (!Helpers.isEmpty(_nickname)) {
            sb.append(Helpers.urlEncode(_nickname));
        }
        if (!Helpers.isEmpty(_oldName)) {
            sb.append("&old_name=");
            sb.append(Helpers.urlEncode(_oldName));
        }
        if (!Helpers.isEmpty(_reason)) {
            sb.append("&reason=");
            sb.append(_reason);
        }
        return true;
    }

    /**
     * Retrieves the type of HTTP method.
     * @return Returns the appropriate integer value.
     */
    @Override
    public int methodType() {
        return BaseApiRequest.METHOD_POST;
    }

    /**
     * Processes the results of hitting the API endpoint.
     * @return Boolean (True/False) value based upon processing success
     */
    @Override
    public boolean process() {
        if (_parser.result.equals("ok")) {
            // The result is applied when the nickname was truncated, or when the user's nickname
            // still equals what was sent. A nickname changed locally while the request was in
            // flight is not overwritten.
            if (_forcedSave || Helpers.safeEquals(_nickname, _user.getNickname())) {
                // save the user nickname and mark it as synced
                _user.setNicknameCore(_nickname);
                _user.setNicknameSynced(true);

                // store user object to the manager
                GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
                userManager.save();
            }
            return true;
        }
        return false;
    }

    /**
     * Sets our internal state to disregard any
     * data which we are receiving from the server.
     */
    @Override
    public void cancel() {
        // start by eliminating any pending handler
        _parser = new ApiResponseParser();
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
     * User nickname.
     */
    private String _nickname;

    /**
     * Old nickname.
     */
    private String _oldName;

    /**
     * Reason for renaming.
     */
    private String _reason;

    /**
     * Force save flag.
     */
    private boolean _forcedSave;

    /**
     * Parser.
     */
    private ApiResponseParser _parser;
}
