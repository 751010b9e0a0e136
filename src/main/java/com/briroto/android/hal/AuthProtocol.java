package com.briroto.android.hal;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.utils.Rsa;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * This class is responsible for preparing the request and response bodies exchanged between apps.
 */
class AuthProtocol
{
    public static String prepareRequest(android.content.Context context, String destUrl, String glyId, String secret) throws Exception
    {
        // Data part is encrypted with the server's public key.
        GPrimitive dataIn = CoreFactory.createPrimitive(2);
        dataIn.put("requester_api_key", glyId);
        dataIn.put("secret", secret);

        GPrimitive top = CoreFactory.createPrimitive(2);
        top.put("requester_package", context.getPackageName());
        top.put("requester_server", destUrl);
        top.put("requester_key_id", ServerCert.SERVER_KEY_ID());
        String encrypted = encrypt(JsonSerializer.toString(dataIn));
        top.put("data", encrypted);
        return JsonSerializer.toString(top);
    }

    public static String prepareResponse(android.content.Context context, GPrimitive request, String[] signature, String glyId, GPrimitive account) throws Exception
    {
        // Prepare signature array.
        GPrimitive jsonSigs = CoreFactory.createPrimitive(1);
        for (int i = 0; i < signature.length; ++i)
        {
            jsonSigs.put(signature[i]);
        }

        // Add to the data.
        GPrimitive dataIn = CoreFactory.createPrimitive(2);
        dataIn.put("type", "ipc");
        dataIn.put("request", request);
        dataIn.put("requester_signatures", jsonSigs);
        dataIn.put("responder_package", context.getPackageName());
        dataIn.put("responder_api_key", glyId);
        dataIn.put("responder_account", account);

        String encrypted = AuthProtocol.encrypt(JsonSerializer.toString(dataIn));

        // Create top level.
        GPrimitive top = CoreFactory.createPrimitive(2);
        top.put("responder_key_id", ServerCert.SERVER_KEY_ID());
        top.put("data", encrypted);

        return JsonSerializer.toString(top);
    }

    private static String encrypt(String data) throws Exception
    {
        // Create RSA mechanism if needed.
        if (_rsa == null)
        {
            _rsa = new Rsa(ServerCert.SERVER_PUBLIC_KEY());
        }

        // Encrypt.
        return _rsa.encrypt(data);
    }

    public static String generateSecret() throws Exception
    {
        String result;
        try
        {
            // Generate secure random secret key.
            java.security.SecureRandom random = java.security.SecureRandom.getInstance("SHA1PRNG");
            byte[] bytes = new byte[8];
            random.nextBytes(bytes);

            // Convert raw bytes to a string.
            result = com.briroto.android.hal.utils.Base64.encodeBytes(bytes, com.briroto.android.hal.utils.Base64.URL_SAFE);
        }
        catch (Throwable e)
        {
            // 'SHA1PRNG' may not be supported; use the default secure random instead.
            byte[] bytes = new byte[8];
            new java.security.SecureRandom().nextBytes(bytes);
            result = com.briroto.android.hal.utils.Base64.encodeBytes(bytes, com.briroto.android.hal.utils.Base64.URL_SAFE);
        }

        return result;
    }

    public static String[] prepareSignatures(android.content.pm.Signature[] signatures) throws Exception
    {
        // Get all signature objects.
        String[] sigStrings = new String[signatures.length];
        for (int i = 0; i < signatures.length; ++i)
        {
            byte[] sigBytes = signatures[i].toByteArray();
            sigStrings[i] = prepareSignature(sigBytes);
        }
        return sigStrings;
    }

    /**
     * Returns the Base64-encoded SHA-1 hash of the given bytes.
     */
    public static String prepareSignature(byte[] raw) throws Exception
    {
        // Create SHA1 with the byte array.
        String result;
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
        md.update(raw, 0, raw.length);
        byte[] digest = md.digest();

        // Base-64 encode the result.
        result = com.briroto.android.hal.utils.Base64.encodeBytes(digest, 0);

        return result;
    }



    private static Rsa _rsa = null;
}
