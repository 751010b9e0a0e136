package com.briroto.android.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.fit.FitApp;
import com.briroto.android.briroto.partners.fit.FitService;
import com.samsung.android.sdk.cup.Scup;
import com.samsung.android.sdk.cup.ScupConnector;
import com.samsung.android.sdk.cup.ScupConnectorFactory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

/** The wrist band: its dialogs on the band stand-in (the CUP SDK's ScupConnector). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BandTest
{
    private ScupConnector band;

    /** Waits for a new dialog on top of the given one that shows the text; returns its id. */
    private int opened(int under, String text)
    {
        Shares.waitFor(() -> band.getTopDialogId() != under && String.join("\n", band.getTexts(band.getTopDialogId())).contains(text));
        return band.getTopDialogId();
    }

    /**
     * The band's host opens the app on the band: the main dialog's buttons open my active share
     * and the received one, and a favorite picked in the send list goes out once confirmed.
     */
    @Test
    public void bandShowsSharesAndSendsOne() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Scup.installHost();
        ServiceController<FitService> host = Robolectric.buildService(FitService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FitService.class), host.get().new FitBinder());
        try (Shares shares = new Shares())
        {
            host.create().startCommand(0, 1);
            band = ScupConnectorFactory.getConnector(app);
            Shares.waitFor(() -> band.getObjectIds(band.getTopDialogId(), 4).size() >= 3);
            int main = band.getTopDialogId();
            List<Integer> buttons = band.getObjectIds(main, 4);

            band.tapButton(main, buttons.get(0));
            band.pressBack(opened(main, "Carl"));
            Shares.waitFor(() -> band.getTopDialogId() == main);
            band.tapButton(main, buttons.get(2));
            // The one received share opens on its map.
            band.pressBack(opened(main, app.getString(R.string.fit_loading_map)));
            Shares.waitFor(() -> band.getTopDialogId() == main);

            band.tapButton(main, buttons.get(1));
            int list = opened(main, "Dana");
            assertEquals(1, band.getObjectIds(list, 5).size());
            band.tapItem(list, band.getObjectIds(list, 5).get(0), 0);
            band.pressActionButton(opened(list, "Dana"));
            Shares.waitFor(() -> Shares.sentTo("+15550100"));
        }
    }

    /**
     * A share's invites on the band's small screen, two at a time: a flick shows the next pair
     * and the indicators say which way more are; a flick past the last pair changes nothing.
     */
    @Test
    public void pagesInvitesTwoAtATime() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Scup.installHost();
        new Scup().initialize(app);
        GTicket ticket = BrirotoFactory.createTicket(3600000, null, null);
        for (String name : new String[] { "Ann", "Bob", "Cy", "Di" })
        {
            ticket.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_EMAIL, name, name + "@example.com"));
        }
        new FitApp(app).showActiveBrirotoDialog(ticket);
        band = ScupConnectorFactory.getConnector(app);
        Shares.waitFor(() -> band.getTexts(band.getTopDialogId()).contains(">"));
        int dialog = band.getTopDialogId();
        String first = String.join("|", band.getTexts(dialog));
        assertTrue(first, first.contains("Ann") && first.contains("Bob") && !first.contains("Cy"));

        int mark = band.getCommandCount(dialog);
        band.flick(dialog, -500);
        Shares.waitFor(() -> band.getTexts(dialog, mark).contains("<"));
        String next = String.join("|", band.getTexts(dialog, mark));
        assertTrue(next, next.contains("Cy") && next.contains("Di") && !next.contains("Ann") && !next.contains(">"));

        int end = band.getCommandCount(dialog);
        band.flick(dialog, -500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(end, band.getCommandCount(dialog));
    }

    /** The band drops its link and comes back: a share opened then shows on it. */
    @Test
    public void shareOpenedAfterBandReconnectsShows() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Scup.installHost();
        new Scup().initialize(app);
        band = ScupConnectorFactory.getConnector(app);
        showShareTo(app, "Ann");
        band.disconnect();
        showShareTo(app, "Bob");
    }

    /** Opens a share to this name on the band and waits until the band shows it on top. */
    private void showShareTo(Application app, String name)
    {
        GTicket ticket = BrirotoFactory.createTicket(3600000, null, null);
        ticket.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_EMAIL, name, name + "@example.com"));
        new FitApp(app).showActiveBrirotoDialog(ticket);
        Shares.waitFor(() -> String.join("|", band.getTexts(band.getTopDialogId())).contains(name));
    }
}
