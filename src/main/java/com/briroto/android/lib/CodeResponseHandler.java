/*
 * Collects the fields of a JSON response as the parser reports each primitive, matching on the
 * current key, and removes itself from the handler stack when the object at level 1 closes.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

public final class CodeResponseHandler extends BaseJsonHandler {

    public String code;
    public long expires;

    @Override
    public final boolean endObject(int i) {
        // Only an endObject call with level 1 pops this handler; other levels leave it on the
        // stack, so later keys still reach it.
        if (1 == i) {
            this.handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public final boolean primitive(int type, GJsonPrimitive prim) {
        if (this.currentKey.equals("result")) {
            this.result = prim.ownString(true);
        } else if (this.currentKey.equals("type")) {
            prim.ownString(true);
        } else if (this.currentKey.equals("code")) {
            this.code = prim.ownString(true);
        } else if (this.currentKey.equals("expires")) {
            this.expires = prim.getLong();
        } else if (this.currentKey.equals("time")) {
            this.time = prim.getLong();
        } else if (this.currentKey.equals("error")) {
            this.error = prim.ownString(true);
        } else if (this.currentKey.equals("error_detail")) {
            this.errorDetail = prim.ownString(true);
        }
        // Keys that match none of the branches fall through with no effect, and the method returns
        // true in every case.
        return true;
    }
}
