/*
 * Supplies fixed server key constants through static methods: a key id, a long key string and a
 * pasteboard id part. The two id values are wrapped through CoreFactory.createString on each call,
 * while the key string is assembled once and cached in a static field.
 */
package com.briroto.android.hal;

import com.briroto.android.core.CoreFactory;

class ServerCert
{
    public static final int SERVER_KEY_SIZE = 128;

    public static String SERVER_KEY_ID()
    {
        return CoreFactory.createString("Briroto Account Sharing");
    }

    public static String SERVER_PUBLIC_KEY()
    {
        // Built lazily on the first call; later calls skip the builder and return the cached
        // String.
        if (_serverKey == null)
        {
            // The sixteen appended lines of 64 characters total 1024, under this 1200 capacity, so
            // the builder never has to grow.
            StringBuilder builder = new StringBuilder(1200);
            builder.append("MIIC/DCCAmWgAwIBAgIJAOehbVU7DVKNMA0GCSqGSIb3DQEBBQUAMIGWMQswCQYD");
            builder.append("VQQGEwJVUzELMAkGA1UECAwCV0ExEDAOBgNVBAcMB1NlYXR0bGUxEDAOBgNVBAoM");
            builder.append("B0dseW1wc2UxFDASBgNVBAsMC0RldmVsb3BtZW50MSAwHgYDVQQDDBdHbHltcHNl");
            builder.append("IEFjY291bnQgU2hhcmluZzEeMBwGCSqGSIb3DQEJARYPb3BzQGdseW1wc2UuY29t");
            builder.append("MB4XDTEzMDIwNjIzMzIzNVoXDTIzMDIwNDIzMzIzNVowgZYxCzAJBgNVBAYTAlVT");
            builder.append("MQswCQYDVQQIDAJXQTEQMA4GA1UEBwwHU2VhdHRsZTEQMA4GA1UECgwHR2x5bXBz");
            builder.append("ZTEUMBIGA1UECwwLRGV2ZWxvcG1lbnQxIDAeBgNVBAMMF0dseW1wc2UgQWNjb3Vu");
            builder.append("dCBTaGFyaW5nMR4wHAYJKoZIhvcNAQkBFg9vcHNAZ2x5bXBzZS5jb20wgZ8wDQYJ");
            builder.append("KoZIhvcNAQEBBQADgY0AMIGJAoGBAKmW6hLPj43ePz8hf9NnpIFiwzhloyt7BKFk");
            builder.append("6Ix76xD6n/6vXop9jON1h/JAxoi9diUxaCMQdaVgFudbR1mjWy/Iypso7ib+r45B");
            builder.append("9aw840NU+IGG1MuCJKlsdoBdyv2DjTTwyKDb3tKNot301W4LxNPkj8rrOmhPuX6R");
            builder.append("i/sGa4Y5AgMBAAGjUDBOMB0GA1UdDgQWBBT5sER12T7XE00TCVCLLyJKaHXdOjAf");
            builder.append("BgNVHSMEGDAWgBT5sER12T7XE00TCVCLLyJKaHXdOjAMBgNVHRMEBTADAQH/MA0G");
            builder.append("CSqGSIb3DQEBBQUAA4GBAEbjdXDWmuZmhC8GIiqWaoB6USu0JGTCzf3ySPr3DbXZ");
            builder.append("AOX5DyV3lVpK31VvA4opg1RnsWhX4soAV2nsozECRMkOJq7pf4k+a4VPbQe1Qbpv");
            builder.append("qvSp0ZQg7iMYyiRO+PhfwOQi2UzvR/x2iUH/+7vOtQ3vBiZC7tm4W94UVyankkMT");

            // From here on _serverKey is non-null, so this branch runs only once.
            _serverKey = builder.toString();
        }
        return _serverKey;
    }

    public static String PASTEBOARD_GUID_PART3()
    {
        // A new String is created through CoreFactory on every call rather than cached.
        return CoreFactory.createString("51D7EA41717D");
    }

    private static String _serverKey;
}
