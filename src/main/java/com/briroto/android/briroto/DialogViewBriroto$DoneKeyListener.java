package com.briroto.android.briroto;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener.
 */
class DialogViewBriroto$DoneKeyListener implements View.OnKeyListener {
    final DialogViewBriroto briroto;

    DialogViewBriroto$DoneKeyListener(DialogViewBriroto dialogViewBriroto) {
        this.briroto = dialogViewBriroto;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on key down only (action 0), so one press acts once.
        if (event.getAction() == 0) {
            if (66 == keyCode) {
                this.briroto.done();
            } else if (84 == keyCode) {
                G.get().hideKeyboard(this.briroto);
            }
        }
        // The key is not consumed, so default handling still runs.
        return false;
    }
}
