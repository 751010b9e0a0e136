/*
 * Gives the app its own SmartDeviceLink router service, inheriting the library's behavior
 * unchanged.
 */
package com.briroto.android.briroto.partners.ford;

public class SdlRouterService extends com.smartdevicelink.transport.SdlRouterService {}
