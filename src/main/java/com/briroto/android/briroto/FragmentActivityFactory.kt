/*
 * Returns the hosting activity's default ViewModel factory, read on each call; throws while the
 * fragment is detached.
 */
package com.briroto.android.briroto

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider.Factory

class FragmentActivityFactory(
    private val fragment: Fragment,
) : Function0<Factory> {
    override fun invoke(): Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
