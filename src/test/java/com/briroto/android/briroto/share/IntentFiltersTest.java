package com.briroto.android.briroto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** What other apps hand to the main activity (its intent filters) opens the share configurator prefilled. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntentFiltersTest {

    /** Delivers the intent as the system does to the running main activity; returns what the configurator shows in a field. */
    private static String deliver(MainScreen s, Intent intent, int field) throws InterruptedException {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> takers = s.activity.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(intent.toString(), Briroto.class.getName(), takers.get(0).activityInfo.name);
        s.activity.onNewIntent(intent);
        s.idle();
        return ((TextView) s.activity.findViewById(field)).getText().toString();
    }

    @Test
    public void geoSmsMailtoAndSharedTextOpenTheConfigurator() throws Exception {
        try (MainScreen s = Screens.open()) {
            assertEquals("+12065550123", deliver(s, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+12065550123")), R.id.text_recipients));
            assertEquals("ann@example.com", deliver(s, new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:ann@example.com?subject=lunch")), R.id.text_recipients));
            assertEquals("lunch", ((TextView) s.activity.findViewById(R.id.text_message)).getText().toString());
            assertEquals("on my way", deliver(s, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "on my way"), R.id.text_message));
            deliver(s, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:47.61,-122.33")), R.id.cet);
            Screens.waitFor(s, () -> List.of(Screens.texts(s.activity.getWindow().getDecorView()).split("\n")).contains("47.61, -122.33"));
            Screens.tapItem(s, "47.61, -122.33"); // the server's place search answers coordinates with that point
            assertEquals("47.61, -122.33", ((TextView) s.activity.findViewById(R.id.text_destination)).getText().toString());
            String place = deliver(s, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Pike+Market")), R.id.cet);
            assertTrue(place, place.contains("Pike Market"));
        }
    }

    /** A share link from another app with a return URL: sending the share opens that URL, which calls the app back. */
    @Test
    public void sendingALinkShareOpensTheCallersReturnUrl() throws Exception {
        ComponentName caller = new ComponentName("org.example.caller", "org.example.caller.Back");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("caller");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(caller);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(caller, filter);
        try (MainScreen s = Screens.open()) {
            String recipients = Uri.encode("[{\"type\":\"email\",\"address\":\"ann@example.com\"}]");
            deliver(s, new Intent(Intent.ACTION_VIEW, Uri.parse("briroto:?recipients=" + recipients + "&ret_url=caller%3A%2F%2Fback")), R.id.text_recipients);
            shadowOf(s.activity).clickMenuItem(R.id.menuitem_send);
            s.idle();
            ((EditText) Screens.dialog().findViewById(R.id.edit_name)).setText("Bob");
            Screens.answer(s, AlertDialog.BUTTON_POSITIVE);
            Intent back = null;
            for (Intent started; back == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                back = "caller".equals(started.getScheme()) ? started : null;
            }
            assertTrue(back != null && Intent.ACTION_VIEW.equals(back.getAction()));
        }
    }
}
