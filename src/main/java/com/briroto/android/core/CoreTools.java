package com.briroto.android.core;

import com.briroto.android.lib.json.JsonSerializer;

public class CoreTools
{
    /**
     * The primitive as JSON text.
     */
    public static String primitiveToString(GPrimitive primitive)
    {
        return JsonSerializer.toString(primitive);
    }
}
