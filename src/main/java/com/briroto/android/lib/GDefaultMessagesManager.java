package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContextHolder;

public interface GDefaultMessagesManager extends GCommon
{
    public void addMessage(String msg);
    public GArray<String> getMessages();
    public boolean hasMessage(String msg);
    public void load(GContextHolder contextHolder, String storageKey);
    public void removeMessage(int index);
    public boolean replaceMessage(String oldMsg, String newMsg);
    public void replaceMessages(GArray<String> msgs);
    public void save();
    public void start(GBriroto briroto);
    public void stop();
}
