package com.briroto.android.briroto.billing;

import static com.briroto.android.briroto.billing.PremiumTagTest.signedIn;
import static com.briroto.android.briroto.billing.PremiumTagTest.top;
import static com.briroto.android.briroto.billing.PremiumTagTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.StoreShelf;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentConfigurePremiumInvite;
import com.briroto.android.briroto.FragmentCreatePremiumInvite;
import com.briroto.android.briroto.FragmentPurchaseConfirmation;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogSelectPremiumShare;
import com.briroto.android.briroto.dialogs.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** A premium share past the purchase (the test lets the user pay): bought, named, kept on the server, chosen for a share. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumShareTest {

    @After
    public void emptyShelf() {
        StoreShelf.clear();
    }

    @Test
    public void paidShareIsConfiguredAndChosenWhenSharing() throws Exception {
        StoreShelf.offer("premium_invite_branding", "premium-invite-basic-monthly", "premium-invite-basic-annual");
        StoreShelf.userPays();
        try (MainScreen screen = signedIn()) {
            Briroto app = screen.activity;
            app.findViewById(R.id.bottom_nav_manage_premium).performClick();
            screen.idle();
            MainScreen.clickText(app.getWindow().getDecorView(), app.getString(R.string.purchase_premium_invite));
            screen.idle();
            assertTrue(String.valueOf(top(app)), top(app) instanceof FragmentCreatePremiumInvite);
            View page = top(app).requireView();
            page.findViewById(R.id.single_user_section).performClick();
            ((Spinner) ((ViewGroup) page.findViewById(R.id.category_spinner)).getChildAt(0)).setSelection(1);
            screen.idle();
            page.findViewById(R.id.btn_monthly).performClick();
            waitFor(screen, () -> top(app) instanceof FragmentPurchaseConfirmation);
            top(app).requireView().findViewById(R.id.btn_configure).performClick();
            screen.idle();
            assertTrue(String.valueOf(top(app)), top(app) instanceof FragmentConfigurePremiumInvite);
            // The screen asks the server for the share as it opens and fills the form (and the share) again with the answer: type after it.
            waitFor(screen, () -> !G.get().getBriroto().getServerPost().isPosting() && !G.get().getBriroto().getServerPost().haveDataToPost());
            ((EditText) top(app).requireView().findViewById(R.id.invite_name_edit)).setText("Team colours");
            top(app).requireView().findViewById(R.id.btn_save).performClick();
            waitFor(screen, () -> !(top(app) instanceof FragmentConfigurePremiumInvite));

            // the list comes from the server again: the share is kept there under its new name
            GPremiumInvite saved = G.get().getBriroto().getPremiumInvitesManager().getPremiumInvites().at(0);
            ((com.briroto.android.lib.PremiumInvitesManager) G.get().getBriroto().getPremiumInvitesManager()).syncInvites();
            waitFor(screen, () -> G.get().getBriroto().getPremiumInvitesManager().getPremiumInvites().at(0) != saved); // its answer replaces the objects
            GPremiumInvite bought = G.get().getBriroto().getPremiumInvitesManager().getPremiumInvites().at(0);
            assertEquals("Team colours", bought.getName());

            // a new share offers it
            app.findViewById(R.id.g_button).performClick();
            screen.idle();
            tap(app.getWindow().getDecorView(), app.getString(R.string.share_location));
            screen.idle();
            assertTrue(String.valueOf(top(app)), top(app) instanceof FragmentConfigurator);
            top(app).requireView().findViewById(R.id.layout_premium_share).performClick();
            screen.idle();
            DialogSelectPremiumShare select = (DialogSelectPremiumShare) G.get().getWindowManager().getCurrentDialog();
            tap(select.getDialog().getWindow().getDecorView(), "Team colours");
            screen.idle();
            assertEquals("Team colours", ((TextView) top(app).requireView().findViewById(R.id.text_premium_share)).getText().toString());
        }
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            for (View v = view; ; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
