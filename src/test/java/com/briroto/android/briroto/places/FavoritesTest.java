package com.briroto.android.briroto.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.provider.Settings;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentFavoritesCompose;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Favorites saved from a share, listed, reordered, renamed, pinned, deleted and sent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

    @Test
    public void favoritesFromSharesAreListedReorderedRenamedPinnedDeletedAndSent() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            Settings.Global.putFloat(screen.activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
            ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            save(screen, "ann@example.com", "Ann");
            save(screen, "bob@example.com", "Bob");
            Ui.menu(screen, R.string.quick_header_favorites);
            assertTrue(Ui.top(screen.activity) instanceof FragmentFavoritesCompose);
            View list = Ui.top(screen.activity).getView();
            assertEquals(List.of("Bob", "bob@example.com", "Ann", "ann@example.com"), MainScreen.composeTexts(list));

            Ui.drag(screen, list, "Bob", 300);
            assertEquals(List.of("Ann", "Bob"), names());
            assertEquals(List.of("Ann", "ann@example.com", "Bob", "bob@example.com"), MainScreen.composeTexts(list));

            action(screen, list, R.id.rename);
            AlertDialog rename = (AlertDialog) Ui.dialog();
            ((EditText) rename.findViewById(R.id.edit_name)).setText(" ");
            assertFalse(rename.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            ((EditText) rename.findViewById(R.id.edit_name)).setText("Anna");
            rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.idle();
            assertEquals(List.of("Anna", "Bob"), names());

            action(screen, list, R.id.shortcut);
            AlertDialog pin = (AlertDialog) Ui.dialog();
            ((EditText) pin.findViewById(R.id.edit_name)).setText("Anna");
            pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.idle();
            ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
            ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
            assertEquals("Anna", shortcut.getShortLabel().toString());

            action(screen, list, R.id.delete);
            assertEquals(List.of("Bob"), names());

            Ui.click(list, "Bob");
            screen.idle();
            assertTrue(Ui.find(screen.activity.getWindow().getDecorView(), "bob@example.com").isShown());
            Ui.send(screen);
            GTicket sent = G.get().getBriroto().getHistoryManager().getTickets().at(0);
            assertEquals("bob@example.com", sent.getInvites().at(0).getAddress());

            ReflectionHelpers.callInstanceMethod(screen.activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, shortcut.getIntent()));
            screen.idle();
            assertTrue(Ui.top(screen.activity) instanceof FragmentConfigurator);
            assertEquals("ann@example.com", ((TextView) Ui.top(screen.activity).getView().findViewById(R.id.text_recipients)).getText().toString());
        }
    }

    /** A share to the address, saved as a favorite under the name (a blank name is refused). */
    private static void save(MainScreen screen, String address, String name) throws Exception {
        Ui.menu(screen, R.string.share_location);
        screen.activity.findViewById(R.id.layout_recipients).performClick();
        screen.idle();
        EditText to = screen.activity.findViewById(R.id.cet);
        to.setText(address);
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.activity.onBackPressed();
        screen.idle();
        screen.activity.findViewById(R.id.layout_favorite).performClick();
        screen.idle();
        AlertDialog save = (AlertDialog) Ui.dialog();
        EditText field = save.findViewById(R.id.edit_name);
        field.setText("  ");
        assertFalse(save.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText(name);
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.idle();
        screen.activity.onBackPressed();
        screen.idle();
    }

    /** Opens the first favorite's actions and picks one. */
    private static void action(MainScreen screen, View list, int id) throws Exception {
        Ui.click(list, screen.activity.getString(R.string.edit_favorite));
        screen.idle();
        Ui.dialog().findViewById(id).performClick();
        screen.idle();
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (GTicket favorite : G.get().getBriroto().getFavoritesManager().getFavorites()) {
            names.add(favorite.getName());
        }
        return names;
    }
}
