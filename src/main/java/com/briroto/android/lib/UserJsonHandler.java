/*
 * Builds a UserImpl from a JSON user object. The handler remembers the depth at which it was
 * pushed and pops itself off the stack when the object at that depth ends. Depth-2 "group" is kept
 * separately, while depth-3 "id", "name" and "avatar" fill the user.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

public class UserJsonHandler extends JsonHandlerBasic
{
    public UserJsonHandler(GJsonHandlerStack handlerStack, int depth)
    {
        this.handlerStack = handlerStack;
        this.depth = depth;
        this.user = new UserImpl();
    }

    @Override public boolean endObject(int depth)
    {
        // Objects nested below the starting depth end without popping; only the object the handler
        // was created for releases it.
        if (depth == this.depth) {
            this.handlerStack.popHandler();
        }
        return true;
    }


    @Override public boolean endPair(int event)
    {
        return true;
    }

    @Override public boolean primitive(int depth, GJsonPrimitive value)
    {
        // These depths are fixed numbers, not offsets from this.depth, so the keys are matched
        // only when the object sits at those positions in the stream.
        switch (depth) {
        case 2:
            if (this.currentKey.equals("group")) {
                this.group = value.ownString(true);
            }
            break;
        case 3:
            if (currentKey.equals("id")) {
                user.setId(value.ownString(true));
            } else if (currentKey.equals("name")) {
                user.setNicknameCore(value.ownString(false));
            } else if (currentKey.equals("avatar")) {
                ((GImagePrivate)user.getAvatar()).setUrl(value.ownString(false));
            }
            break;
        }
        return true;
    }

    @Override public boolean startPair(int depth, String key)
    {
        this.currentKey = key;
        return true;
    }

    public int depth;
    public GJsonHandlerStack handlerStack;
    public GUserPrivate user;
    public String currentKey;
    public String group;
}
