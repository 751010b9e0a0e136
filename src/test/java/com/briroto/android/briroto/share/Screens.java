package com.briroto.android.briroto.share;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogBase;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.notifications.NotificationService;
import com.briroto.android.hal.AndroidProximityProvider;
import com.briroto.android.lib.GBrirotoPrivate;

import com.briroto.server.StandInServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Typing, tapping and reading on the main activity and the dialogs it queues. */
final class Screens {
    private Screens() {
    }

    /**
     * The main screen with location allowed (texting left ungranted, as on a fresh phone, so
     * text invites go through the messaging app) and the first-run intro dismissed.
     */
    static MainScreen open() throws Exception {
        return open(StandInServer.start(0));
    }

    static MainScreen open(StandInServer server) throws Exception {
        return open(server, null);
    }

    /**
     * The same with a second user, Bob, signed in on the server first as on another phone: his
     * core (made before the app's) starts before the app's, so the server's pushes reach the app.
     */
    static MainScreen open(StandInServer server, GBrirotoPrivate bob) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (Manifest.permission.SEND_SMS.equals(info.requestedPermissions[i])) {
                info.requestedPermissions[i] = null; // the package manager here grants whatever is requested
            }
        }
        shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        if (bob != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
            G.get().setServer(4, server.hostPort(), "stand-in-key");
            G.get().getBriroto();
            bob.start();
            bob.setActive(true);
            bob.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
            for (int i = 0; i < 400 && !bob.getHistoryManager().isSynced(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            bob.getUserManager().getSelf().setNickname("Bob");
        }
        MainScreen screen = bob == null ? MainScreen.launch(server) : MainScreen.launchSet(server);
        runStarted(screen);
        answer(screen, AlertDialog.BUTTON_NEGATIVE);
        return screen;
    }

    /**
     * Runs the activities started meanwhile (a permission request's screen) as the system would
     * and returns the last one's class.
     */
    static Class<?> runStarted(MainScreen screen) throws Exception {
        Class<?> last = null;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
            if (last != null && last != screen.activity.getClass()) {
                Robolectric.buildActivity(last.asSubclass(Activity.class), intent).setup();
            }
            screen.idle();
        }
        return last;
    }

    /** The next start of the notification service among the services started meanwhile, with or without an action. */
    static Intent startedNotificationService(boolean withAction) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ((intent.getAction() != null) == withAction && intent.getComponent().getClassName().equals(NotificationService.class.getName())) {
                return intent;
            }
        }
        throw new AssertionError("the notification service was not started");
    }

    /**
     * The phone is here: its location, and what the system's proximity alerts do for a point inside
     * their regions (Robolectric's location manager keeps none): each region the app watches is told it was entered.
     */
    static void arriveAt(MainScreen screen, double latitude, double longitude) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(5f);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) screen.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        screen.idle();
        for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (r.broadcastReceiver instanceof AndroidProximityProvider.RegionReceiver) {
                ((AndroidProximityProvider.RegionReceiver) r.broadcastReceiver).getPendingIntent().send(
                        screen.activity, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
            }
        }
        screen.idle();
    }

    /** Lets the app run until the condition holds (network answers come in on other threads). */
    static void waitFor(MainScreen screen, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            screen.idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The dialog on top, or null. */
    static Dialog dialog() {
        DialogBase top = G.get().getWindowManager().getCurrentDialog();
        return top == null ? null : top.getDialog();
    }

    /** Presses a button of the dialog on top. */
    static void answer(MainScreen screen, int button) throws InterruptedException {
        ((AlertDialog) dialog()).getButton(button).performClick();
        screen.idle();
    }

    /** Types into the screen's search/entry field (R.id.cet) and presses the keyboard's action key. */
    static void type(MainScreen screen, String text) throws InterruptedException {
        EditText field = screen.activity.findViewById(R.id.cet);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.idle();
    }

    /** Taps the shown view with this text (or its nearest clickable parent). */
    static void tap(MainScreen screen, String text) throws InterruptedException {
        View view = find(screen.activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        screen.idle();
    }

    /** Taps the row of a list that shows this text. */
    static void tapItem(MainScreen screen, String text) throws InterruptedException {
        View row = find(screen.activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        screen.idle();
    }

    static void tap(MainScreen screen, int id) throws InterruptedException {
        screen.activity.findViewById(id).performClick();
        screen.idle();
    }

    /** The texts shown under the view, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view == view.getRootView() ? failFind(text) : null;
    }

    private static View failFind(String text) {
        throw new AssertionError("nothing shown reads " + text);
    }
}
