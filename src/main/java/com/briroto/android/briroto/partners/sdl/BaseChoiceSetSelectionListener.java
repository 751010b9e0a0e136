package com.briroto.android.briroto.partners.sdl;

import android.util.Log;

import com.smartdevicelink.managers.screen.choiceset.ChoiceCell;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSetSelectionListener;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

/**
 * Subclasses supply only the selection handler. Errors are logged at debug level under the
 * "BrirotoSDL" tag.
 */
public abstract class BaseChoiceSetSelectionListener implements ChoiceSetSelectionListener {
    @Override
    public abstract void onChoiceSelected(ChoiceCell choiceCell, TriggerSource triggerSource, int rowIndex);

    @Override
    public void onError(String s) {
        Log.d("BrirotoSDL", s);
    }
}
