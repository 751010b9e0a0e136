package com.briroto.platform;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.briroto.android.briroto.Briroto;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.LocPoint;
import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;
import com.alvatec.map.android.MapUtils;
import com.alvatec.map.data.Place;

/**
 * Receives location fixes from the shared static provider. Also holds static helpers that detect a
 * Verizon device and hand routes to VZ Navigator.
 */
public class ProviderVerizon implements LocationListener
{
    public static final String NBI_TOKEN = "YOUR_NBI_TOKEN";

    private static NBIContext ms_oNBIContext = null;    // for connection to Verizon servers
    private static LocationProvider ms_oLocationProvider = null;
    /**
     * IsVerizon runs its detection only while this is 0 and caches the result here.
     */
    public static int ms_nVerizon = 0; // -1 no, 0 unknown, 1 yes

    private boolean m_fRunning;

    protected static void Destroy()
    {
        // The provider was obtained from this context, so drop it first; the next Start gets a
        // fresh one from a new context.
        ms_oLocationProvider = null;
        if (ms_oNBIContext != null)
        {
            ms_oNBIContext.destroy();
            ms_oNBIContext = null;
        }
    }

    public static boolean IsVerizon()
    {
        if (ms_nVerizon == 0) {
            // If we call this before initialized then we get an exception
            ms_nVerizon = -1; // no

            if (android.os.Build.BRAND.toLowerCase().contains("verizon")) { // Check Brand
                ms_nVerizon = 1;
            } else {
                try { // Check SIM and Network
                    TelephonyManager oTelephonyManager = (TelephonyManager) Platform.m_oContext.getSystemService(Context.TELEPHONY_SERVICE);
                    String strSim = oTelephonyManager.getSimOperatorName();
                    String strNet = oTelephonyManager.getNetworkOperatorName();
                    if ((!Helpers.IsEmpty(strSim) && strSim.toLowerCase().contains("verizon")) || (!Helpers.IsEmpty(strNet) && strNet.toLowerCase().contains("verizon"))) {
                        ms_nVerizon = 1; // yes
                    }
                } catch (Exception e) {} // Failures are ignored; the device is treated as not Verizon.
            }

            Helpers.Log("IsVerizon: " + ms_nVerizon);
        }
        return (ms_nVerizon > 0);
    }

    public static boolean AllowVerizon()
    {
        // The debug flag short-circuits the carrier check, so in debug mode the ms_nVerizon cache
        // stays unfilled here.
        return ((Platform.instance() != null && Platform.instance().m_oConfig.m_fDebug) || IsVerizon() == true);
    }

    protected static NBIContext GetNBIContext()
    {
        // Created lazily and shared by every caller until Destroy clears it.
        if (ms_oNBIContext == null)
        {
            ms_oNBIContext = new NBIContext(Platform.m_oContext, NBI_TOKEN, null);
        }
        return ms_oNBIContext;
    }

