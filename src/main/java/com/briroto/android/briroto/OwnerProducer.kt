/*
 * Wraps a ViewModelStoreOwner producer, returning whatever it yields on each call without caching.
 */
package com.briroto.android.briroto

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducer(
    private val ownerProducer: Function0<ViewModelStoreOwner>,
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
