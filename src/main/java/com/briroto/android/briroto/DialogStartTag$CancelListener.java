/*
 * Negative button of the start-tag dialog; it only dismisses the dialog and starts nothing.
 */
package com.briroto.android.briroto;

import android.content.DialogInterface;

class DialogStartTag$CancelListener implements DialogInterface.OnClickListener {
    final DialogStartTag tag;

    DialogStartTag$CancelListener(DialogStartTag dialogStartTag) {
        this.tag = dialogStartTag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.tag.dismiss();
    }
}
