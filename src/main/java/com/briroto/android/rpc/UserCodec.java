package com.briroto.android.rpc;

import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * Users on the RPC link, in the core's persisted form: detail 1 carries the user's standalone
 * tickets, the short form (detail 0) leaves them out.
 */
public class UserCodec
{
    public static void encodeUser(GUser user, GPrimitive dest, boolean shortOnly)
    {
        ((GPersistable)user).encode(dest, shortOnly ? 0 : 1);
    }

    public static void decodeUser(GUserPrivate user, GPrimitive src)
    {
        user.decode(src);
    }

    /**
     * Appends one object per user to the array dest, with the phone's current time under "time"
     * of each so the consumer can age the locations.
     */
    public static void encodeUsers(GArray<GUser> users, GPrimitive dest, boolean shortOnly, long time)
    {
        int count = users.length();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive item = CoreFactory.createPrimitive(2);
            encodeUser(users.at(i), item, shortOnly);
            item.put("time", time);
            dest.put(item);
        }
    }

    public static void decodeUsers(GVector<GUser> users, GPrimitive src)
    {
        int count = src.size();
        for (int i = 0; i < count; ++i)
        {
            GUserPrivate user = LibFactory.createUser();
            user.decode(src.get(i));
            users.addElement(user);
        }
    }
}
