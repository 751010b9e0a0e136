package com.briroto.android.briroto;

import com.briroto.android.briroto.dialogs.DialogEnableSharing;
import com.briroto.android.briroto.dialogs.DialogNavigationAppSelection;

import unnamed.ImageSelection;
import unnamed.ix2;

/**
 * mOwner is untyped, and each callback casts it. Only the callback that matches the owner's actual
 * type may be called; any other throws ClassCastException.
 */
public final class DialogCallbacks implements DialogNavigationAppSelection.DialogNavigationAppSelectionListener, DialogEnableSharing.EnableSharingListener {

    // Each callback casts the owner to the type it was created with.
    public final Object mOwner;

    public DialogCallbacks(Object owner) {
        mOwner = owner;
    }

    public void imageSelected(ImageSelection pickedImage) {
        FragmentImageDemo$ImagePickerSection$1$1.onImagePicked((ix2) mOwner, pickedImage);
    }

    @Override
    public void appSelected() {
        FragmentSettings$10.onAppSelected((FragmentSettings) mOwner);
    }

    @Override
    public void sharingEnabled() {
        FragmentConfigurator.invokeStartSendRetry((FragmentConfigurator) mOwner);
    }
}
