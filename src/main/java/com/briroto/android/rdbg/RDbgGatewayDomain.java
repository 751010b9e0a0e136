/*
 * Wraps a device description, such as the map from RDbgGatewayDevice.encodeDevice, into a
 * `Gateway.registerDevice` method message.
 */
package com.briroto.android.rdbg;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class RDbgGatewayDomain {
//------------------------------------------------------------------------------
//  Methods
//------------------------------------------------------------------------------
    public static GPrimitive methodRegisterDevice(GPrimitive deviceEncoder) {
        GPrimitive methodEncoder = CoreFactory.createPrimitive(2);
        methodEncoder.put(Helpers.staticString("method"), Helpers.staticString("Gateway.registerDevice"));
        // The description map is stored as params exactly as passed, without copying or checking
        // it.
        methodEncoder.put(Helpers.staticString("params"), deviceEncoder);
        return methodEncoder;
    }
}
