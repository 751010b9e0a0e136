/*
 * Submits the code entry when the soft keyboard sends an editor action.
 */
package com.briroto.android.briroto;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DialogViewBriroto$DoneActionListener implements TextView.OnEditorActionListener {
    final DialogViewBriroto briroto;

    DialogViewBriroto$DoneActionListener(DialogViewBriroto dialogViewBriroto) {
        this.briroto = dialogViewBriroto;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any masked action other than IME_ACTION_UNSPECIFIED submits.
        if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_UNSPECIFIED) {
            this.briroto.done();
        }
        // Returns false so the event is not consumed and the field's default action handling still
        // runs.
        return false;
    }
}
