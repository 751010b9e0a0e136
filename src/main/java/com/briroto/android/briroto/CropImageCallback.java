package com.briroto.android.briroto;

import android.net.Uri;

import com.canhub.cropper.CropImageView;

import unnamed.ro0;
import unnamed.so0;

/**
 * Forwards the crop view's image-set result, including any exception, to the activity unchanged.
 */
public final class CropImageCallback implements so0, ro0 {
    public final CropImageActivity activity;

    public CropImageCallback(CropImageActivity cropImageActivity) {
        this.activity = cropImageActivity;
    }

    @Override
    public void a(CropImageView cropImageView, Uri uri, Exception exc) {
        CropImageActivity.onImageUriSet(this.activity, cropImageView, uri, exc);
    }
}
