/*
 * Collects the fields of an authentication reply from a streaming JSON parse. Each primitive value
 * is stored in the field picked by the key held in currentKey, and keys outside the listed six are
 * ignored. When the depth-1 object closes, the handler pops itself off the shared handler stack so
 * that parsing returns to the previous handler.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

public final class AuthResponseHandler extends BaseJsonHandler {


    public String id = Helpers.emptyString();
    public String password = Helpers.emptyString();

    @Override
    public boolean endObject(int depth) {
        // Only the close at depth 1 pops this handler, so nested objects closing at other depths
        // leave it in place.
        if (1 == depth)
            this.handlerStack.popHandler();
        return true;
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive primitive) {
        if ((currentKey.equals("result"))) {
            result = primitive.ownString(true);
        } else
        if (currentKey.equals("id")) {
            id = primitive.ownString(true);
        } else
        if (currentKey.equals("password")) {
            password = primitive.ownString(true);
        } else
        if (currentKey.equals("time")) {
            // time is read as a long, and every other listed key is copied out as a string.
            time = primitive.getLong();
        } else
        if (currentKey.equals("error")) {
            error = primitive.ownString(true);
        } else
        if (currentKey.equals("error_detail")) {
            errorDetail = primitive.ownString(true);
        }

        return true;
    }

}
