package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface GAccountImportListener extends GCommon
{
    public void accountImported(String account, String secret);
    public void accountImported(GPrimitive jsonProfile);
    public void accountImported(String account, String secret, String deviceId);
    public void failedToImport(boolean retryable, int error);
}
