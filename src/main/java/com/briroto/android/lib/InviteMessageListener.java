/*
 * Handles incoming text messages once the briroto is started. Each message is broadcast to the
 * event sink as a TextMessage. Its body is then opened as a URL together with an invite built from
 * the value and stamped with the message time. Also keeps the newest message timestamp in the
 * config under g.smsTs.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GMessageListener;
import com.briroto.android.hal.Helpers;

public final class InviteMessageListener implements GMessageListener
{
    public GBrirotoPrivate briroto;
    public GEventSink eventSink;

    @Override
    public final void messageReceived(boolean mmsFlag, long ts, String value, String body)
    {
        final GBriroto briroto = this.briroto;
        // Messages that arrive before the briroto is started are dropped.
        if (!briroto.isStarted())
        {
            return;
        }

        // Send SMS broadcast
        TextMessage message = new TextMessage(mmsFlag, ts, value, body);
        // Both briroto and eventSink must be set before messages arrive, because both are used
        // without null checks.
        this.eventSink.eventsOccurred(briroto, GEP.LISTENER_MESSAGES, GEP.MESSAGES_RECEIVED, message);

        // Add the value and attempt to open it
        GInvitePrivate invite = (GInvitePrivate)BrirotoFactory.createInvite(0, null, value);
        if (null != invite)
        {
            // The invite may be null, in which case openUrl receives null and no view time is set.
            invite.setLastViewTime(ts);
        }
        briroto.openUrl(body, 1, invite);
    }

    @Override
    public final void lastMessageFound(GCommon msgCenter, long ts) {
        GConfigPrivate config = (GConfigPrivate)this.briroto.getConfig();
        // Only a newer timestamp is written and saved, so the stored value never decreases.
        if (ts > config.getContents().getLong(Helpers.staticString("g.smsTs")))
        {
            config.getContents().put(Helpers.staticString("g.smsTs"), ts);
            config.save();
        }
    }
}
