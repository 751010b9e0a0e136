/*
 * Installs a process-wide uncaught exception handler that turns a crash into a plain-text report,
 * uploads it over HTTPS, and then passes the crash on to the default handler that was set before
 * it. Create installs the handler once. ActivityCreated, when called with a Context, caches the
 * device ID and telephony details in static fields that SendReport reads later. SendReport gathers
 * the locale, the stack trace, build properties, the user, the last location and active ticket IDs
 * from Platform, formats them into a named report and posts it; it can also be called directly.
 * Failures are caught at each stage and logged or ignored, so reporting does not throw Exceptions
 * back into the crashing thread.
 */
package com.briroto.android.glympseservice;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.briroto.platform.Platform;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Ticket;
import com.briroto.platform.common.User;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

/**
 * UncaughtExceptionHandler class
 *
 */
public class ErrorReporter
    implements java.lang.Thread.UncaughtExceptionHandler
{
//=============================================================================
//  Functions
//=============================================================================

    /**
     * Create
     */
    public static void Create
        (
        Context oContext
        )
    {
        // The static flag makes repeat calls do nothing, so the handler is installed at most once
        // and is not wrapped around an earlier instance of itself.
        if (!ms_fSet)
        {
            ms_fSet = true;
            // The constructor runs before the install, so it captures the handler that was the
            // default until now as the one to chain to.
            Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter());
        }
    }

    /**
     * ActivityCreated
     */
    public static void ActivityCreated
        (
        Context oContext
        )
    {
        // Each lookup has its own try block, so a failure in one leaves only that field untouched
        // while the rest are still gathered.
        try
        {
            // ANDROID_ID is kept for the Device ID line of every later report; if the lookup fails
            // it keeps its previous value, null at first.
            ms_strDeviceId = Settings.Secure.getString(oContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        catch (Exception oExp)
        {
        }

        // -1 matches none of the PHONE_TYPE constants, so it stands for unknown unless
        // getPhoneType succeeds.
        TelephonyManager oTelephonyManager = null;
                    // Unknown until the telephony manager reports it
        int nPhoneType = -1;
        
        try
        {
            oTelephonyManager = (TelephonyManager)oContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception oExp1)
        {
            // nPhoneType is still -1 here, so the chain yields null and the report shows no phone
            // type; the SIM and network fields keep whatever an earlier call cached, because the
            // method returns before touching them.
            ms_strPhoneType = (nPhoneType == TelephonyManager.PHONE_TYPE_NONE) ? "None" :
                              (TelephonyManager.PHONE_TYPE_GSM == nPhoneType)  ? "GSM" :
                              (TelephonyManager.PHONE_TYPE_CDMA == nPhoneType) ? "CDMA" : null;
            return;
        }
        
        try
        {
            // If the service lookup returned null, this call and each one after it throws and is
            // caught, leaving the matching fields unchanged.
            nPhoneType = oTelephonyManager.getPhoneType();
        }
        catch (Exception oExp)
        {
        }
        try
        {
            ms_strSimCountryIso = oTelephonyManager.getSimCountryIso();
        }
        catch (Exception oExp)
        {
        }
        try
        {
            ms_strSimOperator = oTelephonyManager.getSimOperator();
        }
        catch (Exception oExp)
        {
        }
        try
        {
            ms_strSimOperatorName = oTelephonyManager.getSimOperatorName();
        }
        catch (Exception oExp)
        {
        }
        try
        {
            ms_strNetworkCountryIso = oTelephonyManager.getNetworkCountryIso();
        }
        catch (Exception oExp)
        {
        }
        try
        {
            ms_strNetworkOperator = oTelephonyManager.getNetworkOperator();
        }
        catch (Exception oExp)
        {
        }
        try
        {
            ms_strNetworkOperatorName = oTelephonyManager.getNetworkOperatorName();
        }
        catch (Exception oExp)
        {
        }
        
        // Maps the numeric type to a label, e.g. PHONE_TYPE_GSM gives "GSM"; any other value,
        // including the -1 left by a failed getPhoneType, gives null.
        ms_strPhoneType = (nPhoneType == TelephonyManager.PHONE_TYPE_NONE) ? "None" :
                          (TelephonyManager.PHONE_TYPE_GSM == nPhoneType)  ? "GSM" :
                          (TelephonyManager.PHONE_TYPE_CDMA == nPhoneType) ? "CDMA" : null;
    }

    /**
     * uncaughtException
     */
    public void uncaughtException
        (
        Thread     oThread,
        Throwable  oThrowable
        )
    {
        try
        {
            // Re-entry guard: a call that arrives while this instance is still handling a crash
            // returns at once, without reporting or chaining.
            if (m_fInHandler)
            {
                return;
            }
            m_fInHandler = true;

            // The report, including its network upload with 30-second timeouts, runs synchronously
            // on the crashing thread before the previous handler receives the exception.
            SendReport(oThrowable);

                    // Call original handler
            if (m_oUncaughtExceptionHandlerPrev != null)
            {
                // Passing on the same thread and throwable keeps the earlier handler's own
                // behavior intact once the report is sent.
                m_oUncaughtExceptionHandlerPrev.uncaughtException(oThread, oThrowable);
            }
        }
        catch (Exception oExp)
        {
        }
        finally
        {
            try
            {
                // Clearing the flag in finally lets a later crash be reported again, even if
                // SendReport or the chained handler threw.
                m_fInHandler = false;
            }
            catch (Exception oExp)
            {
            }
        }
    }

    /**
     * SendReport
     */
    public static void SendReport
        (
        Throwable oThrowable
        )
    {
        // A null throwable is accepted: logging and the stack trace are skipped, and the report
        // carries only device and session data.
        try
        {
                    // Get the error data
            if (null != oThrowable)
            {
                // The error is logged locally before any upload, so it reaches the log even if the
                // post fails.
                Helpers.Log(oThrowable);
            }
            Locale oLocale = Locale.getDefault();
            // Builds a language-country code such as "en-US"; each half that Helpers.IsEmpty
            // rejects becomes "??", so a locale without a country gives "en-??".
            String strLocaleCode = ((Helpers.IsEmpty(oLocale == null ? null : oLocale.getLanguage())) ? "??" : oLocale.getLanguage()) +
                                   "-"                                                                                                +
                                   ((Helpers.IsEmpty(oLocale == null ? null : oLocale.getCountry() )) ? "??" : oLocale.getCountry());
            // The trace is printed into an in-memory writer and appended at the end of the report
            // body.
            Writer oStringWriter = new StringWriter();
            PrintWriter oPrintWriter = new PrintWriter(oStringWriter);
            if (null != oThrowable)
            {
                oThrowable.printStackTrace(oPrintWriter);
            }
            // One calendar snapshot feeds both the report name, which starts with the date and a
            // time down to milliseconds, and the Timestamp line, so the two agree; the random %8X
            // suffix at the end of the name is space-padded when short and makes two reports from
            // the same millisecond unlikely to share a name.
            GregorianCalendar oCalendar = new GregorianCalendar();
            String strUser = null;
            String strActiveSent = "";
            String strActiveReceived = "";
            // -2 stays in the report when there is no location manager; latitude and longitude
            // stay 0.0 when there is no last point with a location.
            int eLocProvider = -2;
            double dLatitude = 0.0;
            double dLongitude = 0.0;
            // Platform state is read inside its own try, so a failure here keeps what was gathered
            // so far and the report is still built and sent.
            try
            {
                if (null != Platform.instance())
                {
                    if (null != Platform.instance().m_oConfig)
                    {
                        strUser = Platform.instance().m_oConfig.m_strBrirotoUserId;
                    }
                    if (null != Platform.instance().m_oLocManager)
                    {
                        eLocProvider = Platform.instance().m_oLocManager.m_eLocProvider;
                        if ((null != Platform.instance().m_oLocManager.m_oLastLocPoint) && Platform.instance().m_oLocManager.m_oLastLocPoint.HasLocation())
                        {
                            dLatitude  = Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLatitude;
                            dLongitude = Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLongitude;
                        }
                    }
                    // A ticket counts as active when its expiry is later than the corrected
                    // current time; active IDs are joined with ", " in base-32 form, so two live
                    // tickets give two codes separated by a comma and none gives an empty string.
                    long lTime = CorrectedTime.GetTime();
                    if ((null != Platform.instance().m_oSentTickets) && (null != Platform.instance().m_oSentTickets.m_listTickets))
                    {
                        for (Ticket oTicket : Platform.instance().m_oSentTickets.m_listTickets)
                        {
                            if (oTicket.m_lExpireTime > lTime)
                            {
                                strActiveSent = strActiveSent +
                                                ((strActiveSent.length() > 0) ? ", " : "") +
                                                Helpers.LongToBase32(oTicket.m_lTicketId);
                            }
                        }
                    }
                    // Received tickets are gathered across every user in the list, with the same
                    // expiry test and formatting as sent ones.
                    if ((null != Platform.instance().m_oUserList) && (null != Platform.instance().m_oUserList.m_listUsers))
                    {
                        for (User oUser : Platform.instance().m_oUserList.m_listUsers)
                        {
                            if (null != oUser.m_listTickets)
                            {
                                for (Ticket oTicket : oUser.m_listTickets)
                                {
                                    if (oTicket.m_lExpireTime > lTime)
                                    {
                                        strActiveReceived = strActiveReceived +
                                                            ((strActiveReceived.length() > 0) ? ", " : "") +
                                                            Helpers.LongToBase32(oTicket.m_lTicketId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception oExp)
            {
            }
            
                    // Build a name for the file
            String strName = String.format("%tF_%tH-%tM-%tS.%tL_", oCalendar, oCalendar, oCalendar, oCalendar, oCalendar) +
                             "Android" +
                             "_" +
                             "1.23" +
                             "_" +
                             104 +
                             "_R" +
                             "_" +
                             strLocaleCode +
                             "_" +
                             Helpers.SafeStr(Build.BRAND) +
                             "_" +
                             Helpers.SafeStr(Build.MODEL) +
                             "_" +
                             Helpers.SafeStr(Build.VERSION.RELEASE) +
                             "_" +
                             Helpers.SafeStr(Build.VERSION.SDK) +
                             "_" +
                             Helpers.SafeStr(Build.VERSION.INCREMENTAL) +
                             "_" +
                             String.format("%8X", new Random().nextInt());

                    // Build a string with the error data
            String strReport = "Report Name:       " + strName +
                               "\n" +
                               "\nBuild Type:        " + "Android" +
                               "\nBeacon Version:    " + "1.23" +
                               "\nBeacon Build:      " + 104 +
                               "\nBeacon Debug:      " + false +
                               "\nBeacon User:       " + Helpers.SafeStr(strUser) +
                               "\n" +
                               "\nBeacon User ID:    " + Helpers.SafeStr(strUser) +
                               "\nLocation Provider: " + eLocProvider +
                               "\nLocation:          " + Helpers.DoubleToStr(dLatitude, 5) + ", " + Helpers.DoubleToStr(dLongitude, 5) +
                               "\nActive Sent:       " + Helpers.SafeStr(strActiveSent) +
                               "\nActive Recieved:   " + Helpers.SafeStr(strActiveReceived) +
                               "\n" +
                               "\nTimestamp:         " + String.format("%tF %tH:%tM:%tS.%tL", oCalendar, oCalendar, oCalendar, oCalendar, oCalendar) +
                               "\nDevice ID:         " + Helpers.SafeStr(ms_strDeviceId) +
                               "\nLocale Name:       " + Helpers.SafeStr(oLocale == null ? null : oLocale.getDisplayName()) +
                               "\nLocale Code:       " + strLocaleCode +
                               "\nRelease Ver:       " + Helpers.SafeStr(Build.VERSION.RELEASE) +
                               "\nSDK Ver:           " + Helpers.SafeStr(Build.VERSION.SDK) +
                               "\nIncremental Ver:   " + Helpers.SafeStr(Build.VERSION.INCREMENTAL) +
                               "\nBuild Brand:       " + Helpers.SafeStr(Build.BRAND) +
                               "\nBuild Model:       " + Helpers.SafeStr(Build.MODEL) +
                               "\nBuild Board:       " + Helpers.SafeStr(Build.BOARD) +
                               "\nBuild Device:      " + Helpers.SafeStr(Build.DEVICE) +
                               "\nBuild Display:     " + Helpers.SafeStr(Build.DISPLAY) +
                               "\nBuild Fingerprint: " + Helpers.SafeStr(Build.FINGERPRINT) +
                               "\nBuild Host:        " + Helpers.SafeStr(Build.HOST) +
                               "\nBuild ID:          " + Helpers.SafeStr(Build.ID) +
                               "\nBuild Product:     " + Helpers.SafeStr(Build.PRODUCT) +
                               "\nBuild Tags:        " + Helpers.SafeStr(Build.TAGS) +
                               "\nBuild Time:        " + Build.TIME +
                               "\nBuild Type:        " + Helpers.SafeStr(Build.TYPE) +
                               "\nBuild User:        " + Helpers.SafeStr(Build.USER) +
                               "\n" +
                               "\nPhone Type:        " + Helpers.SafeStr(ms_strPhoneType) +
                               "\nSim Country:       " + Helpers.SafeStr(ms_strSimCountryIso) +
                               "\nSim Operator:      " + Helpers.SafeStr(ms_strSimOperator) +
                               "\nSim Operator Name: " + Helpers.SafeStr(ms_strSimOperatorName) +
                               "\nNet Country:       " + Helpers.SafeStr(ms_strNetworkCountryIso) +
                               "\nNet Operator:      " + Helpers.SafeStr(ms_strNetworkOperator) +
                               "\nNet Operator Name: " + Helpers.SafeStr(ms_strNetworkOperatorName) +
                               "\n" +
                               "\n" +
                               oStringWriter.toString();
            // The writers are closed only after toString has copied the trace into the report; the
            // version and build literals above appear in both the name and the body, so they must
            // be changed together.
            oPrintWriter.close();
            oStringWriter.close();

                    // Send the error report file
            HttpURLConnection oHttpURLConnection = (HttpURLConnection)new URL("https://upload.beacon.example/?type=Android_Error&name=" +
                                                                              URLEncoder.encode(strName, "UTF-8") +
                                                                              ".txt"
                                                   )
                                                   .openConnection();
            // 30000 ms is 30 seconds and applies to the connect step and to each read.
            oHttpURLConnection.setConnectTimeout(30000);
            oHttpURLConnection.setReadTimeout(30000);
            oHttpURLConnection.setAllowUserInteraction(false);
            // Enabling output makes HttpURLConnection send the body as a POST.
            oHttpURLConnection.setDoOutput(true);
            oHttpURLConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // getBytes uses the default charset, which on Android is UTF-8 and so matches the
            // declared content type.
            byte[] abPost = strReport.getBytes();
            try
            {
                // The stream is closed in finally even when the write fails; reading the response
                // code afterwards completes the request and gives the status that is logged.
                OutputStream oOutputStream = oHttpURLConnection.getOutputStream();
                try
                {
                    oOutputStream.write(abPost, 0, abPost.length);
                    oOutputStream.flush();
                }
                finally
                {
                    oOutputStream.close();
                }
                int nCode = oHttpURLConnection.getResponseCode();
                Helpers.Log("SendReport - bytes: " + abPost.length + ", result: " + nCode);
            }
            finally
            {
                // Disconnect runs whether or not the post succeeded, releasing the connection.
                oHttpURLConnection.disconnect();
            }
        }
        catch (Exception oExp)
        {
            // Any failure, such as a network error, is only logged, so uncaughtException still
            // goes on to the previous handler.
            Helpers.Log(oExp);
        }
    }
    
    // Constructor
    private ErrorReporter()
    {
        // Captured once per instance; because Create builds only one instance, this is the handler
        // that was the default before Create.
        m_oUncaughtExceptionHandlerPrev = Thread.getDefaultUncaughtExceptionHandler();
    }

//=============================================================================
//  Variables
//=============================================================================

                    // Was the handler installed
    private static boolean                   ms_fSet                        = false;
                    // String for the device id
    private static String                    ms_strDeviceId                 = null;
                    // Strings for phone data
    private static String                    ms_strPhoneType                = null;
    /**
     * Telephony details cached by ActivityCreated and printed by SendReport; each stays null until
     * a lookup for it succeeds.
     */
    private static String                    ms_strSimCountryIso            = null;
    private static String                    ms_strSimOperator              = null;
    private static String                    ms_strSimOperatorName          = null;
    private static String                    ms_strNetworkCountryIso        = null;
    private static String                    ms_strNetworkOperator          = null;
    private static String                    ms_strNetworkOperatorName      = null;

                    // Previous uncaught exception handler
    private Thread.UncaughtExceptionHandler  m_oUncaughtExceptionHandlerPrev = null;
                    // Is it handling an exception
    private boolean                          m_fInHandler                   = false;
}
