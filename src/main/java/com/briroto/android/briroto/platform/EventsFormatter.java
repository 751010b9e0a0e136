/*
 * Renders avatar and platform events as readable text on top of the library formatter. For these
 * two event kinds it writes a bracketed tag and the name of each set flag, clears each named flag
 * from p0 and sets e to 0, then appends the library formatter's output for what is left; any other
 * event gets an empty prefix and passes through unchanged.
 */
package com.briroto.android.briroto.platform;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.GEP;

public class EventsFormatter extends com.briroto.android.lib.EventsFormatter
{
    /**
     * For example, GE.LISTENER_AVATAR with p0 of 9 yields "[LISTENER_AVATAR] AVATAR_STATE_CHANGED
     * " followed by the library text for event 0 with p0 of 8.
     */
    public static String format(GBriroto briroto, int e, int p0, Object p1) {
        String ret = "";
        if (GE.LISTENER_AVATAR == e) {
            ret = "[LISTENER_AVATAR] ";

            if ((p0 & GE.AVATAR_STATE_CHANGED) != 0) {
                ret = ret.concat("AVATAR_STATE_CHANGED ");
                // Clearing the flag keeps the library formatter from seeing it, so only
                // unrecognised bits reach it.
                p0 &= ~GE.AVATAR_STATE_CHANGED;
            }
            e = 0;
        } else if (GEP.LISTENER_PLATFORM == e) {
            ret = "[GEP.LISTENER_PLATFORM] ";

            // Each flag is tested on its own, so several names can appear together, always in this
            // fixed order and each followed by a space.
            if ((p0 & GEP.PLATFORM_URL_INVITES) != 0) {
                ret = ret.concat("PLATFORM_URL_INVITES ");
                p0 &= ~GEP.PLATFORM_URL_INVITES;
            }

            if ((p0 & GEP.PLATFORM_URL_TICKET) != 0) {
                ret = ret.concat("PLATFORM_URL_TICKET ");
                p0 &= ~GEP.PLATFORM_URL_TICKET;
            }

            if ((p0 & GEP.PLATFORM_URL_SCREEN) != 0) {
                ret = ret.concat("PLATFORM_URL_SCREEN ");
                p0 &= ~GEP.PLATFORM_URL_SCREEN;
            }

            if ((p0 & GEP.PLATFORM_URL_GROUPS) != 0) {
                ret = ret.concat("PLATFORM_URL_GROUPS ");
                p0 &= ~GEP.PLATFORM_URL_GROUPS;
            }

            if ((p0 & GEP.PLATFORM_NOTIFICATION) != 0) {
                ret = ret.concat("PLATFORM_NOTIFICATION ");
                p0 &= ~GEP.PLATFORM_NOTIFICATION;
            }

            if ((p0 & GEP.PLATFORM_STANDALONE_USER_ADDED) != 0) {
                ret = ret.concat("PLATFORM_STANDALONE_USER_ADDED ");
                p0 &= ~GEP.PLATFORM_STANDALONE_USER_ADDED;
            }

            if ((p0 & GEP.PLATFORM_STANDALONE_USER_REMOVED) != 0) {
                ret = ret.concat("PLATFORM_STANDALONE_USER_REMOVED ");
                p0 &= ~GEP.PLATFORM_STANDALONE_USER_REMOVED;
            }

            if ((p0 & GEP.PLATFORM_LOGGING_ENABLED) != 0) {
                ret = ret.concat("PLATFORM_LOGGING_ENABLED ");
                p0 &= ~GEP.PLATFORM_LOGGING_ENABLED;
            }

            if ((p0 & GEP.PLATFORM_LOGGING_DISABLED) != 0) {
                ret = ret.concat("PLATFORM_LOGGING_DISABLED ");
                p0 &= ~GEP.PLATFORM_LOGGING_DISABLED;
            }

            if ((p0 & GEP.PLATFORM_DEVICE_REGISTERED) != 0) {
                ret = ret.concat("PLATFORM_DEVICE_REGISTERED ");
                p0 &= ~GEP.PLATFORM_DEVICE_REGISTERED;
            }

            if ((p0 & GEP.PLATFORM_DEVICE_UNREGISTERED) != 0) {
                ret = ret.concat("PLATFORM_DEVICE_UNREGISTERED ");
                p0 &= ~GEP.PLATFORM_DEVICE_UNREGISTERED;
            }

            if ((p0 & GEP.PLATFORM_USER_MESSAGE) != 0) {
                ret = ret.concat("PLATFORM_USER_MESSAGE ");
                p0 &= ~GEP.PLATFORM_USER_MESSAGE;
            }

            if ((p0 & GEP.PLATFORM_SHARING) != 0) {
                ret = ret.concat("PLATFORM_SHARING ");
                p0 &= ~GEP.PLATFORM_SHARING;
            }

            if ((p0 & GEP.PLATFORM_NOT_SHARING) != 0) {
                ret = ret.concat("PLATFORM_NOT_SHARING ");
                p0 &= ~GEP.PLATFORM_NOT_SHARING;
            }

            if ((p0 & GEP.PLATFORM_WRONG_SERVER) != 0) {
                ret = ret.concat("PLATFORM_WRONG_SERVER ");
                p0 &= ~GEP.PLATFORM_WRONG_SERVER;
            }
            // With e set to 0, the library formatter receives no platform event code, only the
            // remaining bits of p0 and p1.
            e = 0;
        }
        final StringBuilder retBuilder = new StringBuilder(ret);
        // The library output is appended after the prefix, so the tag and flag names always come
        // first.
        retBuilder.append(com.briroto.android.lib.EventsFormatter.format(briroto, e, p0, p1));
        return retBuilder.toString();
    }
}
