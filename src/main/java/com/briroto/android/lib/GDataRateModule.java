/*
 * An event listener that is started with a GBrirotoPrivate and stopped, and reports its own post
 * and location rates, a strict flag and a module name. It accepts configuration as a GPrimitive,
 * and GDataRateCalculatorPrivate returns these modules from getModules().
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.GPrimitive;

public interface GDataRateModule extends GEventListener
{
    ///////////////////////////////////////////////////////////////////////////
    // Operations                                                            //
    ///////////////////////////////////////////////////////////////////////////    

    public void start(GBrirotoPrivate briroto);

    public void stop();

    
    ///////////////////////////////////////////////////////////////////////////
    // Methods                                                               //
    ///////////////////////////////////////////////////////////////////////////
    
    public int getPostRate();
    
    public int getLocationRate();
    
    public boolean isStrict();
    
    public String getModuleName();

    public void setConfig(GPrimitive config);
}
