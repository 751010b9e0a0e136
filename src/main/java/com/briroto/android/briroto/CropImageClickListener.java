/*
 * Routes a click to one of two CropImageActivity static handlers, passing them the stored activity
 * and the clicked view.
 */
package com.briroto.android.briroto;

import android.view.View;

public final class CropImageClickListener implements View.OnClickListener {

    public final int mSelector;
    public final CropImageActivity mActivity;

    public CropImageClickListener(CropImageActivity activity, int selector) {
        mSelector = selector;
        mActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        int selector = mSelector;
        CropImageActivity activity = mActivity;
        // Selector 0 calls onCropConfirmed; every other value, negatives included, calls
        // onCropCancelled, so an unexpected selector behaves like the cancel button.
        switch (selector) {
            case 0: {
                CropImageActivity.onCropConfirmed(activity, view);
                return;
            }
            default: {
                CropImageActivity.onCropCancelled(activity, view);
                return;
            }
        }
    }
}
