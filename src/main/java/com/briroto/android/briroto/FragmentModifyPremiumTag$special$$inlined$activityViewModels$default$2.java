package com.briroto.android.briroto;

import androidx.fragment.app.Fragment;

import unnamed.Action0;
import unnamed.LambdaBase;
import unnamed.ModelCreationExtras;

public final class FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$2 extends LambdaBase implements Action0 {
    final Action0 $extrasProducer;
    final Fragment $this_activityViewModels;

    public FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$2(Action0 extrasProducer, Fragment fragment) {
        super(0);
        $extrasProducer = extrasProducer;
        $this_activityViewModels = fragment;
    }

    /**
     * A null producer, or a producer that returns null, falls back to the activity's default
     * creation extras. Non-null extras from the producer take precedence.
     */
    @Override
    public final ModelCreationExtras invoke() {
        Action0 producer = $extrasProducer;
        if (producer != null) {
            ModelCreationExtras extras = (ModelCreationExtras) producer.invoke();
            if (extras != null) {
                return extras;
            }
        }
        return $this_activityViewModels.requireActivity().getDefaultViewModelCreationExtras();
    }
}
