package com.briroto.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GPoiBuilder;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GConfigPrivate;
import com.briroto.android.lib.GPoiPrivate;
import com.briroto.android.lib.PoiCallback;
import com.briroto.android.lib.PoiManager;
import com.briroto.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

/** The core's jobs against the server stand-in, server and cores in one JVM. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CoreJobsTest
{
    private StandInServer server;
    private final List<GBrirotoPrivate> cores = new ArrayList<>();
    private GBrirotoPrivate a;
    private GBrirotoPrivate b;

    @Before
    public void setUp() throws Exception
    {
        server = StandInServer.start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
    }

    @After
    public void tearDown()
    {
        for (GBrirotoPrivate core : cores)
        {
            core.stop();
        }
        server.stop();
    }

    /**
     * A core as the factory makes it, pointed at the stand-in; the prefix keeps each core's storage
     * apart. Once a core has started, the factory hands that one back, so both are made first.
     */
    private GBrirotoPrivate core(String prefix)
    {
        GBrirotoPrivate core = (GBrirotoPrivate)BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.hostPort(), "test-key", prefix);
        cores.add(core);
        return core;
    }

    /** Starts a core and gives consent, which signs it in; returns once it has synced. */
    private GBrirotoPrivate signedIn(GBrirotoPrivate core)
    {
        // As the app starts its core: private groups (cards) and places switched on.
        core.getConfig().setCardsEnabled(true);
        core.getConfig().setPoisEnabled(true);
        core.start();
        core.setActive(true);
        core.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        waitFor(() -> core.getHistoryManager().isSynced());
        return core;
    }

    private void signInTwo()
    {
        a = core("a");
        b = core("b");
        signedIn(a);
        signedIn(b);
    }

    /**
     * Runs the main looper (where the core posts its results and timers) until the condition holds,
     * 20 s at most; its clock runs about 20 times faster than real time, so post timers come round.
     */
    private static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Synced means the account was made, logged in to, and its token took a batch. */
    @Test
    public void signIn()
    {
        GBrirotoPrivate core = signedIn(core("a"));
        assertFalse(core.getAccessToken().isEmpty());
        assertNotNull(core.getUserManager().getSelf().getId());
    }

    /** The push token the server took is stored, and forgotten once the device is unregistered. */
    @Test
    public void unregisterDeviceClearsItsToken()
    {
        a = signedIn(core("a"));
        GConfigPrivate config = (GConfigPrivate)a.getConfig();
        a.registerDeviceToken("token-a");
        waitFor(() -> "token-a".equals(config.getRegistrationToken(Platform.getPushType())));
        a.unregisterDeviceToken();
        waitFor(() -> null == config.getRegistrationToken(Platform.getPushType()));
    }

    /** Names the user and shares to a link invite; one location goes up. */
    private GInvite share()
    {
        a.getUserManager().getSelf().setNickname("Ann");
        GTicket ticket = BrirotoFactory.createTicket(3600000, "On my way", null);
        GInvite invite = BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
        ticket.addInvite(invite);
        assertTrue(a.sendTicket(ticket));
        waitFor(() -> invite.getUrl() != null && ticket.isActive());
        a.addLocation(CoreFactory.createLocation(System.currentTimeMillis() - 5000, 47.61, -122.33, 1f, 90f, 10f, 5f, 5f));
        // The points leave the queue when the post is built; they are on the server once it is answered.
        waitFor(() -> !a.getServerPost().haveLocationsToPost() && !a.getServerPost().isPosting());
        return invite;
    }

    @Test
    public void shareMyLocation()
    {
        a = signedIn(core("a"));
        GInvite invite = share();
        assertTrue(invite.getUrl().startsWith("https://" + server.hostPort() + "/"));
        GTicket ticket = a.getHistoryManager().getTickets().at(0);
        assertEquals("On my way", ticket.getMessage());
        assertNotNull(ticket.getId());
    }

    @Test
    public void viewInviteFromSecondCore()
    {
        signInTwo();
        GInvite invite = share();
        assertNotNull(b.decodeInvite(invite.getUrl(), 0));
        waitFor(() -> b.getUserManager().findUserByInviteCode(invite.getCode()) != null);
        GUser owner = b.getUserManager().findUserByInviteCode(invite.getCode());
        assertEquals(a.getUserManager().getSelf().getId(), owner.getId());
        waitFor(() -> "Ann".equals(owner.getNickname()));
        GTicket seen = owner.findTicketByInviteCode(invite.getCode());
        assertEquals("On my way", seen.getMessage());
        assertEquals(47.61, seen.getTrack().getLocations().getLast().getLatitude(), 1e-6);
        // Followed on the map, the share is polled from its cursor: a later location arrives too.
        b.getUserManager().startTracking(owner);
        a.addLocation(CoreFactory.createLocation(System.currentTimeMillis(), 47.62, -122.33, 1f, 90f, 10f, 5f, 5f));
        waitFor(() -> Math.abs(seen.getTrack().getLocations().getLast().getLatitude() - 47.62) < 1e-6);
    }

    @Test
    public void requestLocation()
    {
        signInTwo();
        // As the request screen builds it: a link invite carrying the ticket wanted back.
        GTicket wanted = BrirotoFactory.createTicket(900000, "Where are you?", null);
        wanted.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, "Ann", a.getUserManager().getSelf().getId()));
        GInvite link = BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
        link.setRequestTicket(wanted);
        GTicket request = BrirotoFactory.createTicket(0, null, null);
        request.addInvite(link);
        a.requestTicket(request);
        waitFor(() -> link.getUrl() != null);

        GUserTicket[] asked = new GUserTicket[1];
        b.addListener((briroto, type, events, obj) -> { if (1 == type && 0 != (events & 0x200000)) asked[0] = (GUserTicket)obj; });
        b.decodeInvite(link.getUrl(), 0);
        waitFor(() -> asked[0] != null);
        assertEquals(a.getUserManager().getSelf().getId(), asked[0].getUser().getId());
        // As the share prompt answers it: a new share to the invites of the requested ticket.
        GTicket answer = BrirotoFactory.createTicket(900000, null, null);
        for (GInvite wantedInvite : asked[0].getTicket().getInvites())
        {
            GInvite invite = BrirotoFactory.createInvite(wantedInvite.getType(), wantedInvite.getName(), wantedInvite.getAddress());
            invite.setReference(wantedInvite.getReference());
            answer.addInvite(invite);
        }
        assertTrue(b.sendTicket(answer));
        waitFor(() -> answer.getInvites().at(0).getCode() != null);

        // The requester opens its link again and sees the answer.
        a.decodeInvite(link.getUrl(), 0);
        waitFor(() -> a.getUserManager().findUserByInviteCode(link.getCode()) != null);
        assertEquals(b.getUserManager().getSelf().getId(), a.getUserManager().findUserByInviteCode(link.getCode()).getId());
    }

    @Test
    public void joinAndLeavePublicGroup()
    {
        signInTwo();
        String aId = a.getUserManager().getSelf().getId();
        // Joining is a share to the group's name; leaving ends that share.
        GTicket ticket = BrirotoFactory.createTicket(1800000, null, null);
        ticket.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_GROUP, "!walkers", "!walkers"));
        assertTrue(a.sendTicket(ticket));
        waitFor(() -> ticket.getInvites().at(0).getCode() != null);

        GGroup group = b.getGroupManager().viewGroup("!walkers");
        b.getGroupManager().startTracking(group);
        waitFor(() -> group.findMemberByUserId(aId) != null);
        ticket.modify(0, null, null);
        waitFor(() -> group.findMemberByUserId(aId) == null);
    }

    @Test
    public void createPrivateGroupAndAddMember()
    {
        signInTwo();
        // The card type the app's create-group dialog uses.
        GCard card = BrirotoFactory.createCard("559364b74d76b03a2f46096e", "Family");
        assertTrue(a.getCardManager().createCard(card));
        waitFor(() -> card.getId() != null && card.getSelfMember() != null);
        GCardInvite invite = BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
        assertTrue(card.sendCardInvite(invite));
        waitFor(() -> invite.getInvite().getUrl() != null);

        // The new member opens the link and joins; its copy of the card lists both members. (The
        // creator's copy learns of it through push, which the stand-in does not send.)
        b.decodeInvite(invite.getInvite().getUrl(), 0);
        waitFor(() -> b.getCardManager().findCardByCardId(card.getId()) != null);
        GCard joined = b.getCardManager().findCardByCardId(card.getId());
        waitFor(() -> null != joined.getSelfMember().getId());
        assertEquals(2, joined.getMembers().length());
        assertEquals(a.getUserManager().getSelf().getId(), joined.findMemberByMemberId(card.getSelfMember().getId()).getUserId());
    }

    @Test
    public void savePlace()
    {
        a = signedIn(core("a"));
        // As the app's place helper builds it from a place on the map.
        GPoiBuilder builder = BrirotoFactory.createPoiBuilder();
        builder.setName("Home");
        builder.setLabel("home");
        builder.setLocation(BrirotoFactory.createPlace(47.61, -122.33, "Home"));
        GPoi poi = builder.getPoi();
        a.getPoiManagerPrivate().addPoi(poi);
        waitFor(() -> poi.getId() != null);
        assertEquals(1, a.getPoiManager().getPois().length());
    }

    /** A create the server answers with an error (as the create job hands it on) leaves the place listed no more than once. */
    @Test
    public void savePlaceRefused()
    {
        a = signedIn(core("a"));
        GPoiBuilder builder = BrirotoFactory.createPoiBuilder();
        builder.setName("Work");
        builder.setLabel("work");
        builder.setLocation(BrirotoFactory.createPlace(47.62, -122.34, "Work"));
        GPoi poi = builder.getPoi();
        a.getPoiManagerPrivate().addPoi(poi);
        PoiCallback refused = new PoiCallback(0);
        refused.m_poiManager = (PoiManager)a.getPoiManagerPrivate();
        refused.m_poi = (GPoiPrivate)poi;
        refused.send("invalid_poi");
        assertTrue(a.getPoiManager().getPois().length() <= 1);
    }
}
