package com.briroto.android.briroto.platform;

import com.briroto.android.api.GBriroto;

/**
 * Names the avatar and platform event bits, then leaves everything else to the library formatter.
 */
public class EventsFormatter extends com.briroto.android.lib.EventsFormatter
{
    public static String format(GBriroto briroto, int e, int p0, Object p1) {
        String ret = "";
        // Each named bit is cleared from p0 and e is set to 0. The base formatter then receives
        // only the bits that have no name here.
        if (GE.LISTENER_AVATAR == e) {
            ret = "[LISTENER_AVATAR] ";

            if ((p0 & GE.AVATAR_STATE_CHANGED) != 0) {
                ret = ret.concat("AVATAR_STATE_CHANGED ");
                p0 &= ~GE.AVATAR_STATE_CHANGED;
            }
            e = 0;
        } else if (65538 == e) {
            ret = "[GEP.LISTENER_PLATFORM] ";

            if ((p0 & 0x1) != 0) {
                ret = ret.concat("PLATFORM_URL_INVITES ");
                p0 &= ~0x1;
            }

            if ((p0 & 0x2) != 0) {
                ret = ret.concat("PLATFORM_URL_TICKET ");
                p0 &= ~0x2;
            }

            if ((p0 & 0x4) != 0) {
                ret = ret.concat("PLATFORM_URL_SCREEN ");
                p0 &= ~0x4;
            }

            if ((p0 & 0x8) != 0) {
                ret = ret.concat("PLATFORM_URL_GROUPS ");
                p0 &= ~0x8;
            }

            if ((p0 & 0x10) != 0) {
                ret = ret.concat("PLATFORM_NOTIFICATION ");
                p0 &= ~0x10;
            }

            if ((p0 & 0x20) != 0) {
                ret = ret.concat("PLATFORM_STANDALONE_USER_ADDED ");
                p0 &= ~0x20;
            }

            if ((p0 & 0x40) != 0) {
                ret = ret.concat("PLATFORM_STANDALONE_USER_REMOVED ");
                p0 &= ~0x40;
            }

            if ((p0 & 0x80) != 0) {
                ret = ret.concat("PLATFORM_LOGGING_ENABLED ");
                p0 &= ~0x80;
            }

            if ((p0 & 0x100) != 0) {
                ret = ret.concat("PLATFORM_LOGGING_DISABLED ");
                p0 &= ~0x100;
            }

            if ((p0 & 0x200) != 0) {
                ret = ret.concat("PLATFORM_DEVICE_REGISTERED ");
                p0 &= ~0x200;
            }

            if ((p0 & 0x400) != 0) {
                ret = ret.concat("PLATFORM_DEVICE_UNREGISTERED ");
                p0 &= ~0x400;
            }

            if ((p0 & 0x1000) != 0) {
                ret = ret.concat("PLATFORM_USER_MESSAGE ");
                p0 &= ~0x1000;
            }

            if ((p0 & 0x2000) != 0) {
                ret = ret.concat("PLATFORM_SHARING ");
                p0 &= ~0x2000;
            }

            if ((p0 & 0x4000) != 0) {
                ret = ret.concat("PLATFORM_NOT_SHARING ");
                p0 &= ~0x4000;
            }

            if ((p0 & 0x8000) != 0) {
                ret = ret.concat("PLATFORM_WRONG_SERVER ");
                p0 &= ~0x8000;
            }
            e = 0;
        }
        // The result is the prefix followed by the base output for whatever is left.
        final StringBuilder retBuilder = new StringBuilder(ret);
        retBuilder.append(com.briroto.android.lib.EventsFormatter.format(briroto, e, p0, p1));
        return retBuilder.toString();
    }
}
