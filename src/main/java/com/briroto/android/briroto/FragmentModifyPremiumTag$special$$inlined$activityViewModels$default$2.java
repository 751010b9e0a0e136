/*
 * Produces the CreationExtras used when a view model is created for the captured fragment. It uses
 * the given producer's extras when that producer exists and returns non-null, and otherwise falls
 * back to the hosting activity's default extras.
 */
package com.briroto.android.briroto;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$2 extends Lambda implements Function0 {
    final Function0 $extrasProducer;
    final Fragment $this_activityViewModels;

    public FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$2(Function0 extrasProducer, Fragment fragment) {
        super(0);
        $extrasProducer = extrasProducer;
        $this_activityViewModels = fragment;
    }

    @Override
    public final CreationExtras invoke() {
        Function0 producer = $extrasProducer;
        if (producer != null) {
            CreationExtras extras = (CreationExtras) producer.invoke();
            if (extras != null) {
                return extras;
            }
        }
        // Reached when the producer is null, as the fragment's constructor passes, or when it
        // returns null. requireActivity() throws if the fragment is not attached.
        return $this_activityViewModels.requireActivity().getDefaultViewModelCreationExtras();
    }
}
