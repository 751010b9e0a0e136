package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

public interface GContextHolder extends GCommon
{
    Context getContext();

    void setContext(Context context);

    GResourceGateway getResourceGateway();

    void setResourceGateway(GResourceGateway gateway);

    void verifyFullConfiguration(GBriroto briroto);

    void verifyLiteConfiguration(GBriroto briroto);
}
