package com.briroto.android.intent.lib;

public final class R {
}
