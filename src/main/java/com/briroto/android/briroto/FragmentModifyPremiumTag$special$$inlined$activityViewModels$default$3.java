package com.briroto.android.briroto;

import androidx.fragment.app.Fragment;

import unnamed.Action0;
import unnamed.LambdaBase;
import unnamed.ViewModelFactory;

public final class FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$3 extends LambdaBase implements Action0 {
    final Fragment $this_activityViewModels;

    public FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$3(Fragment fragment) {
        super(0);
        $this_activityViewModels = fragment;
    }

    /**
     * Uses the activity's default factory, so the view model is built the same way for every
     * fragment sharing it.
     */
    @Override
    public final ViewModelFactory invoke() {
        return $this_activityViewModels.requireActivity().getDefaultViewModelProviderFactory();
    }
}
