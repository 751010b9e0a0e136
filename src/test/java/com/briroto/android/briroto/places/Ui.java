package com.briroto.android.briroto.places;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.fragment.app.Fragment;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogBase;
import com.briroto.android.briroto.dialogs.DialogBatteryWhitelistExplanation;
import com.briroto.android.briroto.dialogs.DialogSetNickname;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Taps on the main screen as a user makes them: by shown text, menu row or view id. */
final class Ui {
    private Ui() {
    }

    /** Opens the G menu and taps the row showing the text. */
    static void menu(MainScreen screen, int text) throws Exception {
        screen.activity.findViewById(R.id.g_button).performClick();
        screen.idle();
        tap(screen.activity.getWindow().getDecorView(), screen.activity.getString(text));
        screen.idle();
    }

    /** Taps the clickable view (or its nearest clickable parent) that shows the text. */
    static void tap(View root, String text) {
        View shown = find(root, text);
        if (shown == null) {
            throw new AssertionError("nothing shows " + text);
        }
        for (View v = shown; ; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment shown on top of the main screen. */
    static Fragment top(Briroto activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The dialog on top, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The Compose node (under the fragment's view) whose text or content description is the given one. */
    static SemanticsNode node(View root, String label) {
        if (root instanceof ViewRootForTest) {
            SemanticsNode found = node(((ViewRootForTest) root).getSemanticsOwner().getUnmergedRootSemanticsNode(), label);
            if (found != null) {
                return found;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                SemanticsNode found = node(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode node(SemanticsNode node, String label) {
        for (Object key : new Object[] {SemanticsProperties.INSTANCE.getText(), SemanticsProperties.INSTANCE.getContentDescription()}) {
            List<?> values = (List<?>) SemanticsConfigurationKt.getOrNull(node.getConfig(), (androidx.compose.ui.semantics.SemanticsPropertyKey<?>) key);
            if (values != null && values.stream().anyMatch(v -> label.equals(v.toString()))) {
                return node;
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = node(child, label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the Compose element labelled so (or its nearest clickable parent). */
    static void click(View root, String label) {
        for (SemanticsNode n = node(root, label); n != null; n = n.getParent()) {
            androidx.compose.ui.semantics.AccessibilityAction<kotlin.jvm.functions.Function0<Boolean>> click =
                    SemanticsConfigurationKt.getOrNull(n.getConfig(), SemanticsActions.INSTANCE.getOnClick());
            if (click != null) {
                click.getAction().invoke();
                return;
            }
        }
        throw new AssertionError("nothing clickable labelled " + label);
    }

    /** Drags the row of the element labelled so down by the given distance (pixels) by its handle at the row's start. */
    static void drag(MainScreen screen, View root, String label, float dy) throws Exception {
        View compose = root;
        while (!(compose instanceof ViewRootForTest)) {
            compose = ((ViewGroup) compose).getChildAt(0);
        }
        androidx.compose.ui.geometry.Rect bounds = node(root, label).getBoundsInRoot();
        float x = 24, y = (bounds.getTop() + bounds.getBottom()) / 2;
        long down = SystemClock.uptimeMillis();
        compose.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.idle();
        for (int i = 1; i <= 10; i++) {
            compose.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            screen.idle();
        }
        compose.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        screen.idle();
    }

    /** Starts the configured share: taps send, gives a nickname and passes the battery advice when asked. */
    static void send(MainScreen screen) throws Exception {
        shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(screen.activity).clickMenuItem(R.id.menuitem_send);
        screen.idle();
        runStarted(screen);
        for (int i = 0; i < 4; i++) {
            DialogBase shown = G.get().getWindowManager().getCurrentDialog();
            AlertDialog dialog = shown == null ? null : (AlertDialog) shown.getDialog();
            if (shown instanceof DialogSetNickname) {
                ((EditText) dialog.findViewById(R.id.edit_name)).setText("Me");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (shown instanceof DialogBatteryWhitelistExplanation) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                return;
            }
            screen.idle();
        }
    }

    /** Runs the activities started meanwhile (a permission prompt's screen) as the system would. */
    static void runStarted(MainScreen screen) throws Exception {
        for (Intent started; (started = shadowOf(screen.activity.getApplication()).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && !started.getComponent().getClassName().equals(Briroto.class.getName())) {
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                screen.idle();
            }
        }
    }
}
