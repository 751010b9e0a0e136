/*
 * Feeds location fixes into LocManagerBase.AddLocation from sources chosen by an integer code: -1
 * a timer-driven simulator, 0 Android GPS with the network provider as fallback, 1 GPS with
 * Skyhook WPS as fallback, and 2 ProviderVerizon. Start applies the code picked in the
 * constructor, and Stop shuts every provider down and drops it. SetProvider switches codes by
 * stopping the sources the new code does not use and then starting its own. GPS and its fallback
 * share m_fGps: a GPS fix sets it and stops the fallback, while a GPS outage posts an idle timer
 * that clears it and restarts the fallback. Skyhook failures set the code to 0 and post a forced
 * switch to the main thread.
 */
package com.briroto.platform;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.GTimer;
import com.briroto.platform.common.BrirotoListener;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.LocManagerBase;
import com.briroto.platform.common.LocPoint;
import com.google.android.maps.GeoPoint;
import com.skyhookwireless.wps.RegistrationCallback;
import com.skyhookwireless.wps.TilingListener;
import com.skyhookwireless.wps.WPS;
import com.skyhookwireless.wps.WPSAuthentication;
import com.skyhookwireless.wps.WPSContinuation;
import com.skyhookwireless.wps.WPSLocation;
import com.skyhookwireless.wps.WPSPeriodicLocationCallback;
import com.skyhookwireless.wps.WPSReturnCode;
import com.skyhookwireless.wps.WPSStreetAddressLookup;

import java.io.File;
import java.util.Random;

