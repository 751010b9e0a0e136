package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GSpeechSynthesizer extends GCommon
{
    void speak(String text);
}
