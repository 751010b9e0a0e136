package com.briroto.android.lib;

import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GServerError;

public interface GLinkedAccountPrivate extends GLinkedAccount
{
    public void setType(String typeLinking);
    public void setState(int state);
    public void setStatus(int status);
    public void setId(String id);
    public void setUserName(String userName);
    public void setDisplayName(String displayName);
    public void setLogin(int login);
    public void setError(GServerError error);
    public void merge(GLinkedAccountPrivate account);
}