public class LocManager
    extends LocManagerBase
{
    /**
     * Guards Start and Stop so each does its work once per start/stop cycle.
     */
    protected boolean               m_fStarted;
    /**
     * True once GPS has delivered a fix; while set, codes 0 and 1 do not start their fallback. It
     * is cleared by ProviderGps.Stop and by the idle timer.
     */
    protected boolean               m_fGps;
    /**
     * Shared by ProviderGps and ProviderNetwork, fetched lazily by whichever starts first, and
     * cleared by Stop.
     */
    protected LocationManager       m_oLocationManager;
    protected ProviderSkyhook       m_oProviderSkyhook;
    protected ProviderVerizon       m_oProviderVerizon;
    protected ProviderNetwork       m_oProviderNetwork;
    protected ProviderGps           m_oProviderGps;
    protected ProviderSimulator     m_oProviderSimulator;


    /**
     * Non-null only while an idle timer is posted, so StartGpsIdleTimer never posts a second one.
     */
    protected GpsIdleTimer          m_oGpsIdleTimer;
    /**
     * Current provider code; the Skyhook error callbacks overwrite it with 0 directly.
     */
    public    int                   m_eLocProvider;


    public LocManager()
    {
        m_fStarted = false;
        m_fGps     = false;
        m_oLocationManager   = null;
        m_oProviderSkyhook   = null;
        m_oProviderVerizon   = null;
        m_oProviderNetwork   = null;
        m_oProviderGps       = null;
        m_oProviderSimulator = null;

        m_oGpsIdleTimer = null;

        // An emulator always runs the simulator (-1); otherwise the code configured for this run
        // is used.
        m_eLocProvider  = (BrirotoService.ms_oThis.IsEmulator()) ? -1 : Platform.instance().m_oConfig.m_eLocProviderThisRun;
    }


    public void Start()
    {
        if (!m_fStarted) {
            m_fStarted = true;

            Helpers.Log("LocManager.Start()");

            // Forced, because m_eLocProvider already equals this code and an unforced call would
            // start nothing.
            SetProvider(m_eLocProvider, true);
        }
    }


    public void Stop(boolean fFinal)
    {
        if (m_fStarted) {
            m_fStarted = false;

            Helpers.Log("LocManager.Stop()");

            // The Stop helpers skip providers that were never created; dropping the references
            // makes the next Start build fresh instances.
            StopProviderVerizon();
            StopProviderSkyhook();
            StopProviderNetwork();
            StopProviderGps();
            StopProviderSimulator();

            m_oProviderVerizon   = null;
            m_oProviderSkyhook   = null;
            m_oProviderNetwork   = null;
            m_oProviderGps       = null;
            m_oProviderSimulator = null;
            m_oLocationManager   = null;

            // Only a final stop calls the static ProviderVerizon.Destroy.
            if (fFinal) {
                ProviderVerizon.Destroy();
            }
        }
    }


    /**
     * Converts a Skyhook fix, tagged with code 3; altitude is not set here, and the horizontal
     * position error becomes the accuracy.
     */
    protected LocPoint CreateLocPoint(WPSLocation oLocation) {
        LocPoint oLocPoint = new LocPoint(true);
        oLocPoint.m_eLocProvider            = 3;
        oLocPoint.m_dLatitude               = oLocation.getLatitude();
        oLocPoint.m_dLongitude              = oLocation.getLongitude();
        oLocPoint.m_fltBearingDegrees       = (float)oLocation.getBearing();
        oLocPoint.m_fltSpeedMetersPerSecond = (float)oLocation.getSpeed();
        oLocPoint.m_fltAccuracyMeters       = oLocation.getHPE();
        oLocPoint.m_lLocationTime           = oLocation.getTime();

        return oLocPoint;
    }


    protected LocPoint CreateLocPoint(Location oLocation, int eLocProvider) {
        LocPoint oLocPoint = new LocPoint(true);
        oLocPoint.m_eLocProvider            = eLocProvider;
        oLocPoint.m_dLatitude               = oLocation.getLatitude();
        oLocPoint.m_dLongitude              = oLocation.getLongitude();
        // Fields the Location does not carry become NaN rather than 0, so a missing speed cannot
        // be read as standing still.
        oLocPoint.m_fltAltitudeMeters       = (oLocation.hasAltitude()) ? (float)oLocation.getAltitude() : Float.NaN;
        oLocPoint.m_fltBearingDegrees       = (oLocation.hasBearing())  ? (float)oLocation.getBearing()  : Float.NaN;
        oLocPoint.m_fltSpeedMetersPerSecond = (oLocation.hasSpeed())    ? (float)oLocation.getSpeed()    : Float.NaN;
        oLocPoint.m_fltAccuracyMeters       = (oLocation.hasAccuracy()) ? (float)oLocation.getAccuracy() : Float.NaN;
        oLocPoint.m_lLocationTime           = oLocation.getTime();

        return oLocPoint;
    }


    /**
     * Each case stops the sources its code does not use before starting its own. For example,
     * going from 1 to 0 with m_fGps false stops Skyhook, leaves a running GPS as it is, and starts
     * the network provider. An unknown code is stored but stops and starts nothing.
     */
    public void SetProvider(int eLocProvider, boolean fForce) {
        if (fForce || (m_eLocProvider != eLocProvider)) {
            m_eLocProvider = eLocProvider;

            switch (m_eLocProvider) {
                case -1: {
                    StopProviderVerizon();
                    StopProviderSkyhook();
                    StopProviderNetwork();
                    StopProviderGps();
                    StartProviderSimulator();
                }
                break;
                case 0: {
                    StopProviderVerizon();
                    StopProviderSkyhook();
                    StopProviderSimulator();
                    StartProviderGps();
                    // While GPS already has a fix the fallback stays off; the idle timer starts it
                    // later if GPS drops out.
                    if (!m_fGps) {
                        StartProviderNetwork();
                    }
                }
                break;
                case 1:
                {
                    StopProviderVerizon();
                    StopProviderNetwork();
                    StopProviderSimulator();
                    StartProviderGps();
                    if (!m_fGps) {
                        StartProviderSkyhook();
                    }
                }
                break;
                case 2:
                {
                    StopProviderSkyhook();
                    StopProviderNetwork();
                    StopProviderSimulator();
                    StopProviderGps();
                    StartProviderVerizon();
                }
                break;
            }
        }
    }


    /**
     * Creates the provider once and reuses it across switches. On failure ProviderSkyhook.Start
     * itself falls back to code 0.
     */
    protected boolean StartProviderSkyhook() {
        if (null == m_oProviderSkyhook) {
            m_oProviderSkyhook = new ProviderSkyhook();
        }
        return m_oProviderSkyhook.Start();
    }


    protected void StopProviderSkyhook() {
        if (null != m_oProviderSkyhook) {
            m_oProviderSkyhook.Stop();
        }
    }


    protected boolean StartProviderVerizon() {
        if (null == m_oProviderVerizon) {
            m_oProviderVerizon = new ProviderVerizon();
        }
        return m_oProviderVerizon.Start();
    }


    protected void StopProviderVerizon() {
        if (null != m_oProviderVerizon) {
            m_oProviderVerizon.Stop();
        }
    }


    protected boolean StartProviderNetwork() {
        if (null == m_oProviderNetwork) {
            m_oProviderNetwork = new ProviderNetwork();
        }
        return m_oProviderNetwork.Start();
    }


    protected void StopProviderNetwork() {
        if (null != m_oProviderNetwork) {
            m_oProviderNetwork.Stop();
        }
    }


    protected boolean StartProviderGps() {
        if (null == m_oProviderGps) {
            m_oProviderGps = new ProviderGps();
        }
        return m_oProviderGps.Start();
    }


    protected void StopProviderGps() {
        if (null != m_oProviderGps) {
            m_oProviderGps.Stop();
        }
    }


    /**
     * Reports success unconditionally, since the simulator needs no system service.
     */
    protected boolean StartProviderSimulator() {
        if (null == m_oProviderSimulator) {
            m_oProviderSimulator = new ProviderSimulator();
        }
        m_oProviderSimulator.Start(false);
        return true;
    }


    protected void StopProviderSimulator() {
        if (null != m_oProviderSimulator) {
            m_oProviderSimulator.Stop();
        }
    }


    /**
     * Converts degrees to integer microdegrees, truncating toward zero; for example, 40.5 becomes
     * 40500000. A null point, or one without a location, yields a fixed default point.
     */
    public static GeoPoint LocPointToGeoPoint(LocPoint oLocPoint) {
        if ((oLocPoint == null) || !oLocPoint.HasLocation()){
            return new GeoPoint(43993173, -102241371);
        }else{
            return new GeoPoint(Double.valueOf(oLocPoint.m_dLatitude * 1E6).intValue(), Double.valueOf(oLocPoint.m_dLongitude * 1E6).intValue());
        }
    }


    protected void StartGpsIdleTimer() {
        if (m_oGpsIdleTimer == null) {
            Helpers.Log("Starting location timer");
            m_oGpsIdleTimer = new GpsIdleTimer();
            // If the post is refused the reference is cleared, so a later outage can try again.
            if (!Platform.instance().PostToMainThreadDelayed(m_oGpsIdleTimer, 10000)) {
                m_oGpsIdleTimer = null;
            }
        }
    }


    protected void StopGpsIdleTimer() {
        if (m_oGpsIdleTimer != null) {
            Helpers.Log("Stopping location timer");
            Platform.instance().CancelPost(m_oGpsIdleTimer);
            m_oGpsIdleTimer = null;
        }
    }


    /**
     * Runs on the main thread after the delay. It clears its own reference first so a new outage
     * can post again, then drops m_fGps and restarts the fallback matching the current code. Codes
     * -1 and 2 get no fallback.
     */
    private class GpsIdleTimer extends GRunnable {
        public void Run() {
            Helpers.Log("Location timer fired");
            m_oGpsIdleTimer = null;
            m_fGps          = false;
            if (0 == m_eLocProvider) {
                StartProviderNetwork();
            }
            else if (1 == m_eLocProvider) {
                StartProviderSkyhook();
            }
        }
    }


    protected class ProviderGps
        implements LocationListener
    {
        protected boolean m_fRunning;


        public ProviderGps() {
            m_fRunning = false;
        }


        /**
         * Requests GPS updates with zero minimum time and distance, so every fix is delivered.
         * m_fRunning is set before the request so that an exception resets it and Start returns
         * false.
         */
        protected boolean Start() {
            try {
                if (null == m_oLocationManager) {
                    m_oLocationManager = (LocationManager)Platform.instance().m_oContext.getSystemService(Context.LOCATION_SERVICE);
                }
                if (!m_fRunning) {
                    Helpers.Log("Starting GPS Provider");
                    m_fRunning = true;
                    m_oLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }
            }
            catch (Exception ex) {
                m_fRunning = false;
                Helpers.Log(ex);
            }
            return m_fRunning;
        }


        /**
         * The idle timer and m_fGps are reset even when GPS was not running, so a stopped GPS
         * never suppresses a fallback.
         */
        protected void Stop() {
            if (m_fRunning && (null != m_oLocationManager)) {
                Helpers.Log("Stopping GPS Provider");
                try {
                    m_oLocationManager.removeUpdates(this);
                }
                catch (Exception ex) {
                    Helpers.Log(ex);
                }
                m_fRunning = false;
            }
            StopGpsIdleTimer();
            m_fGps = false;
        }


        /**
         * A GPS fix cancels any pending idle timer and stops both fallbacks, so only GPS feeds
         * points (tagged 1) until it drops out again.
         */
        @Override public void onLocationChanged(Location oLocation) {
            if (null != oLocation) {
                try {
                    StopGpsIdleTimer();

                    m_fGps = true;
                    StopProviderSkyhook();
                    StopProviderNetwork();

                    AddLocation(CreateLocPoint(oLocation, 1));
                }
                catch (Exception ex) {
                    Helpers.Log(ex);
                }
            }
        }


        /**
         * Does not switch immediately; the fallback resumes only if no GPS fix cancels the timer
         * first.
         */
        @Override public void onProviderDisabled(String strProvider) {
            StartGpsIdleTimer();
        }


        @Override public void onProviderEnabled(String strProvider) {
        }


        @Override public void onStatusChanged(String strProvider, int nStatus, Bundle oExtras) {
            // Any status other than AVAILABLE starts the timer. AVAILABLE does not cancel it; only
            // a real fix does.
            if (LocationProvider.AVAILABLE != nStatus) {
                StartGpsIdleTimer();
            }
        }
    }


    /**
     * Same listener pattern as ProviderGps, but tags fixes 2 and does no idle-timer or m_fGps
     * bookkeeping.
     */
    protected class ProviderNetwork
        implements LocationListener
    {
        protected boolean m_fRunning;


        public ProviderNetwork() {
            m_fRunning = false;
        }


        protected boolean Start() {
            try {
                if (null == m_oLocationManager) {
                    m_oLocationManager = (LocationManager)Platform.m_oContext.getSystemService(Context.LOCATION_SERVICE);
                }
                if (!m_fRunning) {
                    Helpers.Log("Starting Network Provider");
                    m_fRunning = true;
                    m_oLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }
            }
            catch (Exception ex) {
                m_fRunning = false;
                Helpers.Log(ex);
            }
            return m_fRunning;
        }


        protected void Stop() {
            if (m_fRunning && (null != m_oLocationManager)) {
                Helpers.Log("Stopping Network Provider");
                try {
                    m_oLocationManager.removeUpdates(this);
                }
                catch (Exception ex) {
                    Helpers.Log(ex);
                }
                m_fRunning = false;
            }
        }


        @Override public void onLocationChanged(Location oLocation) {
            if (null != oLocation) {
                try {
                    AddLocation(CreateLocPoint(oLocation, 2));
                }
                catch (Exception ex) {
                    Helpers.Log(ex);
                }
            }
        }


        @Override public void onProviderDisabled(String strProvider) {
        }


        @Override public void onProviderEnabled(String strProvider) {
        }


        @Override public void onStatusChanged(String strProvider, int nStatus, Bundle oExtras) {
        }
    }


    protected class ProviderSimulator
        extends GTimer
    {
        /**
         * m_oLocPointLast holds the previous simulated fix; speed and heading are derived from it
         * and the current one.
         */
        private Random   m_oRandom;
        private int      m_nCount;
        private LocPoint m_oLocPointLast;


        public ProviderSimulator() {
            // The GTimer is constructed with 1000L; OnTimer produces one fix per call once the
            // warm-up count is reached.
            super(1000L);
            m_oRandom       = new Random();
            m_nCount        = 0;
            m_oLocPointLast = null;
        }


        @Override public void OnTimer() {
            // Skip the first few ticks before producing simulated fixes.
            if (++m_nCount >= 5) {
                long lCurrentTime = CorrectedTime.GetTime();

                // Latitude oscillates between the bounds; longitude drifts east from the left edge.
                double dTop    = 41.017;
                // The centre is 41.0 and the amplitude 0.017. Seconds times pi/180 advances the
                // sine by one degree per second, so the latitude completes a cycle every 360
                // seconds.
                double dBottom = 40.983;
                double dLeft   = -124.071465;
                double dLatitudeDegrees  = (dTop + dBottom) / 2.0
                        + (dTop - dBottom) / 2.0 * Math.sin(lCurrentTime / 1000.0 * 0.017453292519943295);
                // Milliseconds become hundredths of a second, and the modulo wraps the offset, so
                // longitude moves 0.0001 degrees per second east of dLeft. It stays below dLeft +
                // 49.766243 and then jumps back.
                double dLongitudeDegrees = dLeft + lCurrentTime / 10L % 49766243L / 1E06;

                double dSpeedMetersPerSecond = 0.0;
                double dHeadingDegrees       = 0.0;
                if (m_oLocPointLast != null) {
                    // 0.017453292519943295 is pi/180, converting degrees to radians.
                    double dLatRadsPrev = m_oLocPointLast.m_dLatitude * 0.017453292519943295;
                    double dLngRadsPrev = m_oLocPointLast.m_dLongitude * 0.017453292519943295;
                    double dLatRadsCur  = dLatitudeDegrees * 0.017453292519943295;
                    double dLngRadsCur  = dLongitudeDegrees * 0.017453292519943295;
                    double dDistRads    = Helpers.ComputeDistance(dLatRadsPrev, dLngRadsPrev, dLatRadsCur, dLngRadsCur);

                    // Earth radius in meters times angular distance, scaled to per-second.
                    dSpeedMetersPerSecond = 6.378137E06 * dDistRads
                            * (1000.0 / (lCurrentTime - m_oLocPointLast.m_lLocationTime));

                    // Initial bearing from the previous point to the current one.
                    dHeadingDegrees = Math.atan2(Math.sin(dLngRadsCur - dLngRadsPrev) * Math.cos(dLatRadsCur),
                            Math.cos(dLatRadsPrev) * Math.sin(dLatRadsCur)
                            - Math.sin(dLatRadsPrev) * Math.cos(dLatRadsCur) * Math.cos(dLngRadsCur - dLngRadsPrev))
                            * 57.29577951308232;
                    // atan2 gives -180..180 after the 180/pi factor; this maps it to 0..360, so
                    // -90 becomes 270.
                    if (dHeadingDegrees < 0.0) {
                        dHeadingDegrees += 360.0;
                    }
                }

                LocPoint oLocPoint = new LocPoint();
                oLocPoint.m_eLocProvider            = 2;
                oLocPoint.m_dLatitude               = dLatitudeDegrees;
                oLocPoint.m_dLongitude              = dLongitudeDegrees;
                // nextInt(20) returns 0..19, so altitude falls in 190..209 metres and accuracy in
                // 2.0 up to but not including 3.0. The first fix keeps speed and heading at 0
                // because there is no previous point.
                oLocPoint.m_fltAltitudeMeters       = m_oRandom.nextInt(20) - 10 + 200;
                oLocPoint.m_fltBearingDegrees       = (float)dHeadingDegrees;
                oLocPoint.m_fltSpeedMetersPerSecond = (float)dSpeedMetersPerSecond;
                oLocPoint.m_fltAccuracyMeters       = (float)(2.0 + m_oRandom.nextDouble());
                oLocPoint.m_lLocationTime           = lCurrentTime;

                AddLocation(oLocPoint);
                m_oLocPointLast = oLocPoint;
            }
        }
    }


    /**
     * Drives Skyhook WPS and also listens for BrirotoListener updates while waiting for a user id.
     */
    protected class ProviderSkyhook
        implements WPSPeriodicLocationCallback ,BrirotoListener
    {
        class MyTilingListener
            implements TilingListener
        {
            public WPSContinuation tilingCallback(int tileNumber, int tileTotal) {
                Helpers.Log("################ TilingListener.tilingCallback(" + tileNumber + ", " + tileTotal + ")");

                // Tiling continues only while this provider runs and the code is still 1; a switch
                // away stops it at the next tile.
                return (m_fRunning && (1 == m_eLocProvider)) ? WPSContinuation.WPS_CONTINUE : WPSContinuation.WPS_STOP;
            }
        }


        class MyRegistrationCallback
            implements RegistrationCallback
        {
            public void handleSuccess() {
                Helpers.Log("MyRegistraotinCallback.handleSuccess()");

                // Account handling is posted so config writes and sign-in happen on the main
                // thread.
                Platform.instance().PostToMainThread(new PostAccountCreationToMainThread());
            }


            public void done() {
                Helpers.Log("MyRegistrationCallback.done()");
            }


            public WPSContinuation handleError(WPSReturnCode eError) {
                Helpers.Log("MyRegistrationCallback.handleError(" + eError + ")");

                if (WPSReturnCode.WPS_OK != eError) {
                    // Any registration error leaves Skyhook for code 0, so the return below is
                    // WPS_STOP.
                    m_eLocProvider = 0;
                    Platform.instance().PostToMainThread(new PostErrorToMainThread());
                }

                return (m_fRunning && (1 == m_eLocProvider)) ? WPSContinuation.WPS_CONTINUE : WPSContinuation.WPS_STOP;
            }
        }


        /**
         * ACCOUNT is used only as the registering authentication in Start2_CreateAccount; REALM is
         * used for every authentication.
         */
        protected static final String ACCOUNT  = "Glympsereg";
        protected static final String REALM    = "Briroto";


        protected boolean              m_fRunning;
        /**
         * Records whether this object is registered as a BrirotoListener, so Stop and DoUpdate
         * remove it only once.
         */
        protected boolean              m_fBrirotoListener;
        protected WPS                  m_oWPS;
        protected WPSAuthentication    m_oWPSAuthentication;


        public ProviderSkyhook() {
            m_fRunning      = false;
            m_fBrirotoListener = false;
            m_oWPS          = null;
            m_oWPSAuthentication = null;
        }


        /**
         * Does nothing if already running. m_fRunning is set before choosing a path so that
         * callbacks see it, and an exception clears it.
         */
        protected boolean Start() {
            if (!m_fRunning) {
                try {
                    Helpers.Log("Starting Skyhook Listener");
                    if (null == m_oWPS) {
                        m_oWPS = new WPS(Platform.m_oContext);
                    }
                    m_fRunning = true;

                    // There are three paths. A saved Skyhook name signs in. Otherwise a Briroto
                    // user id registers a new Skyhook account. Otherwise the provider waits as a
                    // Briroto listener until DoUpdate sees a user id.
                    if (!Helpers.IsEmpty(Platform.instance().m_oConfig.m_strSkyhookName)) {
                        Start3_SignIn(Platform.instance().m_oConfig.m_strSkyhookName);
                    }

                    else if (!Helpers.IsEmpty(Platform.instance().m_oConfig.GetBrirotoUserId())) {
                        Start2_CreateAccount(Platform.instance().m_oConfig.GetBrirotoUserId());
                    }

                    else {
                        m_fBrirotoListener = true;
                        Platform.instance().AddBrirotoListener(this);
                    }
                }
                catch (Exception ex) {
                    m_fRunning = false;
                    Helpers.Log(ex);
                }
            }
            if (!m_fRunning) {
                // The unforced switch to code 0 stops Skyhook and starts GPS plus network. It has
                // no effect if the code is already 0.
                SetProvider(0, false);
            }
            return m_fRunning;

        }


        private void Start2_CreateAccount(String strName) {
            Helpers.Log("ProviderSkyhook.Start2_CreateAccount(" + strName + ")");

            try {
                // Kept in m_oWPSAuthentication because PostAccountCreationToMainThread later saves
                // its username and Start3_SignIn reuses it.
                m_oWPSAuthentication = new WPSAuthentication(strName, REALM);
                m_oWPS.registerUser(new WPSAuthentication(ACCOUNT, REALM), m_oWPSAuthentication, new MyRegistrationCallback());
            }
            catch (Exception ex) {
                Helpers.Log(ex);
                // Failure to register drops to GPS plus network; this is not forced, so it is a
                // no-op if already on 0.
                SetProvider(0, false);
            }
        }


        private void Start3_SignIn(String strName) {
            Helpers.Log("ProviderSkyhook.Start3_SignIn(" + strName + ")");

            try {
                // Reuses the authentication made during registration, if any; otherwise signs in
                // with the saved name.
                if (null == m_oWPSAuthentication) {
                    m_oWPSAuthentication = new WPSAuthentication(strName, REALM);
                }
                // Tiling data goes under the app's files directory. mkdirs is harmless when the
                // directory already exists.
                String strPath = Platform.m_oContext.getFilesDir() + "/skyhook";
                (new File(strPath)).mkdirs();

                m_oWPS.setTiling(strPath,
                                 460800L,
                                 2097152L,
                                 new MyTilingListener());

                // Fixes arrive through handleWPSPeriodicLocation on this object, and each return
                // value decides whether delivery continues.
                m_oWPS.getPeriodicLocation(m_oWPSAuthentication,
                                           WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP,
                                           2000,
                                           0,
                                           this);
            }
            catch (Exception ex) {
                Helpers.Log(ex);
                SetProvider(0, false);
            }
        }


        public void Stop() {
            // Cleared first so any callback still in flight returns WPS_STOP.
            m_fRunning = false;

            if (m_fBrirotoListener) {
                Platform.instance().RemoveBrirotoListener(this);
                m_fBrirotoListener = false;
            }

            if (m_oWPS != null) {
                Helpers.Log("Stopping Skyhook Provider");
                try {
                    m_oWPS.abort();
                }
                catch (Exception ex) {
                    Helpers.Log(ex);
                }
                // The WPS object is dropped so the next Start creates a new one, but
                // m_oWPSAuthentication is kept for sign-in.
                m_oWPS = null;
            }
        }


        /**
         * Acts only while running on code 1 and once a user id exists. It registers the account
         * and then unsubscribes, so later updates do nothing. updateFlags is ignored.
         */
        @Override public void DoUpdate(int updateFlags) {
            if (m_fRunning && (1 == m_eLocProvider)
                           && (!Helpers.IsEmpty(Platform.instance().m_oConfig.GetBrirotoUserId())))
            {
                Start2_CreateAccount(Platform.instance().m_oConfig.GetBrirotoUserId());
                Platform.instance().RemoveBrirotoListener(this);
                m_fBrirotoListener = false;
            }
        }


        public WPSContinuation handleWPSPeriodicLocation(WPSLocation oLocation) {
            if (oLocation != null) {
                try {
                    AddLocation(CreateLocPoint(oLocation));
                }
                catch (Exception ex) {
                    Helpers.Log(ex);
                }
            }
            // Delivery continues only while this provider runs and the code is still 1.
            return (m_fRunning && (1 == m_eLocProvider)) ? WPSContinuation.WPS_CONTINUE : WPSContinuation.WPS_STOP;
        }


        public void done() {
            Helpers.Log("WPSPeriodicLocationCallback.done");
        }


        public WPSContinuation handleError(WPSReturnCode eError) {
            // WPS_ERROR_NO_WIFI_IN_RANGE is not logged. Only WPS_ERROR_UNAUTHORIZED under code 1
            // abandons Skyhook; other errors let delivery continue.
            if (WPSReturnCode.WPS_ERROR_NO_WIFI_IN_RANGE != eError) {
                Helpers.Log("WPSPeriodicLocationCallback.handleError(" + eError + ")");
            }

            if ((1 == m_eLocProvider) &&
                (WPSReturnCode.WPS_ERROR_UNAUTHORIZED == eError))
            {
                m_eLocProvider = 0;
                Platform.instance().PostToMainThread(new PostErrorToMainThread());
            }
            return (m_fRunning && (1 == m_eLocProvider)) ? WPSContinuation.WPS_CONTINUE : WPSContinuation.WPS_STOP;
        }


        protected class PostAccountCreationToMainThread
            extends GRunnable
        {
            public void Run() {
                // Saving the username makes later Starts take the sign-in path instead of
                // registering again.
                Platform.instance().m_oConfig.m_strSkyhookName = m_oWPSAuthentication.getUsername();
                Platform.instance().m_oConfig.Save();

                // Signs in only if this provider is still running under code 1 when the posted
                // task runs.
                if (m_fRunning && (1 == m_eLocProvider)) {
                    Start3_SignIn(Platform.instance().m_oConfig.m_strSkyhookName);
                }
            }
        };


        protected class PostErrorToMainThread
            extends GRunnable
        {
            public void Run() {
                // Forced because the error callback has already set m_eLocProvider to 0; an
                // unforced call would match and skip stopping Skyhook and starting GPS plus
                // network.
                SetProvider(0, true);
            }
        };
    }


}
