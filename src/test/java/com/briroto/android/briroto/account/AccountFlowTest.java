package com.briroto.android.briroto.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.CreateAccountActivity;
import com.briroto.android.briroto.FragmentConsent;
import com.briroto.android.briroto.FragmentPhoneNumberEntry;
import com.briroto.android.briroto.FragmentVerificationAddress;
import com.briroto.android.briroto.FragmentVerificationCode;
import com.briroto.android.briroto.FragmentVerificationVerified;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Consent, and creating an account (the phone number verified by code), from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // Conscrypt as first provider breaks the JDK's TLS (EC parameters)
public class AccountFlowTest {

    private static StandInServer server;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        // The stand-in prints the verification code (its text message) to stdout: keep a copy.
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { stdout.write(b); synchronized (out) { out.write(b); } }
        }, true));
    }

    @AfterClass
    public static void stopServer() {
        System.setOut(stdout);
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        G.get().setServer(4, server.hostPort(), "test-key");
    }

    @After
    public void stopCore() {
        G.get().stop();
    }

    @Test
    public void consentIsAskedAndStoredAndRefusalKeepsTheAccountClosed() {
        CreateAccountActivity first = launch();
        assertTrue(top(first) instanceof FragmentConsent);
        first.findViewById(R.id.decline_button).performClick();
        idle(Duration.ofSeconds(2));
        assertTrue(first.isFinishing());
        // Without consent the core creates no account on the server, so nothing it gates can run.
        assertFalse(G.get().getBriroto().getConsentManager().hasConsent());
        assertFalse(G.get().getBriroto().hasUserAccount());

        // The next start asks again; agreeing stores the consent and opens the account screens.
        CreateAccountActivity second = launch();
        assertTrue(top(second) instanceof FragmentConsent);
        boolean[] saved = new boolean[1];
        // Event 28 (consent) with bit 8: the server took the consent and the core saved it.
        G.get().getBriroto().getConsentManager().addListener((briroto, type, code, o) -> saved[0] |= (28 == type) && (0 != (code & 8)));
        second.findViewById(R.id.accept_button).performClick();
        waitFor(() -> top(second) instanceof FragmentAccountDecision, "account decision screen");
        waitFor(() -> G.get().getBriroto().hasUserAccount(), "account created on the server");
        waitFor(() -> saved[0], "consent saved");
        G.get().stop();
        G.get().start();
        assertTrue(G.get().getBriroto().getConsentManager().hasConsent());
    }

    @Test
    public void phoneNumberIsVerifiedByTheCodeTheServerSent() {
        CreateAccountActivity activity = launch();
        activity.findViewById(R.id.accept_button).performClick();
        String code = enterPhone(activity, "1", "650 253 0000", "+16502530000");

        ((EditText) view(activity, R.id.code)).setText(code.equals("000000") ? "111111" : "000000");
        view(activity, R.id.done).performClick();
        TextView prompt = view(activity, R.id.enter_code_text);
        waitFor(() -> prompt.getText().toString().equals(activity.getString(R.string.invalid_code)), "wrong code refused");
        assertFalse(G.get().isUserVerified());

        ((EditText) view(activity, R.id.code)).setText(code);
        view(activity, R.id.done).performClick();
        waitFor(() -> top(activity) instanceof FragmentVerificationVerified, "verified screen");
        assertTrue(G.get().isUserVerified());
        assertEquals("+16502530000", ((TextView) view(activity, R.id.address)).getText().toString());
    }

    @Test
    public void resendAfterAMinuteSendsANewCodeToThePhone() {
        CreateAccountActivity activity = launch();
        activity.findViewById(R.id.accept_button).performClick();
        String first = enterPhone(activity, "44", "20 7946 0000", "+442079460000");
        TextView resend = view(activity, R.id.resend_code);
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resend.performClick();
        waitFor(() -> !waitForCode("+442079460000").equals(first), "second code");
        ((EditText) view(activity, R.id.code)).setText(waitForCode("+442079460000"));
        view(activity, R.id.done).performClick();
        waitFor(() -> top(activity) instanceof FragmentVerificationVerified, "verified screen");
    }

    @Test
    public void verifyingANumberLinkedToAnotherAccountRestoresThatAccount() {
        CreateAccountActivity first = launch();
        first.findViewById(R.id.accept_button).performClick();
        String codeFirst = enterPhone(first, "1", "6502530001", "+16502530001");
        ((EditText) view(first, R.id.code)).setText(codeFirst);
        view(first, R.id.done).performClick();
        waitFor(() -> top(first) instanceof FragmentVerificationVerified, "verified screen");
        String owner = G.get().getSelf().getId();

        // A new install: the app's sign-out wipes the account and the settings.
        G.get().clearSettingsAndLogout();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        CreateAccountActivity second = launch();
        second.findViewById(R.id.accept_button).performClick();
        String codeSecond = enterPhone(second, "1", "6502530001", "+16502530001");
        ((EditText) view(second, R.id.code)).setText(codeSecond);
        view(second, R.id.done).performClick();
        // The number is the first account's: the app restarts on it and asks for consent again.
        waitFor(second::isFinishing, "restart");
        Briroto main = Robolectric.buildActivity(Briroto.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle(Duration.ofMillis(200));
        Fragment consent = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentConsent).findFirst().get();
        consent.requireView().findViewById(R.id.accept_button).performClick();
        waitFor(() -> G.get().isUserVerified(), "restored account");
        assertEquals(owner, G.get().getSelf().getId());
    }

    @Test
    public void signingInByAnEmailTheServerKeepsHashedRestoresThatAccount() {
        CreateAccountActivity first = launch();
        first.findViewById(R.id.accept_button).performClick();
        String codeFirst = enterEmail(first, "ann@example.com");
        ((EditText) view(first, R.id.code)).setText(codeFirst);
        view(first, R.id.done).performClick();
        waitFor(() -> top(first) instanceof FragmentVerificationVerified, "verified screen");
        String owner = G.get().getSelf().getId();
        // The server keeps the address only hashed (as one linked on an old version); a new install signs in by it.
        assertTrue(server.keepHashed("email", "ann@example.com"));
        G.get().clearSettingsAndLogout();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        CreateAccountActivity second = launch();
        second.findViewById(R.id.accept_button).performClick();
        String codeSecond = enterEmail(second, "ann@example.com");
        ((EditText) view(second, R.id.code)).setText(codeSecond);
        view(second, R.id.done).performClick();
        waitFor(second::isFinishing, "restart on the account the address is linked to");
        Briroto main = Robolectric.buildActivity(Briroto.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle(Duration.ofMillis(200));
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentConsent)
                .findFirst().get().requireView().findViewById(R.id.accept_button).performClick();
        waitFor(() -> G.get().isUserVerified(), "restored account");
        assertEquals(owner, G.get().getSelf().getId());
    }

    /** From the account decision screen to the e-mail code entry; returns the code the stand-in sent. */
    private static String enterEmail(CreateAccountActivity activity, String email) {
        waitFor(() -> top(activity) instanceof FragmentAccountDecision, "account decision screen");
        view(activity, R.id.button_email).performClick();
        waitFor(() -> top(activity) instanceof FragmentVerificationAddress, "e-mail entry");
        ((EditText) view(activity, R.id.address)).setText(email);
        view(activity, R.id.done).performClick();
        waitFor(() -> top(activity) instanceof FragmentVerificationCode, "code entry");
        return waitForCode(email);
    }

    /** From the account decision screen to the code entry; returns the code the stand-in sent. */
    private static String enterPhone(CreateAccountActivity activity, String country, String number, String e164) {
        waitFor(() -> top(activity) instanceof FragmentAccountDecision, "account decision screen");
        view(activity, R.id.button_phone).performClick();
        waitFor(() -> top(activity) instanceof FragmentPhoneNumberEntry, "phone number entry");
        ((EditText) view(activity, R.id.country_code)).setText(country);
        ((EditText) view(activity, R.id.address)).setText(number);
        view(activity, R.id.login_with_sms).performClick();
        waitFor(() -> top(activity) instanceof FragmentVerificationCode, "code entry");
        return waitForCode(e164);
    }

    /** Starts the launcher as the home screen does; on a first run it hands over to account creation. */
    private static CreateAccountActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // It finishes in onCreate, so (as on a device) it is not started or resumed.
        Briroto launcher = Robolectric.buildActivity(Briroto.class, main).create().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, next).setup().get();
        idle(Duration.ofMillis(100));
        return activity;
    }

    private static Fragment top(CreateAccountActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private static <T extends View> T view(CreateAccountActivity activity, int id) {
        return top(activity).requireView().findViewById(id);
    }

    private static String waitForCode(String address) {
        Pattern p = Pattern.compile("verification code for \\w+ " + Pattern.quote(address) + ": (\\d+)");
        String[] code = new String[1];
        waitFor(() -> {
            Matcher m;
            synchronized (out) { m = p.matcher(out.toString()); }
            while (m.find()) code[0] = m.group(1);
            return code[0] != null;
        }, "code printed by the server stand-in");
        return code[0];
    }

    /** The core answers on its own threads: idle the main looper until the condition holds (20 s at most). */
    private static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(Duration.ofMillis(50));
        }
    }

    private static void idle(Duration time) {
        long end = System.currentTimeMillis() + time.toMillis();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < end);
    }
}
