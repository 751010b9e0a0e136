package com.briroto.android.partners;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The app on its main screen against the server stand-in, with a share of mine to an e-mail
 * address, one received from a friend (a second core on the same server) and a favorite.
 */
final class Shares implements AutoCloseable
{
    final MainScreen app;
    final GBrirotoPrivate friend;
    final GTicket mine;
    final GTicket favorite;

    Shares() throws Exception
    {
        StandInServer server = StandInServer.start(0);
        friend = (GBrirotoPrivate)BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.hostPort(), "test-key", "friend");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app = MainScreen.launch(server);
        GBrirotoPrivate me = G.get().getBriroto();
        me.getUserManager().getSelf().setNickname("Ann");

        friend.start();
        friend.setActive(true);
        friend.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        waitFor(() -> friend.getHistoryManager().isSynced());
        friend.getUserManager().getSelf().setNickname("Bob");
        GTicket his = BrirotoFactory.createTicket(3600000, "On my way", null);
        GInvite link = BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
        his.addInvite(link);
        friend.sendTicket(his);
        waitFor(() -> link.getUrl() != null);
        me.decodeInvite(link.getUrl(), 0);
        waitFor(() -> me.getUserManager().findUserByInviteCode(link.getCode()) != null);

        mine = BrirotoFactory.createTicket(1800000, "Late", null);
        mine.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_EMAIL, "Carl", "carl@example.com"));
        me.sendTicket(mine);
        // active (state "adding") from the send on; made on the server once its invite has a code
        waitFor(() -> mine.isActive() && sentTo("carl@example.com"));

        favorite = BrirotoFactory.createTicket(900000, "Home soon", null);
        favorite.setName("Dana");
        favorite.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_SMS, "Dana", "+15550100"));
        me.getFavoritesManager().addFavorite(favorite);
    }

    /** Runs the main looper (and its clock) until the condition holds, 20 s at most. */
    static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Whether a share of mine to this address has gone out (the server gave its invite a code). */
    static boolean sentTo(String address)
    {
        for (GTicket ticket : G.get().getBriroto().getHistoryManager().getTickets())
        {
            for (GInvite invite : ticket.getInvites())
            {
                if (address.equals(invite.getAddress()) && null != invite.getCode())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void close()
    {
        friend.stop();
        app.close();
    }
}
