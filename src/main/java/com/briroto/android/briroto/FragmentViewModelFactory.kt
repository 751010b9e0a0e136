/*
 * Picks the owner's default ViewModel factory when it has one, else the fragment's own default
 * factory.
 */
package com.briroto.android.briroto

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelStoreOwner

class FragmentViewModelFactory(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>,
) : Function0<Factory> {
    override fun invoke(): Factory {
        // Reading the Lazy here, not at construction, delays creating the owner until a factory is
        // first requested.
        val any = owner.value
        return (any as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
