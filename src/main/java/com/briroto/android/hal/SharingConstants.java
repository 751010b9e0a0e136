/*
 * Supplies fixed values for account sharing: an account ID, an account name, and a certificate
 * text. The ID and name are built through CoreFactory.createString on every call. The certificate
 * is assembled on the first call and kept in a static field.
 */
package com.briroto.android.hal;

import com.briroto.android.core.CoreFactory;

public class SharingConstants
{
    /**
     * Stays null until getCertificate first runs, then holds the assembled text for all later
     * calls.
     */
    public static String cachedCertificate;

    public static final int BIT_LENGTH = 128;


    public static String getSharingAccountId()
    {
        // Builds a new string through CoreFactory on each call rather than caching it.
        return CoreFactory.createString("51D7EA41717D");
    }

    public static String getAccountName()
    {
        return CoreFactory.createString("Briroto Account Sharing");
    }

    public static String getCertificate()
    {
        // The text is concatenated only on the first call; every later call returns the same
        // String instance.
        if (cachedCertificate ==  null)
        {
            // Built once and cached.
            cachedCertificate = new StringBuilder(1200)
            .append("MIIC/DCCAmWgAwIBAgIJAOehbVU7DVKNMA0GCSqGSIb3DQEBBQUAMIGWMQswCQYD")
            .append("VQQGEwJVUzELMAkGA1UECAwCV0ExEDAOBgNVBAcMB1NlYXR0bGUxEDAOBgNVBAoM")
            .append("B0dseW1wc2UxFDASBgNVBAsMC0RldmVsb3BtZW50MSAwHgYDVQQDDBdHbHltcHNl")
            .append("IEFjY291bnQgU2hhcmluZzEeMBwGCSqGSIb3DQEJARYPb3BzQGdseW1wc2UuY29t")
            .append("MB4XDTEzMDIwNjIzMzIzNVoXDTIzMDIwNDIzMzIzNVowgZYxCzAJBgNVBAYTAlVT")
            .append("MQswCQYDVQQIDAJXQTEQMA4GA1UEBwwHU2VhdHRsZTEQMA4GA1UECgwHR2x5bXBz")
            .append("ZTEUMBIGA1UECwwLRGV2ZWxvcG1lbnQxIDAeBgNVBAMMF0dseW1wc2UgQWNjb3Vu")
            .append("dCBTaGFyaW5nMR4wHAYJKoZIhvcNAQkBFg9vcHNAZ2x5bXBzZS5jb20wgZ8wDQYJ")
            .append("KoZIhvcNAQEBBQADgY0AMIGJAoGBAKmW6hLPj43ePz8hf9NnpIFiwzhloyt7BKFk")
            .append("6Ix76xD6n/6vXop9jON1h/JAxoi9diUxaCMQdaVgFudbR1mjWy/Iypso7ib+r45B")
            .append("9aw840NU+IGG1MuCJKlsdoBdyv2DjTTwyKDb3tKNot301W4LxNPkj8rrOmhPuX6R")
            .append("i/sGa4Y5AgMBAAGjUDBOMB0GA1UdDgQWBBT5sER12T7XE00TCVCLLyJKaHXdOjAf")
            .append("BgNVHSMEGDAWgBT5sER12T7XE00TCVCLLyJKaHXdOjAMBgNVHRMEBTADAQH/MA0G")
            .append("CSqGSIb3DQEBBQUAA4GBAEbjdXDWmuZmhC8GIiqWaoB6USu0JGTCzf3ySPr3DbXZ")
            .append("AOX5DyV3lVpK31VvA4opg1RnsWhX4soAV2nsozECRMkOJq7pf4k+a4VPbQe1Qbpv")
            .append("qvSp0ZQg7iMYyiRO+PhfwOQi2UzvR/x2iUH/+7vOtQ3vBiZC7tm4W94UVyankkMT").toString();
        }

        // Sixteen appended 64-character lines give 1024 characters, which fit the initial capacity
        // of 1200 without the builder growing.
        return cachedCertificate;
    }
}
