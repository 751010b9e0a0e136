/*
 * Submits the code entry when the dialog's positive button is pressed. The dialog installs it
 * after showing, so a press does not close the dialog by itself.
 */
package com.briroto.android.briroto;

import android.content.DialogInterface;

class DialogViewBriroto$DoneButtonListener implements DialogInterface.OnClickListener {
    final DialogViewBriroto briroto;

    DialogViewBriroto$DoneButtonListener(DialogViewBriroto dialogViewBriroto) {
        this.briroto = dialogViewBriroto;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.briroto.done();
    }
}
