/*
 * Handles hardware keys in the code field: Enter submits the entry, and Search only hides the
 * keyboard.
 */
package com.briroto.android.briroto;

import android.view.KeyEvent;
import android.view.View;

class DialogViewBriroto$DoneKeyListener implements View.OnKeyListener {
    final DialogViewBriroto briroto;

    DialogViewBriroto$DoneKeyListener(DialogViewBriroto dialogViewBriroto) {
        this.briroto = dialogViewBriroto;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on key down only, so one press acts once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                this.briroto.done();
            } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                G.get().hideKeyboard(this.briroto);
            }
        }
        // Returns false so the key still reaches the field for its normal handling.
        return false;
    }
}
