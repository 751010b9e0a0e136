/*
 * Forwards the cropper view's image-load completion, with the view, the Uri and any exception, to
 * a static handler on the CropImageActivity given at construction.
 */
package com.briroto.android.briroto;

import android.net.Uri;

import com.canhub.cropper.CropImageView;

public final class CropImageCallback implements CropImageView.OnSetImageUriCompleteListener {
    public final CropImageActivity activity;

    public CropImageCallback(CropImageActivity cropImageActivity) {
        this.activity = cropImageActivity;
    }

    @Override
    public void onSetImageUriComplete(CropImageView cropImageView, Uri uri, Exception exc) {
        CropImageActivity.onImageUriSet(this.activity, cropImageView, uri, exc);
    }
}
