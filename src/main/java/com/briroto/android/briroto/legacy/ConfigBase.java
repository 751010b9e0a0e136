/*
 * Holds the app's settings and reads them from config.txt in the app's private file storage. Load
 * opens the file through GFile, takes each parsed line's name/value pairs, skips those with an
 * empty name or a null value, and hands the rest to LoadLine, which matches names
 * case-insensitively and parses each value into its field. Debug, advanced, logging and the
 * default duration live in static fields, so loading any instance changes them for every instance.
 * Fields that LoadLine never names keep their initial values.
 */
package com.briroto.android.briroto.legacy;

import android.content.Context;

import com.briroto.android.briroto.Localization;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	Config
//
////////////////////////////////////////////////////////////////////////////////////////////////////

public class ConfigBase {
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //	Statics
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static final int RATE_INITIAL             = 300;
    public static final int RATE_LATER               = 400;
    public static final int RATE_DAILOG              = 0x7FFFFFFE;
    public static final int RATE_NEVER               = 0x7FFFFFFF;
    public static final int RATE_SETTINGS            = 0x7FFFFFFD;
    public static final int RATE_VALID               = 0x7FFFFFFC;

    /**
     * LoadLine resets a stored map mode outside 0 to 1 to EMapMode_Roads.
     */
    public static final int EMapMode_Roads              = 0;
    public static final int EMapMode_Satellite          = 1;

    /**
     * LoadLine resets a stored unit value outside 0 to 2 to EUnits_Default.
     */
    public static final int EUnits_Default              = 0;
    public static final int EUnits_Imperial             = 1;
    public static final int EUnits_Metric               = 2;

    /**
     * LoadLine resets a stored value outside 0 to 2 to Prompt, not Never, matching the field's
     * initial value.
     */
    public static final int EExpireOnArrival_Never      = 0;
    public static final int EExpireOnArrival_Prompt     = 1;
    public static final int EExpireOnArrival_Auto       = 2;

    // Live server
    public static final String LIVE_SERVER_DOMAIN = "services.briroto.com";

    private static final String TEST_SERVER_DOMAIN  = "services.dev.briroto.com";

    /**
     * Starts at 15 * 60 * 1000 = 900,000 ms, fifteen minutes, and is overwritten class-wide by a
     * DefaultDuration line; DEFAULT_DURATION keeps the fixed initial figure.
     */
    public static int	   ms_nDefaultDurationMs = 15 * 60 * 1000;

    /**
     * Set by the Debug, Advanced and Logging lines, where any value above 0 means true.
     */
    public static boolean  ms_fDebug				= false;
    public static boolean  ms_fAdvanced			= false;
    public static boolean  ms_fLogging			= false;

    private static final String FILE_NAME			= "config.txt";

    public static final int DEFAULT_DURATION = 15 * 60 * 1000;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //	Vars
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public int	   m_nFileBuild          = 0;
    public int	   m_nRunsTotal          = 0;
    public int	   m_nOriginalBuild      = 0;
    public String m_strOriginalBuildName= null;
    public int	   m_nAcceptedEulaVersion= 0;
    public int	   m_nRate               = RATE_INITIAL;
    public long   m_lLastScannedSmsTime = 0;
    public long   m_lLastScannedEmailTime = 0;
    public long   m_lExpireTime			= 0;
    /**
     * Stored key names differ from the field names: UserID fills this field, and either Token or
     * Password fills the next one, with the later line winning.
     */
    public String m_strBrirotoUserId	= null;
    public String m_strBrirotoPassword	= null;
    public String m_strNickName	= null;

    public boolean m_fShareMyLocation     = true;	// Settings
    public boolean m_fShareSpeed          = true;

    /**
     * Computed from the system locale each time an instance is built; LoadLine never sets it.
     */
    public boolean m_fDefaultMetric       = GetDefaultMetric();
    public int	   m_eUnits			      = EUnits_Default;
    public int	   m_eExpireOnArrival     = EExpireOnArrival_Prompt;

    public int	   m_eMapMode             = EMapMode_Roads;
    public boolean m_fShowTraffic		 = false;

