package com.datadog.android.log;

public final class R {
}
