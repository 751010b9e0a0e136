package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

public final class ApiResponseParser extends BaseJsonHandler
{
    /**
     * Called when the parser encounters a primitive.
     *
     * @param cmd Command associated with the primitive.
     * @param val Value for the primitive.
     * @return true if the parser should continue parsing, false otherwise.
     */
    @Override
    public final boolean primitive(int cmd, GJsonPrimitive val)
    {
        // "result" is read only under cmd 1, while version, time, error and error_detail are read
        // only under cmd 2. A key under the other command is ignored.
        switch (cmd)
        {
        case 1:
            if (this.currentKey.equals("result"))
            {
                result = val.ownString(true);
            }
            break;
        case 2:
            if (this.currentKey.equals("version"))
            {
                version = val.ownString(true);
            }
            else if (this.currentKey.equals("time"))
            {
                time = val.getLong();
            }
            else if (this.currentKey.equals("error"))
            {
                error = val.ownString(true);
            }
            else if (this.currentKey.equals("error_detail"))
            {
                errorDetail = val.ownString(true);
            }
            break;
        }

        // Parsing never stops on a value.
        return true;
    }

    /**
     * Called when the parser exits from a json object.
     *
     * @param cmd Command associated with the object that's just been exited.
     * @return true if the parser should continue parsing, false otherwise.
     */
    @Override
    public final boolean endObject(int cmd)
    {
        if (1 == cmd)
        {
            // Leaving the cmd-1 object pops this handler so the previous handler on the stack
            // resumes. Other objects leave it active.
            this.handlerStack.popHandler();
        }

        return true;
    }

    public String version;
}
