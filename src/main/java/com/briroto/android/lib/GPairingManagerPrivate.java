package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GPairingManager;
import com.briroto.android.api.GServerError;

public interface GPairingManagerPrivate extends GPairingManager, GEventSink
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void pairingSucceeded(String code);
    public void pairingFailed(GServerError error);
    public void getCodeSucceeded(String code);
    public void getCodeFailed(GServerError error);
}
