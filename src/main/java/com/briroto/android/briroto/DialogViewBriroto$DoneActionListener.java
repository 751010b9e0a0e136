package com.briroto.android.briroto;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Keyboard action listener.
 */
class DialogViewBriroto$DoneActionListener implements TextView.OnEditorActionListener {
    final DialogViewBriroto briroto;

    DialogViewBriroto$DoneActionListener(DialogViewBriroto dialogViewBriroto) {
        this.briroto = dialogViewBriroto;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any masked action other than 0 (unspecified) submits.
        if ((actionId & 255) != 0) {
            this.briroto.done();
        }
        // Returning false leaves the default handling in place.
        return false;
    }
}
