/*
 * Returns the hosting activity's default ViewModelProvider.Factory for the captured fragment, so
 * view models requested through it are built the same way the activity builds its own.
 */
package com.briroto.android.briroto;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$3 extends Lambda implements Function0 {
    final Fragment $this_activityViewModels;

    public FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$3(Fragment fragment) {
        super(0);
        $this_activityViewModels = fragment;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // Requires the fragment to be attached, since requireActivity() throws otherwise.
        return $this_activityViewModels.requireActivity().getDefaultViewModelProviderFactory();
    }
}
