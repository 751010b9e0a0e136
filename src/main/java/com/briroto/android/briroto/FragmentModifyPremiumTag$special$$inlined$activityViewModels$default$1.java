/*
 * Supplies the ViewModelStore of the activity hosting the captured fragment whenever it is
 * invoked. View models resolved through it therefore live in that activity's store and are shared
 * from there, rather than from the fragment's own store.
 */
package com.briroto.android.briroto;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$1 extends Lambda implements Function0 {
    final Fragment $this_activityViewModels;

    public FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$1(Fragment fragment) {
        super(0);
        $this_activityViewModels = fragment;
    }

    @Override
    public final ViewModelStore invoke() {
        return $this_activityViewModels.requireActivity().getViewModelStore();
    }
}
