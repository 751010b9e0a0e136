package com.briroto.android.api;

public interface GCustomerPickupManager extends GEventSink
{
}
