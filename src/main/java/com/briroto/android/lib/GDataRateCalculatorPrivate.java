/*
 * Internal rate calculator that is started with a GBrirotoPrivate, stopped, and exposes its list
 * of GDataRateModule objects. Post and location rates come with an overload taking a flag named
 * onlyActiveModules. A server post rate can be set together with a high-priority flag, which can
 * be queried back. DebugFormatter prints getPostRate() in its SERVER POST section.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRateCalculator;
import com.briroto.android.core.GArray;

public interface GDataRateCalculatorPrivate extends GDataRateCalculator
{
    ///////////////////////////////////////////////////////////////////////////
    // Operations                                                            //
    ///////////////////////////////////////////////////////////////////////////    

    public void start(GBrirotoPrivate briroto);

    public void stop();


    //////////////////////////////////////////
    // GDataRateCalculator
    //////////////////////////////////////////   
    
    public int getPostRate();
    
    public int getPostRate(boolean onlyActiveModules);
    
    public int getLocationRate();
    
    public int getLocationRate(boolean onlyActiveModules);

    
    ///////////////////////////////////////////////////////////////////////////
    // Methods                                                               //
    ///////////////////////////////////////////////////////////////////////////
    
    public GArray<GDataRateModule> getModules();
    
    public void setServerPostRate(int postRate, boolean isHighPriority);
   
    public boolean isServerPostRateHigh();
}
