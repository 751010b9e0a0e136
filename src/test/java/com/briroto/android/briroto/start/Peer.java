package com.briroto.android.briroto.start;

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
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.RuntimeEnvironment;

/**
 * A second user on the same server stand-in: a second core in this JVM, made through the factory
 * as another phone's app makes it. What it sends to this app's account reaches the app through the
 * server stand-in's push.
 */
public final class Peer {
    static final String NAME = "Bob";
    final GBrirotoPrivate core;
    final Phone phone;

    /** Made before the app's core starts (the factory hands back a started core). */
    public Peer(Phone phone, String hostPort, String key) {
        this.phone = phone;
        core = (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), hostPort, key, "peer");
    }

    /** Signs in as the app does (consent; private groups and places on), named, at a place. */
    public void start() throws Exception {
        core.getConfig().setCardsEnabled(true);
        core.getConfig().setPoisEnabled(true);
        core.start();
        core.setActive(true);
        core.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        waitFor("the second user's sign-in", () -> core.getHistoryManager().isSynced());
        // His phone's own push token (this process's is the app's): what is pushed to him reaches his core.
        core.unregisterDeviceToken();
        core.registerDeviceToken(FirebaseMessaging.otherPhone(m -> core.getHandler().post(() -> core.handleRemoteNotification(m.getData().get("payload")))));
        core.getUserManager().getSelf().setNickname(NAME);
        core.addLocation(CoreFactory.createLocation(System.currentTimeMillis() - 5000, 47.61, -122.33, 1f, 90f, 10f, 5f, 5f));
    }

    public void stop() {
        core.stop();
    }

    /** An invite to this app's account (once it has signed in), or to a link. */
    GInvite to(boolean app) throws Exception {
        waitFor("this app's sign-in", () -> !app || (G.get().getSelf() != null && G.get().getSelf().getId() != null));
        GUser self = G.get().getSelf();
        return app ? BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, self.getNickname(), self.getId())
                : BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
    }

    /** Shares the location for an hour with this app's account (pushed; returns the code), or to a link (returns it). */
    public String share(boolean app) throws Exception {
        GTicket ticket = BrirotoFactory.createTicket(3600000, "On my way", null);
        GInvite invite = to(app);
        ticket.addInvite(invite);
        core.sendTicket(ticket);
        waitFor("the share", () -> invite.getUrl() != null && ticket.isActive());
        // A location now, while the share is live: the server keeps locations only for live shares.
        core.addLocation(CoreFactory.createLocation(System.currentTimeMillis(), 47.61, -122.33, 1f, 90f, 10f, 5f, 5f));
        waitFor("the location", () -> !core.getServerPost().haveLocationsToPost() && !core.getServerPost().isPosting());
        return app ? invite.getCode() : invite.getUrl();
    }

    /** Asks this app's account (pushed) or a link where it is; the wanted share comes back to this user. */
    public String request(boolean app) throws Exception {
        GTicket wanted = BrirotoFactory.createTicket(900000, "Where are you?", null);
        wanted.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, NAME, core.getUserManager().getSelf().getId()));
        GInvite invite = to(app);
        invite.setRequestTicket(wanted);
        GTicket request = BrirotoFactory.createTicket(0, null, null);
        request.addInvite(invite);
        core.requestTicket(request);
        waitFor("the request", () -> invite.getUrl() != null);
        return app ? invite.getCode() : invite.getUrl();
    }

    /** Makes a private group and returns a link invite into it (an account invite would add the app's user at once, unasked). */
    public String group() throws Exception {
        GCard card = BrirotoFactory.createCard("559364b74d76b03a2f46096e", NAME + "'s family");
        core.getCardManager().createCard(card);
        waitFor("the private group", () -> card.getId() != null && card.getSelfMember() != null);
        GCardInvite invite = BrirotoFactory.createCardInvite(to(false));
        card.sendCardInvite(invite);
        waitFor("the group invite", () -> invite.getInvite().getUrl() != null);
        return invite.getInvite().getUrl();
    }

    /** The newest link the app gave out (to another app or the clipboard). */
    String newest() {
        String link = null;
        for (Matcher m = Pattern.compile("https?://\\S+/[A-Z2-7]+").matcher(phone.outgoingText()); m.find(); ) {
            link = m.group();
        }
        return link;
    }

    /** Joins the private group of the newest link the app gave out (texted to a member), as his app does with a link it opens. */
    public String join() throws Exception {
        String link = newest();
        System.out.println("[StartApp] " + NAME + " joins " + link);
        core.decodeInvite(link, 0);
        waitFor("the joined group", () -> {
            for (GCard card : core.getCardManager().getCards()) {
                if (card.getState() == 16) { // 16: the server took the join
                    return true;
                }
            }
            return false;
        });
        return link;
    }

    /** Answers the newest request link the app gave out, as the share prompt does: a share to the wanted ticket's invites, pushed. */
    public String answer() throws Exception {
        String link = newest();
        System.out.println("[StartApp] " + NAME + " answers " + link);
        GUserTicket[] asked = new GUserTicket[1];
        core.addListener((briroto, type, events, obj) -> asked[0] = 1 == type && 0 != (events & 0x200000) ? (GUserTicket) obj : asked[0]);
        core.decodeInvite(link, 0);
        waitFor("the request behind the link", () -> asked[0] != null);
        GTicket answer = BrirotoFactory.createTicket(900000, null, null);
        for (GInvite wanted : asked[0].getTicket().getInvites()) {
            GInvite invite = BrirotoFactory.createInvite(wanted.getType(), wanted.getName(), wanted.getAddress());
            invite.setReference(wanted.getReference());
            answer.addInvite(invite);
        }
        core.sendTicket(answer);
        waitFor("the answer", () -> answer.getInvites().at(0).getCode() != null);
        for (GInvite invite : answer.getInvites()) {
            invite.getCode();
        }
        return link;
    }

    void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); phone.idle(200)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out waiting for " + what);
            }
        }
    }
}
