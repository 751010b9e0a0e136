/*
 * POST request to users/self/pii whose JSON body carries first name, last name, email and phone
 * from the given GUserSiteInfo. The handoff sink becomes the command's listener.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GUserSiteInfo;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PiiUpdateRequest extends JsonCommand
{
    public GUserSiteInfo userSiteInfo;

    public PiiUpdateRequest(HandoffSink listener, final GUserSiteInfo userSiteInfo)
    {
        this.listener = listener;
        this.userSiteInfo = userSiteInfo;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/pii");
        return false;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        // The body is rebuilt from userSiteInfo on every post call, so it reflects the values at
        // send time.
        GPrimitive postData = new Primitive(2);
        postData.put(Helpers.staticString("first_name"), userSiteInfo.getFirstName());
        postData.put(Helpers.staticString("last_name"), userSiteInfo.getLastName());
        postData.put(Helpers.staticString("email"), userSiteInfo.getEmail());
        postData.put(Helpers.staticString("phone"), userSiteInfo.getPhone());
        return JsonSerializer.toString(postData);
    }
}
