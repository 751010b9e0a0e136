package com.briroto.android.briroto;

import android.content.DialogInterface;

/**
 * Cancel listener. It only dismisses the dialog.
 */
class DialogStartTag$2 implements DialogInterface.OnClickListener {
    final DialogStartTag tag;

    DialogStartTag$2(DialogStartTag dialogStartTag) {
        this.tag = dialogStartTag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.tag.dismiss();
    }
}
