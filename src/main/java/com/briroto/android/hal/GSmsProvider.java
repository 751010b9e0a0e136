package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GSmsProvider extends GCommon
{
    int canDeviceSendSms();

    boolean sendSms(String address, String body, GSmsListener listener);
}
