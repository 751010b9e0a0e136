package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * A class for setting a tag password.
 */
public class TagPasswordRequest extends JsonCommand
{
    public TagPasswordRequest(HandoffSink handoff, GGroupPrivate group, String password) {
        super.listener = handoff;
        _group = group;
        _password = password;
    }

    // JsonCommand interface

    /**
     * @return HTTP method type
     */
    @Override
    public int methodType() {
        return METHOD_POST;
    }

    /**
     * Returns command URL without domain part
     * @param url target URL
     * @return true if URL is complete or false if URL needs domain
     */
    @Override
    public boolean url(StringBuilder url) {
        url.append("tags/");
        url.append(_group.getId());
        url.append("/password");
        // Only the relative path tags/<group id>/password is written. Returning false leaves the
        // domain to be prepended by the caller.
        return false;
    }

    /**
     * @return text to be posted with this command
     */
    @Override
    public String post() {
        GPrimitive properties = new Primitive(2);
        properties.put(Helpers.staticString("password"), _password);
        // The same password is sent both as the password and as its confirmation.
        properties.put(Helpers.staticString("confirm_password"), _password);
        return JsonSerializer.toString(properties);
    }

    // Members
    public GGroupPrivate _group;
    public String _password;
}
