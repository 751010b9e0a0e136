package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GUiControlListener extends GCommon
{
    void onCompleted();

    void onCancelled();
}
