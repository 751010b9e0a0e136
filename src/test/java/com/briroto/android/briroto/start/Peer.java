package com.briroto.android.briroto.start;

import android.os.Bundle;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.push.BrirotoFCM;
import com.google.firebase.messaging.RemoteMessage;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.RuntimeEnvironment;

/**
 * A second user of the same server stand-in: a second core in this JVM, made through the factory
 * as another phone's app would make it. What it sends to this app's account reaches the app as the
 * server's push message would (an invite code through the app's push handler).
 */
public final class Peer {
    public static final String NAME = "Bob";
    final GBrirotoPrivate core;
    final Phone phone;

    /** Made before the app's core starts: the factory hands back a started core. */
    public Peer(Phone phone, String hostPort, String key) {
        this.phone = phone;
        core = (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), hostPort, key, "peer");
    }

    /** Signs in as the app does (consent, private groups and places on), named, at a place. */
    public void start() throws Exception {
        core.getConfig().setCardsEnabled(true);
        core.getConfig().setPoisEnabled(true);
        core.start();
        core.setActive(true);
        core.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        waitFor("the second user's sign-in", () -> core.getHistoryManager().isSynced());
        core.getUserManager().getSelf().setNickname(NAME);
        core.addLocation(CoreFactory.createLocation(System.currentTimeMillis() - 5000, 47.61, -122.33, 1f, 90f, 10f, 5f, 5f));
    }

    public void stop() {
        core.stop();
    }

    /** This app's account: its user id, once the app has signed in. */
    GInvite toApp() throws Exception {
        waitFor("this app's sign-in", () -> G.get().getSelf() != null && G.get().getSelf().getId() != null);
        GUser self = G.get().getSelf();
        return BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, self.getNickname(), self.getId());
    }

    /** Shares its location for an hour with this app's account (pushed), or to a link (app false); returns the link. */
    public String share(boolean app) throws Exception {
        GTicket ticket = BrirotoFactory.createTicket(3600000, "On my way", null);
        GInvite invite = app ? toApp() : BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
        ticket.addInvite(invite);
        core.sendTicket(ticket);
        waitFor("the share", () -> invite.getUrl() != null && ticket.isActive());
        waitFor("its location", () -> !core.getServerPost().haveLocationsToPost());
        return app ? push(invite.getCode()) : invite.getUrl();
    }

    /** Asks this app's account (pushed), or a link, where it is: the wanted share comes back to this user. */
    public String request(boolean app) throws Exception {
        GTicket wanted = BrirotoFactory.createTicket(900000, "Where are you?", null);
        wanted.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, NAME, core.getUserManager().getSelf().getId()));
        GInvite invite = app ? toApp() : BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
        invite.setRequestTicket(wanted);
        GTicket request = BrirotoFactory.createTicket(0, null, null);
        request.addInvite(invite);
        core.requestTicket(request);
        waitFor("the request", () -> invite.getUrl() != null);
        return app ? push(invite.getCode()) : invite.getUrl();
    }

    /**
     * Makes a private group and a link invite into it (an account invite would make the app's user
     * a member at once, without asking); returns the link.
     */
    public String group() throws Exception {
        GCard card = BrirotoFactory.createCard("559364b74d76b03a2f46096e", NAME + "'s family");
        core.getCardManager().createCard(card);
        waitFor("the private group", () -> card.getId() != null && card.getSelfMember() != null);
        GCardInvite invite = BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
        card.sendCardInvite(invite);
        waitFor("the group invite", () -> invite.getInvite().getUrl() != null);
        return invite.getInvite().getUrl();
    }

    /**
     * Answers the newest request link the app gave out (to another app, or to the clipboard), as
     * the share prompt does: a share to the invites of the wanted ticket, pushed to this app.
     */
    public String answer() throws Exception {
        String link = null;
        Matcher m = Pattern.compile("https?://\\S+/[A-Z2-7]+").matcher(phone.outgoingText());
        while (m.find()) {
            link = m.group();
        }
        if (link == null) {
            throw new IllegalStateException("the app gave out no link to answer");
        }
        System.out.println("[StartApp] " + NAME + " answers " + link);
        GUserTicket[] asked = new GUserTicket[1];
        core.addListener((briroto, type, events, obj) -> { if (1 == type && 0 != (events & 0x200000)) asked[0] = (GUserTicket) obj; });
        core.decodeInvite(link, 0);
        waitFor("the request behind " + link, () -> asked[0] != null);
        GTicket answer = BrirotoFactory.createTicket(900000, null, null);
        for (GInvite wanted : asked[0].getTicket().getInvites()) {
            GInvite invite = BrirotoFactory.createInvite(wanted.getType(), wanted.getName(), wanted.getAddress());
            invite.setReference(wanted.getReference());
            answer.addInvite(invite);
        }
        core.sendTicket(answer);
        waitFor("the answer", () -> answer.getInvites().at(0).getCode() != null);
        for (GInvite invite : answer.getInvites()) {
            push(invite.getCode());
        }
        return link;
    }

    /** The server's push of an invite code to this app, through the app's push handler. */
    static String push(String code) {
        Bundle message = new Bundle();
        message.putString("from", "server stand-in");
        message.putString("payload", "{\"type\":\"n_invite\",\"code\":\"" + code + "\"}");
        BrirotoFCM.handleMessage(RuntimeEnvironment.getApplication(), new RemoteMessage(message));
        return code;
    }

    void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out waiting for " + what);
            }
            phone.idle(200);
        }
    }
}
