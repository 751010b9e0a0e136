/*
 * Registers or unregisters the device with a provider on the server, then records the result in
 * the config and reports it as a platform event. A non-empty authId chooses registration. url
 * builds the matching endpoint, and process reads the parsed reply.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

public class DeviceRegistrationRequest extends BaseApiRequest
{
    public GBrirotoPrivate briroto;
    public String provider;
    public String authId;
    public boolean register;

    public ResponseParser registerResponse;

    public DeviceRegistrationRequest(GBrirotoPrivate briroto, String provider, String authId)
    {
        this.briroto = briroto;
        this.provider = provider;
        this.authId = authId;
        // When Helpers.isEmpty reports authId empty, the request is an unregister and url sends no
        // auth_id parameter.
        this.register = !Helpers.isEmpty(authId);
        response = (registerResponse = new ResponseParser());
    }

    @Override
    public void cancel()
    {
        // cancel replaces the parser, dropping any partly parsed reply before process reads it.
        response = (registerResponse = new ResponseParser());
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean process()
    {
        boolean success = false;
        if (registerResponse.result.equals("ok")) {
            success = true;
            GConfigPrivate config = (GConfigPrivate)briroto.getConfig();
            if (register) {
                config.saveRegistrationToken(provider, authId);
            } else {
                // An unregister carries no token and the server drops the provider's
                // registration, so the token stored for the provider is cleared.
                config.clearRegistrationToken(provider);
            }
        }
        int what;
        if (success) {
            // The event code pairs the outcome with the direction; for example, a failed register
            // reports PLATFORM_DEVICE_REGISTER_FAILED. authId goes along as the event's cookie.
            what = register ? GEP.PLATFORM_DEVICE_REGISTERED : GEP.PLATFORM_DEVICE_UNREGISTERED;
        } else {
            what = register ? GEP.PLATFORM_DEVICE_REGISTER_FAILED : GEP.PLATFORM_DEVICE_UNREGISTER_FAILED;
        }
        briroto.eventsOccurred(briroto, GEP.LISTENER_PLATFORM, what, authId);
        return success;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/");
        url.append(register ? "register_device" : "unregister_device");
        url.append("?provider=");
        url.append(provider);
        if (register) {
            url.append("&auth_id=");
            url.append(Helpers.urlEncode(authId));
        }
        return true;
    }
}
