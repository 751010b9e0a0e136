/*
 * Holds one Twitter account's screen name, picture URL and numeric id. The screen name also serves
 * as getId, which the lookup in TwitterManager uses.
 */
package com.briroto.android.briroto.social;

import com.briroto.android.hal.Helpers;

class TwitterUser implements GTwitterUser
{
    private long _userId;
    private String _screenName;
    private String _pictureUrl;

    TwitterUser(String screenName, String pictureUrl)
    {
        _screenName = screenName;
        _pictureUrl = pictureUrl;
    }

    @Override
    public String getId()
    {
        return _screenName;
    }

    @Override
    public String getName()
    {
        // A leading "@" is added only when missing: "bob" becomes "@bob", "@bob" stays as it is,
        // and null or empty is returned unchanged.
        return (Helpers.isEmpty(_screenName) ? _screenName : _screenName.startsWith("@") ? _screenName : "@" + _screenName);
    }

    @Override
    public String getPictureUrl()
    {
        return _pictureUrl;
    }

    void setPictureUrl(String pictureUrl) {
        _pictureUrl = pictureUrl;
    }

    void setScreenName(String screenName) {
        _screenName = screenName;
    }

    void setUserId(long userId) {
        _userId = userId;
    }
}