    public boolean m_fTestConfigPersist   = false; // Saved to disk
    public boolean m_fTestConfigThisRun   = false; // Testing this run
    /**
     * Test connection settings, read from the TestDomain, TestHTTP, TestHTTPS, TestSSL, TestUserID
     * and TestToken keys; the ports start at 80 and 443.
     */
    public String m_strTestDomain        = TEST_SERVER_DOMAIN;
    public int	   m_nTestHTTP		      = 80;
    public int	   m_nTestHTTPS		      = 443;
    public boolean m_fTestSSL			 = false;
    public String m_strTestUserId        = null;
    public String m_strTestPassword      = null;

    // Not persisted
    public boolean m_fDisableSSL		 = false;


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //	Constructor
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public ConfigBase() {

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //	Settings Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean GetDefaultMetric() {
        // Metric unless the country is unknown, the U.S., Myanmar or Liberia.
        Locale locale = Localization.getSystemLocale();
        String country = (locale == null) ? null : locale.getCountry();
        // A null locale or a blank country counts as non-metric, and the comparison ignores case:
        // country "de" gives true, while "US" or "" gives false.
        return (!Helpers.isEmpty(country) &&
                !country.equalsIgnoreCase("US") &&
                !country.equalsIgnoreCase("MM") &&
                !country.equalsIgnoreCase("LR"));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //	Loading
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean Load(Context context) {
        // True once the file opens, even if it yields no usable lines; a missing or unreadable
        // file gives false and leaves every field as it was.
        boolean fRet = false;

        // Create an instance of the string data.
        GFile oFile = new GFile();

        if (oFile.OpenForInput(FILE_NAME, context)) {
            fRet = true;

            // Loop through the lines of the config settings.
            while (true) {
                // Read in each line.
                GVector.NameValueNodes oLine = oFile.ReadLine();

                // Are we done?
                if (null == oLine) {
                    break;
                }

                // Get the enumerator of the lines.
                Enumeration enumEntries = oLine.elements();

                // Loop through the entries.
                while (enumEntries.hasMoreElements()) {
                    // Get the next node.
                    NameValueNode oNVNode = (NameValueNode)enumEntries.nextElement();

                    // Valid?
                    if (Helpers.isEmpty(oNVNode.m_strName) || (null == oNVNode.m_strValue)) {
                        // Drops bare values, which carry a null name, and items with no value.
                        continue;
                    }

                    // Load the line.
                    LoadLine(oNVNode.m_strName, oNVNode.m_strValue);
                }
            }
        }

        // Runs whether or not the file opened, and drops the parsed buffer.
        oFile.Close();

        return fRet;
    }

    /**
     * Returns true when the name matches one of the keys below and false otherwise, a result Load
     * ignores. strName must be non-null, and numeric values go through Integer.parseInt or
     * Long.parseLong, so they must be plain decimal numbers. When a key repeats in the file, the
     * last line wins.
     */
    public boolean LoadLine(String strName, String strValue) {
        // Build
        if (strName.equalsIgnoreCase("Build")) {
            m_nFileBuild = Integer.parseInt(strValue);
        }
        // Runs Total
        else if (strName.equalsIgnoreCase("RunsTotal")) {
            m_nRunsTotal = Integer.parseInt(strValue);
        }
        // Original Build
        else if (strName.equalsIgnoreCase("OriginalBuild")) {
            m_nOriginalBuild = Integer.parseInt(strValue);
        }
        // Original Build Name
        else if (strName.equalsIgnoreCase("OriginalBuildName")) {
            m_strOriginalBuildName = strValue;
        }
        // EULA
        else if (strName.equalsIgnoreCase("AcceptedEula")) {
            m_nAcceptedEulaVersion = Integer.parseInt(strValue);
        }
        // Rate
        else if (strName.equalsIgnoreCase("Rate")) {
            m_nRate = Integer.parseInt(strValue);
        }
        // Default Duration
        else if (strName.equalsIgnoreCase("DefaultDuration")) {
            // Writes the static field, so the value is shared by every instance.
            ms_nDefaultDurationMs = Integer.parseInt(strValue);
        }
        // Last Scanned Sms Time
        else if (strName.equalsIgnoreCase("LastScannedSmsTime")) {
            m_lLastScannedSmsTime = Long.parseLong(strValue);
        }
        // Last Scanned Email Time
        else if (strName.equalsIgnoreCase("LastScannedEmailTime")) {
            m_lLastScannedEmailTime = Long.parseLong(strValue);
        }
        // Expire Time
        else if (strName.equalsIgnoreCase("ExpireTime")) {
            m_lExpireTime = Long.parseLong(strValue);
        }
        // User ID
        else if (strName.equalsIgnoreCase("UserID")) {
            m_strBrirotoUserId = strValue;
        }
        // Units
        else if (strName.equalsIgnoreCase("Units")) {
            m_eUnits = Integer.parseInt(strValue);

            // A stored Units of 5, for example, becomes EUnits_Default (0), while 1 and 2 are
            // kept.
            if ((m_eUnits < EUnits_Default) || (m_eUnits > EUnits_Metric)) {
                m_eUnits = EUnits_Default;
            }
        }
        // Expire On Arrival
        else if (strName.equalsIgnoreCase("ExpireOnArrival")) {
            m_eExpireOnArrival = Integer.parseInt(strValue);

            if ((m_eExpireOnArrival < EExpireOnArrival_Never) || (m_eExpireOnArrival > EExpireOnArrival_Auto)) {
                m_eExpireOnArrival = EExpireOnArrival_Prompt;
            }
        }
        // Map Mode
        else if (strName.equalsIgnoreCase("MapMode")) {
            m_eMapMode = Integer.parseInt(strValue);

            if ((m_eMapMode < EMapMode_Roads) || (m_eMapMode > EMapMode_Satellite)) {
                m_eMapMode = EMapMode_Roads;
            }
        }
        // Show Traffic
        else if (strName.equalsIgnoreCase("ShowTraffic")) {
            // Any positive number means true, so 2 turns it on and 0 or -1 turns it off.
            m_fShowTraffic = (Integer.parseInt(strValue) > 0);
        }
        // Share My Location
        else if (strName.equalsIgnoreCase("ShareMyLocation")) {
            m_fShareMyLocation = (Integer.parseInt(strValue) > 0);
        }
        // Share My Speed
        else if (strName.equalsIgnoreCase("ShareSpeed")) {
            m_fShareSpeed = (Integer.parseInt(strValue) > 0);
        }
        // NickName
        else if (strName.equalsIgnoreCase("NickName")) {
            m_strNickName = strValue;
        }
        // Briroto Password
        else if (strName.equalsIgnoreCase("Token") || strName.equalsIgnoreCase("Password")) {
            m_strBrirotoPassword = strValue;
        }
        // Debug
        else if (strName.equalsIgnoreCase("Debug")) {
            ms_fDebug = (Integer.parseInt(strValue) > 0);
        }
        // Advanced
        else if (strName.equalsIgnoreCase("Advanced")) {
            ms_fAdvanced = (Integer.parseInt(strValue) > 0);
        }
        // Logging
        else if (strName.equalsIgnoreCase("Logging")) {
            ms_fLogging = (Integer.parseInt(strValue) > 0);
        }
        // Test Config
        else if (strName.equalsIgnoreCase("TestConfig")) {
            // Sets only the persisted flag; m_fTestConfigThisRun is not touched by loading.
            m_fTestConfigPersist = (Integer.parseInt(strValue) > 0);
        }
        // Test Domain
        else if (strName.equalsIgnoreCase("TestDomain")) {
            m_strTestDomain = strValue;
        }
        // Test Http
        else if (strName.equalsIgnoreCase("TestHTTP")) {
            m_nTestHTTP = Integer.parseInt(strValue);
        }
        // Test HTTPs
        else if (strName.equalsIgnoreCase("TestHTTPS")) {
            m_nTestHTTPS = Integer.parseInt(strValue);
        }
        // Test Use SSL
        else if (strName.equalsIgnoreCase("TestSSL")) {
            m_fTestSSL = (Integer.parseInt(strValue) > 0);
        }
        // Test User ID
        else if (strName.equalsIgnoreCase("TestUserID")) {
            m_strTestUserId = strValue;
        }
        // Test Password
        else if (strName.equalsIgnoreCase("TestToken")) {
            m_strTestPassword = strValue;
        }
        // Else
        else {
            // Unknown names leave every field unchanged.
            return false;
        }

        return true;
    }
}
