/*
 * Registers or unregisters this device for push messages with one POST, and whether a device token
 * was given decides which. On an ok reply, process saves the token under the push type when
 * registering. It then raises a platform event carrying the token. Any other reply changes
 * nothing.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

class RegisterDevice extends ApiEndpointBasic {
    //= Construction ===============================================================================

    public RegisterDevice(GBrirotoPrivate briroto, String deviceToken) {
        _briroto    = briroto;
        _deviceToken = deviceToken;
        // An empty token selects unregister: the URL becomes
        // users/self/unregister_device?provider=<push type> with no auth_id, no token is saved,
        // and the unregistered event fires.
        _register   = !Helpers.isEmpty(_deviceToken);
        _parser     = new ApiResponseParser();
        // The handler and the parser that process reads are the same object, so the response lands
        // exactly where process looks for it.
        _handler    = _parser;
    }

    //= Overrides from ApiEndpoint =================================================================

    public boolean url(StringBuilder builder) {
        // Form the URL for the register or unregister request.
        builder.append("users/self/");
        builder.append(_register ? "register_device" : "unregister_device");
        builder.append("?provider=");
        builder.append(Platform.getPushType());
        if (_register) {
            builder.append("&auth_id=");
            builder.append(_deviceToken);
        }
        return true;
    }

    public int methodType() {
        return BaseApiRequest.METHOD_POST;
    }

    public boolean process() {
        boolean success = false;

        // Process the ok/not_ok response.
        if (_parser.result.equals("ok")) {
            if (_register) {
                // Save the new device registration token.
                GConfigPrivate config = (GConfigPrivate)_briroto.getConfig();
                config.saveRegistrationToken(Platform.getPushType(), _deviceToken);
            }
            int eventMask = _register ? GEP.PLATFORM_DEVICE_REGISTERED : GEP.PLATFORM_DEVICE_UNREGISTERED;
            _briroto.eventsOccurred(_briroto, GEP.LISTENER_PLATFORM, eventMask, _deviceToken);
            success = true;
        }
        return success;
    }

    public void cancel() {
        // Replaces the parser with a fresh one and points the handler at it again, so nothing
        // parsed before the cancel is kept.
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    //= Private data members =======================================================================

    private ApiResponseParser   _parser;
    private GBrirotoPrivate     _briroto;
    private String              _deviceToken;
    private boolean             _register;
}
