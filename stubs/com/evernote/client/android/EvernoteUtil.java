// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// ENML helpers for building a note body. Only what the app calls.
package com.evernote.client.android;

import com.evernote.edam.type.Resource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EvernoteUtil
{
    public static final String NOTE_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>";
    public static final String NOTE_SUFFIX = "</en-note>";

    /** MD5 of the bytes, as resource data hashes are. */
    public static byte[] hash(byte[] body)
    {
        try
        {
            return MessageDigest.getInstance("MD5").digest(body);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The en-media tag that shows the resource in the note. */
    public static String createEnMediaTag(Resource resource)
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : resource.getData().getBodyHash())
        {
            hex.append(String.format("%02x", b & 0xff));
        }
        return "<en-media type=\"" + resource.getMime() + "\" hash=\"" + hex + "\"/>";
    }
}
