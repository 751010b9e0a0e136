/*
 * Holds location settings as plain fields with getters and setters: emulation mode, a location
 * file name, an emulation play start, roaming, warm-up fix and WiFi probe collection.
 * createLocationConfig hands out one shared object, built lazily as a bt on the first call. Every
 * caller then reads and changes the same settings.
 */
package com.alvatec.location;

import nbisdk.bt;

public class LocationConfig
{
    /**
     * Static and never reset in this class, so after the first call each later caller receives the
     * same object, including settings changed by earlier callers.
     */
    private static bt instance = null;
    private        boolean emulationMode = false;
    private        String  locationFilename = "";
    private        boolean roaming   = false;
    private        int    emuPlayStart = 0;
    /**
     * The only flag that defaults to true; the constructor does not touch it or collectWiFiProbes,
     * so both keep their initializer values.
     */
    private        boolean warmUpFix = true;
    private        boolean collectWiFiProbes = false;
    
    /**
     * Outside the package only subclasses can call this. The assignments repeat the field
     * initializer values.
     */
    protected LocationConfig()
    {
        emulationMode = false;
        roaming = false;
        emuPlayStart = 0;
        locationFilename = "";
        roaming = false;
    }
    
    /**
     * The first call creates the object and later calls return it unchanged. For example, after
     * setRoaming(true) on one result, isRoaming() on the next result is true.
     */
    public static com.alvatec.location.LocationConfig createLocationConfig()
    {        
        if (instance == null){
            instance = new bt();
        }
        
        return instance;
    }
    
    
    
    public boolean getCollectWiFiProbes()
    {
        return collectWiFiProbes;
    }

    public int getEmuPlayStart()
    {
        return emuPlayStart;
    }

    public String getLocationFilename()
    {
        return locationFilename;
    }

    
    public boolean isEmulationMode()
    {
        return emulationMode;
    }

    public boolean isRoaming()
    {
        return roaming;
    }

    public boolean isWarmUpFix()
    {
        return warmUpFix;
    }

    public void setCollectWiFiProbes(boolean collectWiFiProbes)
    {
        this.collectWiFiProbes = collectWiFiProbes;
    }

    public void setEmuPlayStart(int emuPlayStart)
    {
        this.emuPlayStart = emuPlayStart;
    }

    public void setEmulationMode(boolean emulationMode)
    {
        this.emulationMode = emulationMode;
    }

    public void setLocationFilename(String locationFilename)
    {
        this.locationFilename = locationFilename;
    }

    public void setRoaming(boolean roaming)
    {
        this.roaming = roaming;
    }

    public void setWarmUpFix(boolean warmUpFix)
    {
        this.warmUpFix = warmUpFix;
    }
    
}
