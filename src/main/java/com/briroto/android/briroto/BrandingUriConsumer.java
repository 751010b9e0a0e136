/*
 * Adapts an androidx Observer callback to one of two static handlers on
 * AbstractFragmentConfigureBranding. Each handler receives the delivered Uri together with the
 * fragment and index captured at construction.
 */
package com.briroto.android.briroto;

import android.net.Uri;

import androidx.lifecycle.Observer;

public final class BrandingUriConsumer implements Observer {
    public final int kind;
    public final AbstractFragmentConfigureBranding fragment;
    public final int index;

    public BrandingUriConsumer(AbstractFragmentConfigureBranding abstractFragmentConfigureBranding, int index, int kind) {
        this.kind = kind;
        this.fragment = abstractFragmentConfigureBranding;
        this.index = index;
    }

    @Override
    public final void onChanged(Object obj) {
        // Kind 0 goes to the asset-picker handler, and every other kind goes to the image-picker
        // handler. A value that is not a Uri throws ClassCastException.
        switch (this.kind) {
            case 0:
                AbstractFragmentConfigureBranding.handleAssetPickerResult(this.fragment, this.index, (Uri) obj);
                return;
            default:
                AbstractFragmentConfigureBranding.handleImagePickerResult(this.fragment, this.index, (Uri) obj);
                return;
        }
    }
}
