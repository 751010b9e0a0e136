package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GImagePrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * user_avatar: answer to get_user_avatar. params are [briroto, user]; the user (short form) goes
 * with its avatar image under "avatar". Nothing is sent for a user without a loaded picture. The
 * consumer raises type 2, code 0x40000 with the user carrying the avatar.
 */
public class UserAvatarMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("user_avatar");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GUser user = (GUser)params.at(1);
        GImage avatar = user.getAvatar();
        String data = (null == avatar) ? null : ImageCodec.encodeDrawable(avatar.getDrawable());
        if (null == data)
        {
            return;
        }
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        UserCodec.encodeUser(user, body, true);
        GPrimitive avatarPrimitive = CoreFactory.createPrimitive(2);
        ImageCodec.putImage(data, avatarPrimitive);
        body.put(Helpers.staticString("avatar"), avatarPrimitive);
        message.put(Helpers.staticString("body"), body);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GEventSink sink = RpcMessages.consumerUnpackSink(params);
        GPrimitive body = message.get(Helpers.staticString("body"));
        GPrimitive avatarPrimitive = (null == body) ? null : body.get(Helpers.staticString("avatar"));
        if (null == avatarPrimitive)
        {
            return;
        }
        GDrawable drawable = ImageCodec.decodeDrawable(avatarPrimitive.getString(Helpers.staticString("data")));
        if (null == drawable)
        {
            return;
        }
        GUserPrivate user = LibFactory.createUser();
        UserCodec.decodeUser(user, body);
        GImagePrivate image = (GImagePrivate)user.getAvatar();
        image.setDrawable(drawable);
        image.setState(2);
        sink.eventsOccurred(null, 2, 0x40000, user);
    }
}
