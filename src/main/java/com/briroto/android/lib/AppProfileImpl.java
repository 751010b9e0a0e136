/*
 * Holds an application's id, name and icon, and converts them to and from a GPrimitive under the
 * keys "id", "name" and "icon". Both constructors create a CachedImage for the icon, so decode and
 * encode call it without a null check. isEqual compares id, name and the icon URL.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class AppProfileImpl implements GAppProfile {
    public GImagePrivate icon;
    public String id;
    public String name;

    public AppProfileImpl() {
        // An empty CachedImage is created here so that a later decode can set its URL.
        this.icon = new CachedImage();
    }

    public AppProfileImpl(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.icon = new CachedImage(url, null);
    }

    // GCommon
    @Override
    public boolean isEqual(GCommon object) {
        // A null argument casts to null and returns false. An argument of another class throws
        // ClassCastException.
        AppProfileImpl check = (AppProfileImpl)object;
        if (null == check) return false;

        if (!Helpers.safeEquals(this.id, check.id)) return false;
        if (!Helpers.safeEquals(this.name, check.name)) return false;

        // The icons match when both are null, or when both are present and their URLs are equal.
        if (null == icon) {
            if (null != check.icon) return false;
        } else {
            if (null == check.icon) return false;
            if (!Helpers.safeEquals(icon.getUrl(), check.icon.getUrl())) return false;
        }

        return true;
    }

    // GAppProfile
    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public GImage getIcon() {
        return this.icon;
    }

    @Override
    public void decode(GPrimitive source) {
        // Every field is overwritten from source, so keys absent from source replace the current
        // values with whatever getString returns for them.
        this.id = source.getString(Helpers.staticString("id"));
        this.name = source.getString(Helpers.staticString("name"));
        this.icon.setUrl(source.getString(Helpers.staticString("icon")));
    }

    @Override
    public void encode(GPrimitive dest, int detailLevel) {
        // Empty fields are left out of dest. detailLevel is not read, so every level writes the
        // same keys.
        if (!Helpers.isEmpty(this.id)) {
            dest.put(Helpers.staticString("id"), this.id);
        }
        if (!Helpers.isEmpty(this.name)) {
            dest.put(Helpers.staticString("name"), this.name);
        }
        final String url = icon.getUrl();
        if (!Helpers.isEmpty(url)) {
            dest.put(Helpers.staticString("icon"), url);
        }
    }
}
