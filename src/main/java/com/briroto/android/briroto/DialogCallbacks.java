/*
 * One listener object that serves two dialog callbacks and an image-pick callback, each forwarding
 * to the owner it was built with.
 */
package com.briroto.android.briroto;

import com.briroto.android.briroto.dialogs.DialogEnableSharing;
import com.briroto.android.briroto.dialogs.DialogNavigationAppSelection;

import androidx.compose.runtime.MutableState;

import com.briroto.android.core.GDrawable;

public final class DialogCallbacks implements DialogNavigationAppSelection.DialogNavigationAppSelectionListener, DialogEnableSharing.EnableSharingListener {

    // Each callback casts the owner to the type it was created with.
    public final Object mOwner;

    public DialogCallbacks(Object owner) {
        mOwner = owner;
    }

    /**
     * Stores the picked image as the new value of the MutableState owner, so anything reading that
     * state sees the image.
     */
    public void imageSelected(GDrawable pickedImage) {
        ((MutableState) mOwner).setValue(pickedImage);
    }

    @Override
    public void appSelected() {
        ((FragmentSettings) mOwner).populateNavigationButton();
    }

    @Override
    public void sharingEnabled() {
        // Only valid when the owner is a FragmentConfigurator; any other owner throws
        // ClassCastException here.
        FragmentConfigurator.invokeStartSendRetry((FragmentConfigurator) mOwner);
    }
}
