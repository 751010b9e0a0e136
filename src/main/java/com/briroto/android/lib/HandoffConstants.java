package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Names of the handoff providers and the in-flight service endpoints they use. The hosts are
 * placeholders in the style of StaticConfig.
 */
public class HandoffConstants
{
    public static String GOGO_PROVIDER_ID()
    {
        return Helpers.staticString("inflight");
    }

    public static String GOGO_HANDOFF_PROVIDER()
    {
        return Helpers.staticString("inflight_handoff");
    }

    public static String GOGO_WIFI_SSID()
    {
        return Helpers.staticString("inflight_wifi");
    }

    public static String INFLIGHT_REST_ENDPOINT()
    {
        return Helpers.staticString("https://inflight.example/");
    }

    public static String BRIROTO_INFLIGHT_ENTRY_POINT()
    {
        return Helpers.staticString("https://inflight.example/briroto");
    }

    public static String MOJIO_PROVIDER_ID()
    {
        return Helpers.staticString("vehicle");
    }

    public static String TICKET_HANDOFF_PROVIDER_ID()
    {
        return Helpers.staticString("ticket_handoff");
    }

    public static String TICKET_HANDOFF_PROVIDER()
    {
        return Helpers.staticString("ticket_handoff_session");
    }
}
