package com.briroto.android.partners;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.partners.pebble.PebbleHelper;
import com.briroto.android.briroto.partners.pebble.PebbleService;
import com.briroto.android.briroto.partners.projectb.ProviderService;
import com.briroto.devices.GearWatchStandIn;
import com.briroto.devices.PebbleWatchStandIn;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The watches: a Pebble through PebbleKit, a Gear through the accessory framework. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WatchTest
{
    /** The item the watch got of this list type (0 active, 1 favorite) whose text has this. */
    private static PebbleDictionary item(PebbleWatchStandIn watch, int type, String text)
    {
        for (PebbleDictionary item : watch.getReceived())
        {
            Long itemType = item.getInteger(0);
            if (null != itemType && type == itemType && (item.getString(1) + item.getString(2)).contains(text))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * A Pebble is connected when the app starts: the app links to it, the watch asks for the
     * lists and gets my share and the favorite, and a favorite picked on the watch goes out.
     */
    @Test
    public void pebbleGetsSharesAndSendsFavorite() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PebbleWatchStandIn.PhoneApp.class, PebbleWatchStandIn.PHONE_APP_AUTHORITY);
        PebbleWatchStandIn watch = new PebbleWatchStandIn(app, PebbleHelper.BRIROTO_UUID);
        watch.start();
        // The system runs the service the extension binds.
        PebbleService service = Robolectric.buildService(PebbleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PebbleService.class), service.new LocalBinder());
        try (Shares shares = new Shares())
        {
            assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
            service.onBind(new Intent(app, PebbleService.class));
            PebbleDictionary fetch = new PebbleDictionary();
            fetch.addInt8(70, (byte)1);
            watch.sendToPhone(fetch);
            Shares.waitFor(() -> null != item(watch, 0, "Carl") && null != item(watch, 1, "Dana"));

            PebbleDictionary send = new PebbleDictionary();
            send.addInt16(71, item(watch, 1, "Dana").getInteger(6).shortValue());
            watch.sendToPhone(send);
            Shares.waitFor(() -> Shares.sentTo("+15550100"));
        }
        watch.stop();
    }

    /**
     * The accessory framework starts the app's agent and a Gear watch connects: after the session
     * handshake it asks for the users list and gets the received share. A share that arrives
     * shows on the watch as a rich notification.
     */
    @Test
    public void gearGetsUsersOverAccessoryChannel() throws Exception
    {
        try (Shares shares = new Shares())
        {
            ProviderService agent = Robolectric.buildService(ProviderService.class).create().get();
            GearWatchStandIn watch = new GearWatchStandIn("gear-1", "2.0");
            assertTrue(watch.connect(agent));
            shadowOf(Looper.getMainLooper()).idle();
            watch.send("{\"method\":\"session_request\",\"arguments\":{\"version\":1.6}}");
            Shares.waitFor(() -> String.join("", watch.getReceived()).contains("session_request"));
            watch.send("{\"method\":\"get_users\",\"arguments\":{\"collection\":\"standalone\",\"expired\":false}}");
            Shares.waitFor(() -> String.join("", watch.getReceived()).contains("Bob"));
            watch.disconnect();

            // A share link of the friend's arrives (the app previews it, as a link opened on the phone).
            GTicket more = BrirotoFactory.createTicket(600000, null, null);
            GInvite link = BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
            more.addInvite(link);
            shares.friend.sendTicket(more);
            Shares.waitFor(() -> link.getUrl() != null);
            G.get().getBriroto().decodeInvite(link.getUrl(), 1);
            Shares.waitFor(() -> !SrnRichNotificationManager.getNotifications().isEmpty());
            assertTrue(SrnRichNotificationManager.getNotifications().get(0).getTitle().contains("Bob"));
        }
    }
}
