package com.briroto.android.push;

public final class R
{
}
