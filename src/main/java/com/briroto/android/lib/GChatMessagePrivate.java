package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.core.GPersistable;

public interface GChatMessagePrivate extends GChatMessage, GPersistable
{
    public long getCreatedTime();
    public long getSequenceId();
    public boolean isAgent();
    public void setAuthor(String author);
    public void setContents(String contents);
    public void setCreatedTime(long time);
    public void setId(long id);
    public void setSequenceId(long sequenceId);
}
