// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.screen.choiceset;

import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

public interface ChoiceSetSelectionListener
{
    void onChoiceSelected(ChoiceCell choiceCell, TriggerSource triggerSource, int rowIndex);

    void onError(String error);
}
