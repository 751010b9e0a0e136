/*
 * Positive button of the test-send dialog. It hides the keyboard, then starts a run if none is
 * active or stops the active one.
 */
package com.briroto.android.briroto;

import android.content.DialogInterface;

class DialogTestSend$ToggleListener implements DialogInterface.OnClickListener {
    final DialogTestSend send;

    DialogTestSend$ToggleListener(DialogTestSend dialogTestSend) {
        this.send = dialogTestSend;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        G.get().hideKeyboard(this.send);
        // Start or stop the test
        if (this.send._running) {
            this.send.stop();
        } else {
            this.send.start();
        }
    }
}
