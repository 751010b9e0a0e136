package com.briroto.android.briroto;

import androidx.fragment.app.Fragment;

import unnamed.Action0;
import unnamed.LambdaBase;
import unnamed.ViewModelStoreRef;

/**
 * Supplies the hosting activity's ViewModelStore, so the view model outlives this fragment.
 * requireActivity() throws if the fragment is not attached.
 */
public final class FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$1 extends LambdaBase implements Action0 {
    final Fragment $this_activityViewModels;

    public FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$1(Fragment fragment) {
        super(0);
        $this_activityViewModels = fragment;
    }

    @Override
    public final ViewModelStoreRef invoke() {
        return $this_activityViewModels.requireActivity().getViewModelStore();
    }
}
