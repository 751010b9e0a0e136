package com.briroto.android.briroto.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.text.AnnotatedString;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.core.GPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A linked e-mail shown hashed is confirmed again from the settings, and shows plainly. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FixHashedAccountTest {
    private static final String EMAIL = "ann@example.com";

    private static void waitFor(MainScreen screen, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            screen.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Links the e-mail by the code the server stand-in prints (as the code screens do). */
    private static void link(MainScreen screen) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GLinkedAccountsManager accounts = G.get().getBriroto().getLinkedAccountsManager();
            GPrimitive profile = BrirotoFactory.createEmailAccountProfile(EMAIL);
            accounts.confirm(profile.getString("type"), profile);
            Matcher code = Pattern.compile("code for \\S+ \\S+: (\\d+)").matcher("");
            waitFor(screen, () -> code.reset(printed.toString()).find());
            profile.put("code", code.group(1));
            accounts.link(profile.getString("type"), profile);
            // link() adds the account (state 1) before it is sent; the server's answer makes it linked (2)
            waitFor(screen, () -> G.get().isUserVerified() && 2 == accounts.getAccount(profile.getString("type")).getState());
        } finally {
            System.setOut(stdout);
        }
    }

    @Test
    public void reenteredEmailIsConfirmedByTheServerAndNoLongerHashed() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            link(screen);
            Phone.drawerItem(screen, R.string.settings_title);
            // the server keeps the address only hashed (as one linked on an old version); the app syncs
            assertTrue(screen.server.keepHashed("email", EMAIL));
            GLinkedAccount email = G.get().getBriroto().getLinkedAccountsManager().getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL());
            waitFor(screen, email::isHashed);
            screen.activity.findViewById(R.id.button_sign_in).performClick();
            screen.idle();
            setText(screen, EMAIL);
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.submit));
            waitFor(screen, () -> MainScreen.composeTexts(screen.activity.getWindow().getDecorView())
                    .contains(screen.activity.getString(R.string.done)));
            assertFalse(email.isHashed());
        }
    }

    /** Types into the Compose text field on screen. */
    private static void setText(MainScreen screen, String text) {
        for (SemanticsNode node : nodes(screen.activity.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            var action = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getSetText());
            if (action != null) {
                action.getAction().invoke(new AnnotatedString(text, java.util.List.of(), java.util.List.of()));
                return;
            }
        }
        throw new AssertionError("no text field");
    }

    private static java.util.List<SemanticsNode> nodes(android.view.View view, java.util.List<SemanticsNode> out) {
        if (view instanceof ViewRootForTest) {
            java.util.ArrayDeque<SemanticsNode> todo = new java.util.ArrayDeque<>();
            todo.add(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode());
            while (!todo.isEmpty()) {
                SemanticsNode n = todo.poll();
                out.add(n);
                todo.addAll(n.getChildren());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                nodes(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
