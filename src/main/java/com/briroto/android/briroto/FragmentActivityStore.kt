/*
 * Returns the hosting activity's ViewModelStore, fetched on each call; throws if the fragment is
 * not attached.
 */
package com.briroto.android.briroto

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class FragmentActivityStore(
    private val fragment: Fragment,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
