/*
 * An app profile value made of an id, a name and an icon image. It is compared field by field and
 * converted to and from a JSON primitive under the keys id, name and icon.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class AppProfile implements GAppProfile
{
    public AppProfile()
    {
        // Both constructors create an icon, so encode and decode use _icon without a null check.
        _icon = new Image();
    }

    public AppProfile(String id, String name, String url)
    {
        _id = id;
        _name = name;
        _icon = new Image(url, null);
    }

    //
    // GAppProfile
    //

    public String getId()
    {
        return _id;
    }

    public String getName()
    {
        return _name;
    }

    public GImage getIcon()
    {
        return _icon;
    }

    //
    // GCommon
    //

    public boolean isEqual(GCommon p)
    {
        // A null argument casts to null and gives false. Icons count as equal when both are null
        // or when their URLs match.
        AppProfile profile = (AppProfile)p;
        return ((null != profile) &&
            Helpers.safeEquals(_id, profile._id) &&
            Helpers.safeEquals(_name, profile._name) &&
            ((null == _icon) ? (null == profile._icon) :
                ((null != profile._icon) && Helpers.safeEquals(_icon.getUrl(), profile._icon.getUrl()))));
    }

    public void encode(GPrimitive json, int flags)
    {
        // An empty id, name or icon URL is left out of the JSON rather than written as an empty
        // value.
        if (!Helpers.isEmpty(_id))
        {
            json.put(Helpers.staticString("id"), _id);
        }

        if (!Helpers.isEmpty(_name))
        {
            json.put(Helpers.staticString("name"), _name);
        }

        String iconUrl = _icon.getUrl();
        if (!Helpers.isEmpty(iconUrl))
        {
            json.put(Helpers.staticString("icon"), iconUrl);
        }
    }

    public void decode(GPrimitive json)
    {
        // Every field is overwritten with whatever getString returns for its key. The icon keeps
        // its object and only its URL changes.
        _id = json.getString(Helpers.staticString("id"));
        _name = json.getString(Helpers.staticString("name"));
        _icon.setUrl(json.getString(Helpers.staticString("icon")));
    }

    private String            _id;
    private String            _name;
    private GImagePrivate     _icon;
}
