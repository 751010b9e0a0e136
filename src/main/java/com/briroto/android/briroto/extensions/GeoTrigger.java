/*
 * Delayed runnable from DemoExtension.start that calls the listener's geoTrigger, skipping it when
 * none is set.
 */
package com.briroto.android.briroto.extensions;

class GeoTrigger implements Runnable
{
    final DemoExtension extension;
    GeoTrigger(DemoExtension ext) { extension = ext; }
    public void run() {
        if(null != extension._listener)
        {
            extension._listener.geoTrigger();
        }
    }
}
