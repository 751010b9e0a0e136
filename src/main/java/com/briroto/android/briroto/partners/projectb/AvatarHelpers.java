package com.briroto.android.briroto.partners.projectb;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.contacts.GMethod;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.ui.GDrawableExt;

import java.io.InputStream;

/**
 * Avatars for the watch and band screens. Each call returns a new drawable (callers scale and
 * compress it in place), or null when there is no picture: the loaded avatar of the user or
 * invite, else the phone contact's photo for the address.
 */
public class AvatarHelpers
{
    public static GDrawable drawableFromResource(Context context, int resId)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return (null == bitmap) ? null : HalFactory.createDrawable(bitmap);
    }

    /**
     * The ticket's user (the sender of a received share or request); for my own ticket, its
     * first recipient.
     */
    public static GDrawable getImage(Context context, GTicket ticket)
    {
        GUser user = ticket.getUser();
        if (null != user && !user.isSelf())
        {
            GDrawable drawable = copy(user.getAvatar());
            if (null != drawable)
            {
                return drawable;
            }
        }
        GArray<GInvite> invites = ticket.getInvites();
        return (null == invites || 0 == invites.length()) ? null : getImage(context, invites.at(0));
    }

    public static GDrawable getImage(Context context, GInvite invite)
    {
        if (invite instanceof GInvitePrivate)
        {
            GDrawable drawable = copy(((GInvitePrivate)invite).getAvatar());
            if (null != drawable)
            {
                return drawable;
            }
        }
        return contactPhoto(context, invite.getAddress());
    }

    public static GDrawable getImage(Context context, GContact contact)
    {
        GArray<GMethod> methods = contact.getMethods();
        int count = (null == methods) ? 0 : methods.length();
        for (int i = 0; i < count; ++i)
        {
            GDrawable drawable = contactPhoto(context, methods.at(i).getAddress());
            if (null != drawable)
            {
                return drawable;
            }
        }
        return null;
    }

    //! A loaded (state 2) avatar image as a new drawable.
    private static GDrawable copy(GImage image)
    {
        if (null == image || 2 != image.getState() || !(image.getDrawable() instanceof GDrawableExt))
        {
            return null;
        }
        Bitmap bitmap = ((GDrawableExt)image.getDrawable()).getImage().getBitmap();
        return (null == bitmap) ? null : HalFactory.createDrawable(bitmap);
    }

    //! The photo of the phone contact with this phone number or e-mail address.
    private static GDrawable contactPhoto(Context context, String address)
    {
        if (null == address || address.length() == 0)
        {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri lookup = address.indexOf('@') >= 0
                ? Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(address))
                : Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        String idColumn = address.indexOf('@') >= 0 ? ContactsContract.CommonDataKinds.Email.CONTACT_ID : ContactsContract.PhoneLookup._ID;
        long contactId = -1;
        try
        {
            Cursor cursor = resolver.query(lookup, new String[] { idColumn }, null, null, null);
            if (null != cursor)
            {
                if (cursor.moveToFirst())
                {
                    contactId = cursor.getLong(0);
                }
                cursor.close();
            }
            if (contactId < 0)
            {
                return null;
            }
            InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
            if (null == stream)
            {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return (null == bitmap) ? null : HalFactory.createDrawable(bitmap);
        }
        catch (Exception e)
        {
            // No contacts permission or provider: no photo.
            return null;
        }
    }
}
