package com.briroto.android.rpc;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GImagePrivate;
import com.briroto.android.lib.GInvitePrivate;

import unnamed.Strings;

/**
 * Moves an invite's avatar from provider to consumer. The consumer caches the image under a key
 * built from the invite and then raises an event.
 */
public class InviteAvatarMethod
    implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("invite_avatar");
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection conn,
                     GArray<Object> params)
    {
        // The invite is at index 1. Nothing is sent if it has no avatar or if its drawable cannot
        // be encoded.
        GInvitePrivate invite = (GInvitePrivate)params.at(1);
        GImage avatar = invite.getAvatar();
        if (null == avatar)
        {
            return;
        }

        String avatarString = ImageCodec.encodeDrawable(avatar.getDrawable());

        if (null == avatarString)
        {
            return;
        }

        // Prepare output
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        InviteCodec.encodeInvite(invite, body);
        GPrimitive avatarPrimitive = CoreFactory.createPrimitive(2);
        ImageCodec.putImage(avatarString, avatarPrimitive);
        body.put(Helpers.staticString("avatar"), avatarPrimitive);
        message.put(Helpers.staticString("body"), body);

        gateway.sendData(conn, message);
    }

    public static String buildAvatarKey(GInvite invite)
    {
        StringBuilder builder = Strings.newBuilder(128, "invite://");
        builder.append(BrirotoTools.inviteTypeEnumToString(invite.getType()));
        String address = invite.getAddress();
        if (!Helpers.isEmpty(address))
        {
            builder.append('/');
            builder.append(address);
        }
        builder.append("/avatar");
        return builder.toString();
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection conn,
                       GPrimitive msg,
                       GArray<Object> params)
    {
        // Unpack component
        GRpcComponent component = (GRpcComponent)RpcMessages.consumerUnpackSink(params);

        // Handle method
        GPrimitive body = msg.get(Helpers.staticString("body"));
        if (body == null)
        {
            return;
        }

        // invite
        GInvitePrivate invite = (GInvitePrivate)BrirotoFactory.createInvite(6, null, null);
        InviteCodec.decodeInvite(invite, body);

        // Image
        GPrimitive avatarPrimitive = body.get(Helpers.staticString("avatar"));
        // A missing avatar or undecodable image data ends handling quietly: nothing is cached and
        // no event fires.
        if (null == avatarPrimitive)
        {
            return;
        }

        // Decode Drawable
        String imageData = avatarPrimitive.getString(Helpers.staticString("data"));

        GDrawable d = ImageCodec.decodeDrawable(imageData);
        if (null == d)
        {
            return;
        }

        GImagePrivate image = (GImagePrivate)BrirotoFactory.createImage(d);

        // The image gets state 2 and is attached to the invite before caching, so the cached image
        // already carries both.
        image.setState(2);
        invite.setAvatar(image);

        // This must come after decodeInvite, because the type and address that form the key come
        // from the body.
        String key = buildAvatarKey(invite);
        // The cache belongs to this connection.
        component.getObjectCache(conn).cache(key, image);


        component.eventsOccurred(null,
                                 2,
                                 32,
                                 invite);
    }
}
