package com.briroto.android.lib;

import com.briroto.android.api.GServerError;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface GAccountListener extends GCommon
{
    public void retryAccountCreate(GPrimitive metadata);
    public void accountCreated(String un, String psw);
    public void failedToCreate(boolean conflict, int error, GServerError serverError);
    public void loggedIn(String token, long timeout);
    public void failedToLogin(int error, GServerError serverError);
}
