package com.briroto.android.core;

public interface GDrawable extends GCommon
{
}
