/*
 * Shows a loading screen until the linked accounts manager has synced, then replaces itself with
 * either the verify or the configure fragment. onViewCreated registers as a listener and moves on
 * at once if the manager is already synced. Otherwise eventsOccurred waits for the loaded bit. The
 * listener is removed on load and in onDestroyView.
 */
package com.briroto.android.briroto.partners.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GFragment;
import com.briroto.android.briroto.R;

public class FragmentPartnerSetupLoading extends GFragment implements GEventListener
{
    //====================================================================
    // Nested types
    //====================================================================

    protected static class Data
    {
        public Data(PartnerIntentHolder data)
        {
            _partnerData = data;
        }

        PartnerIntentHolder _partnerData;
    }

    //====================================================================
    // Constructor (public)
    //====================================================================

    public static FragmentPartnerSetupLoading newInstance(PartnerIntentHolder data)
    {
        final FragmentPartnerSetupLoading result = new FragmentPartnerSetupLoading();

        final Bundle args = new Bundle();
        FragmentBase.attachFragmentObject(args, new Data(data));
        result.setArguments(args);
        return result;
    }

    //====================================================================
    // Instance methods
    //====================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_partner_setup_loading, container, false);
    }

    //====================================================================
    // Helper methods
    //====================================================================

    private void onLoaded()
    {
        Data data = getFragmentObject(Data.class);
        PartnerIntentHolder partnerData = data._partnerData;
        // A verified user, or a holder that asks to skip verification, goes straight to
        // configuration; anyone else goes to verification first. Both paths pass the same holder
        // along.
        if(G.get().isUserVerified() || data._partnerData.isSkipVerify()){
            replaceCurrentFragment(FragmentPartnerSetupConfigure.newInstance(partnerData), true);
        }
        else {
            replaceCurrentFragment(FragmentPartnerSetupVerify.newInstance(partnerData), true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        GLinkedAccountsManager linkedAccountsManager = G.get().getBriroto().getLinkedAccountsManager();
        // Registering before the isSynced check means a sync that finishes between the two calls
        // still reaches eventsOccurred. When the manager is already synced, the listener is
        // dropped and onLoaded runs directly.
        linkedAccountsManager.addListener(this);
        if (linkedAccountsManager.isSynced()) {
            linkedAccountsManager.removeListener(this);
            onLoaded();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Removing the listener here keeps a late load event from calling onLoaded after the view
        // is gone, for example when the user leaves mid-load.
        G.get().getBriroto().getLinkedAccountsManager().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int e0, int e1, Object source) {
        // Linked accounts event: 0x40 means loaded, 0x80 means loading failed
        if (13 == e0) {
            // When both bits are set, say e1 is 0xC0, the loaded branch wins because it is tested
            // first.
            if ((e1 & 0x40) != 0) {
                G.get().getBriroto().getLinkedAccountsManager().removeListener(this);
                onLoaded();
            } else if ((e1 & 0x80) != 0) {
                // On failure the listener stays registered and only a toast is shown, so a later
                // loaded event still advances the flow.
                G.get().showToast(R.drawable.notification_00, R.string.failed_to_get_account, 6000, false);
            }
        }
    }
}
