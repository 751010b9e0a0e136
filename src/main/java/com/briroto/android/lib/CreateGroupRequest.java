/*
 * Describes a POST to "users/self/create_group" whose JSON body carries the group name plus, when
 * given, a usage category and a custom usage response.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class CreateGroupRequest extends JsonCommand
{
    public CreateGroupRequest(HandoffSink listener, String name, String usageCategory, String usageCustomResponse)
    {
        // Store off arguments
        this.listener = listener;
        this.groupName = name;
        this.usageCategory = usageCategory;
        this.usageCustomResponse = usageCustomResponse;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("users/self/create_group");
        return false;
    }

    @Override
    public String post()
    {
        // Build group request body
        GPrimitive root = new Primitive(2);
        // The name is put unconditionally, while the two optional keys are left out only when
        // null, so an empty string is still sent.
        root.put(Helpers.staticString("name"), groupName);
        if (usageCategory != null)
        {
            root.put(Helpers.staticString("usage_category"), usageCategory);
        }
        if (usageCustomResponse != null)
        {
            root.put(Helpers.staticString("usage_custom_response"), usageCustomResponse);
        }
        // The body is rebuilt and serialized on every call; nothing is cached between calls.
        return JsonSerializer.toString(root);
    }

    public String groupName;
    public String usageCategory;
    public String usageCustomResponse;
}
