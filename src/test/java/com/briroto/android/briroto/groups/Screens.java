package com.briroto.android.briroto.groups;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.GFragment;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

import com.karumi.dexter.Dexter;

import org.robolectric.RuntimeEnvironment;

/** The app's main screen with a second user beside it (a core of its own on the same server stand-in). */
final class Screens {
    private Screens() {}

    /**
     * Launches the app as a fresh process would: what the app and its permission helper keep in statics for the process
     * (the count of started screens, a permission request still waiting for its screen) is cleared of earlier tests in this JVM.
     */
    static MainScreen launch(StandInServer server) throws Exception {
        Field started = GActivity.class.getDeclaredField("_startCount");
        started.setAccessible(true);
        started.setInt(null, 0);
        Field asking = Dexter.class.getDeclaredField("instance");
        asking.setAccessible(true);
        asking.set(null, null);
        return MainScreen.launch(server);
    }

    /** The second user's core; made before the app's, since the factory hands back a started core. */
    static GBrirotoPrivate peer(StandInServer server) {
        return (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.hostPort(), "peer-key", "peer");
    }

    /** Starts the peer as the app starts its core and signs it in (consent), then lets it sync. */
    static GBrirotoPrivate signIn(GBrirotoPrivate peer, MainScreen screen, String nickname) throws Exception {
        peer.getConfig().setCardsEnabled(true);
        peer.start();
        peer.setActive(true);
        peer.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        waitFor(screen, () -> peer.getHistoryManager().isSynced());
        peer.getUserManager().getSelf().setNickname(nickname);
        return peer;
    }

    /** The peer makes a group and sends its link; the app user, verified by that phone number, opens it and is in. */
    static GCard joinPeersGroup(MainScreen screen, GBrirotoPrivate peer, String name, String phone) throws Exception {
        GCard card = BrirotoFactory.createCard("559364b74d76b03a2f46096e", name);
        peer.getCardManager().createCard(card);
        waitFor(screen, () -> card.getId() != null && card.getSelfMember() != null);
        GCardInvite invite = BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
        card.sendCardInvite(invite);
        waitFor(screen, () -> invite.getInvite().getUrl() != null);
        verify(screen, phone);
        open(screen, invite.getInvite().getUrl());
        waitFor(screen, () -> G.get().getBriroto().getCardManager().findCardByCardId(card.getId()) != null);
        // The link's preview already lists the card; it is joined (16) once the accept is answered.
        waitFor(screen, () -> G.get().getBriroto().getCardManager().findCardByCardId(card.getId()).getState() == 16);
        return card;
    }

    /** Verifies the app user's phone number by the code the server stand-in prints (as the code screens do). */
    static void verify(MainScreen screen, String phone) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { stdout.write(b); synchronized (printed) { printed.write(b); } }
        }, true));
        try {
            GLinkedAccountsManager accounts = G.get().getBriroto().getLinkedAccountsManager();
            GPrimitive profile = BrirotoFactory.createPhoneAccountProfile(phone);
            accounts.confirm(profile.getString("type"), profile);
            Matcher code = Pattern.compile("code for phone \\S+: (\\d+)").matcher("");
            waitFor(screen, () -> { synchronized (printed) { return code.reset(printed.toString()).find(); } });
            profile.put("code", code.group(1));
            accounts.link(profile.getString("type"), profile);
            waitFor(screen, () -> G.get().isUserVerified());
        } finally {
            System.setOut(stdout);
        }
    }

    /** Lets the app run until the condition holds (about 30 s at most). */
    static void waitFor(MainScreen screen, BooleanSupplier condition) throws Exception {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out on " + top(screen) + " " + G.get().getWindowManager().getCurrentDialog(), i < 60);
            screen.idle();
        }
    }

    /** The screen on top of the main activity's stack. */
    static GFragment top(MainScreen screen) {
        List<Fragment> fragments = screen.activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof GFragment) {
                return (GFragment) fragments.get(i);
            }
        }
        return null;
    }

    /** Opens a link in the app as the system hands it over (a VIEW intent to the running activity). */
    static void open(MainScreen screen, String url) throws Exception {
        screen.activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        screen.idle();
    }

    /** Clicks the view that shows the text (or its nearest clickable parent). */
    static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
