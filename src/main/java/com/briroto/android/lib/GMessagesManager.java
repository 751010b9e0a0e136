package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContextHolder;

public interface GMessagesManager extends GCommon
{
    public void load(GContextHolder holder, String storeName);
    public void start(GBriroto briroto);
    public void addMessage(String message);
    public void removeMessage(int index);
    public GArray<String> getMessages();
    public boolean hasMessage(String message);
    public void replaceMessages(GArray<String> newMessages);
    public void save();
    public void stop();
}
