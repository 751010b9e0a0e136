package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GServerError;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

public interface GLinkedAccountsManagerPrivate extends GLinkedAccountsManager, GEventSink
{
    public void linkComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate data);
    public void linkFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate data);
    public void listComplete(GVector<GLinkedAccount> accounts);
    public void listFailed(GServerError error);
    public void refreshComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate data);
    public void refreshFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate data);
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void unlinkComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate data);
    public void unlinkFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate data);
}