    public static boolean DoRoute(double dDstLat, double dDstLng, String strName)
    {
        Helpers.Log("Attempting VZ Navigator route to \"" + strName + "\" (" + dDstLat + ", " + dDstLng + ")");

        try
        {
            if (AllowVerizon())
            {
                // Check if navigation service is available
                boolean fIsNavigationAvailable = MapUtils.isNavigationAvailable(GetNBIContext());
                Helpers.Log("IsNavigationAvailable: " + fIsNavigationAvailable);
                if (fIsNavigationAvailable)
                {
                    // Prepare destination Place object
                    Location oLocation = new Location();
                    oLocation.setLatitude(dDstLat);
                    oLocation.setLongitude(dDstLng);
                    // 3 is 0x01 | 0x02: only the latitude and longitude bits that CreateLocPoint
                    // tests are marked valid.
                    oLocation.setValid(3);
                    Place oPlace = new Place(oLocation);
                    oPlace.setName(Helpers.IsEmpty(strName) ? "Destination" : strName);
                    // navigate to destination point
                    MapUtils.navigateTo(GetNBIContext(), oPlace, "fastest", "", "car", true);
                }
                // if device is verizon but navigation service is not available, report FALSE.
                // this will notify user that he have to download VZ navigator
                else if (IsVerizon() && Briroto.ms_oThis != null)
                {
                    // False only when navigation is unavailable on a Verizon device with
                    // Briroto.ms_oThis set. Every other path returns the carrier result, even
                    // after navigateTo ran or threw.
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }
        return IsVerizon();
    }

    public static boolean ShowVZNavigatorIcon()
    {
        // Check is debug mode is on, if it is on we can avoid verizon check
        if (AllowVerizon())
        {
            // Check if navigation service is available
            if (MapUtils.isNavigationAvailable(GetNBIContext()))
            {
                // Report TRUE to display navi icon
                return true;
            }

            // Carrier check still runs (and caches its result), but the icon is not shown
            // just to prompt installing VZ navigator.
            IsVerizon();
        }
        return false;
    }

    protected boolean Start()
    {
        try
        {
            // One provider instance is shared by all ProviderVerizon objects.
            if (ms_oLocationProvider == null)
            {
                ms_oLocationProvider = LocationProvider.getInstance(GetNBIContext(), null);
            }

            if (!m_fRunning)
            {
                Helpers.Log("Starting Verizon Provider");
                // The flag is set before starting; if startReceivingFixes throws, the catch clears
                // it and Start reports false.
                m_fRunning = true;
                ms_oLocationProvider.startReceivingFixes(this);
            }
        }
        catch (Exception ex)
        {
            m_fRunning = false;
            Helpers.Log(ex);
        }
        return m_fRunning;
    }

    protected void Stop()
    {
        // This stops fixes only if Start succeeded. The flag is cleared even if stopping throws or
        // Destroy already dropped the provider, so a later Start can register again.
        if (m_fRunning && ms_oLocationProvider != null)
        {
            Helpers.Log("Stopping Verizon Provider");
            try
            {
                ms_oLocationProvider.stopReceivingFixes(this);
            }
            catch (Exception ex)
            {
                Helpers.Log(ex);
            }
        }
        m_fRunning = false;
    }

    protected LocPoint CreateLocPoint(Location oLocation)
    {
        LocPoint oLocPoint = new LocPoint(true);

        int nValid = oLocation.getValid();

        oLocPoint.m_eLocProvider = 4; // Verizon provider
        // Each field is NaN unless its bit is set in the valid mask. For example, a mask of 0x03
        // yields latitude and longitude with NaN altitude, bearing, speed and accuracy. The GPS
        // time is copied regardless of the mask.
        oLocPoint.m_dLatitude  = ((nValid & 0x01) != 0) ? oLocation.getLatitude() : Double.NaN;
        oLocPoint.m_dLongitude = ((nValid & 0x02) != 0) ? oLocation.getLongitude() : Double.NaN;
        oLocPoint.m_fltAltitudeMeters = ((nValid & 0x04) != 0) ? (float)oLocation.getAltitude() : Float.NaN;
        oLocPoint.m_fltBearingDegrees = ((nValid & 0x08) != 0) ? (float)oLocation.getHeading() : Float.NaN;
        oLocPoint.m_fltSpeedMetersPerSecond = ((nValid & 0x10) != 0) ? (float)oLocation.getHorizontalVelocity() : Float.NaN;
        oLocPoint.m_fltAccuracyMeters = ((nValid & 0x80) != 0) ? oLocation.getAccuracy() : Float.NaN;
        oLocPoint.m_lLocationTime = oLocation.getGpsTime();

        return oLocPoint;
    }

    // LocationListener interface -----------------------------------------------------------------

    @Override
    public void locationUpdated(Location oLocation)
    {
        if(oLocation != null)
        {
            try
            {
                // A null Platform instance or a failing conversion is logged, and that fix is
                // dropped.
                Platform.instance().m_oLocManager.AddLocation(CreateLocPoint(oLocation));
            }
            catch (Exception ex)
            {
                Helpers.Log(ex);
            }
        }
    }

    @Override
    public void onLocationError(int nErrorCode)
    {
        Helpers.Log("ProviderVerizon::onLocationError(" + nErrorCode + ")");
    }

    @Override
    public void providerStateChanged(int nNewState)
    {
        Helpers.Log("ProviderVerizon::providerStateChanged(" + nNewState + ")");
    }
}
