package com.briroto.android.briroto

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentViewModelExtras(
    private val extrasProducer: Function0<CreationExtras>?,
    private val owner: Lazy<ViewModelStoreOwner>,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // Non-null extras from the producer take priority.
        val d = extrasProducer?.invoke()
        if (d != null) {
            return d
        }

        val any = owner.value
        // An owner without a default factory gets CreationExtras.Empty, not the fragment's extras.
        return (any as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
