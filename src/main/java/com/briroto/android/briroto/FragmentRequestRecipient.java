package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

/**
 * Recipient picker of a location request: like FragmentRecipients, but only people can be asked,
 * so tags, share-via apps and private groups are not offered.
 */
public class FragmentRequestRecipient extends FragmentRecipients {
    public static FragmentRequestRecipient newInstance(TicketBuilder ticketBuilder, boolean isAutoDismiss) {
        FragmentRequestRecipient fragment = new FragmentRequestRecipient();

        FragmentViewModel vm = new ViewModelProvider(BrirotoUtils.requireCurrentActivity()).get(FragmentViewModel.class);
        vm.setTicketBuilder(ticketBuilder);
        vm.setAutoDismiss(isAutoDismiss);

        return fragment;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.request_location);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _contactPicker.enableGroups(false);
        _contactPicker.enableShareVia(false);
        _contactPicker.enablePrivateGroups(false);
        _contactPicker.performSearch(null);
    }
}
