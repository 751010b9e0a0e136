/*
 * Holds the app's saved settings as public fields, and reads and writes them as a line-based
 * name:value file through GFile. Load sends every pair it reads through LoadLine, copies the saved
 * test flag into the per-run flag, and re-saves when the stored build is older than 104 or no
 * original build was recorded. Setters such as AcceptedEula, SetBrirotoCredentials and
 * SetTwitterToken change fields and then call Save, which rewrites the whole file. While the
 * per-run test flag is set, the credential accessors and GetBaseUrl use the test user, password,
 * domain and ports instead of the live ones.
 */
package com.briroto.platform.common;

import com.briroto.platform.GFile;
import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

public class ConfigBase {
  // File name to use
  private static final String FILE_NAME = "config";

  // Server configuration info
  private static final String LIVE_SERVER_DOMAIN = "services.briroto.com";
  /**
   * Besides being the default test domain, this value is the marker Save compares against:
   * TestDomain is written only when the field differs from it.
   */
  private static final String TEST_SERVER_DOMAIN = "services.dev.briroto.com";

  // EULA version
  private static final int EULA_VERSION = 2;

  // Source version of file
  public int m_nFileBuild = 0;
  
  // Build version of app that ran first
  public int m_nOriginalBuild = 0;
  
  // Build name of app that ran first
  public String m_strOriginalBuildName = null;
  
  // Accepted EULA version number
  public int m_nAcceptedEulaVersion = 0;
  
  // Time of last SMS scan
  public long m_lLastScannedSmsTime = 0;

  // Time of last email scan
  public long m_lLastScannedEmailTime = 0;
  
  // Last expiration time
  public long m_lExpireTime = 0;

  // User ID and password
  public String m_strBrirotoUserId = null;
  public String m_strBrirotoPassword = null;
  
  // Twitter settings
  public String m_strTwitterName = null;
  public String m_strTwitterToken = null;
  public String m_strTwitterTokenSecret = null;
  
  // Facebook settings
  public String m_strFacebookName = null;
  
  // Default share with friends scope
  static public final int EFacebookScope_WallSetting = 0;
  /**
   * LoadLine keeps only codes 0 through 7; any other number read from the file falls back to
   * EFacebookScope_Friends (2).
   */
  static public final int EFacebookScope_Self = 1;  // Only me
  static public final int EFacebookScope_Friends = 2;  // Public - Friends
  static public final int EFacebookScope_Friends_FriendsOfFriends = 3;
  static public final int EFacebookScope_Networks = 4;
  static public final int EFacebookScope_Friends_Networks = 5;
  static public final int EFacebookScope_Friends_FriendsOfFriends_Networks = 6;
  static public final int EFacebookScope_Everyone = 7;  // Public - Everyone
  public int m_eFacebookScope = EFacebookScope_Friends;

  // Users nick name
  public String m_strNickName = null;

  // Share location setting
  public boolean m_fShareMyLocation = true;
  
  // Share speed setting
  public boolean m_fShareSpeed = true;

  // Debug logging flag
  public boolean m_fDebug = false;

  // Default is based on locale
  public boolean m_fDefaultMetric = Platform.GetDefaultMetric();

  // Metric/Imperial
  static public final int EUnits_Default = 0;
  static public final int EUnits_Imperial = 1;
  static public final int EUnits_Metric = 2;
  /**
   * Default (0) defers to m_fDefaultMetric, which the platform sets at construction; Imperial and
   * Metric override it in IsMetric. LoadLine turns out-of-range values from the file into Default.
   */
  public int m_eUnits = EUnits_Default;

  // Expire on arrival
  static public final int EExpireOnArrival_Never = 0;
  static public final int EExpireOnArrival_Prompt = 1;
  static public final int EExpireOnArrival_Auto = 2;
  /**
   * LoadLine resets any stored value outside 0..2 to Prompt.
   */
  public int m_eExpireOnArrival = EExpireOnArrival_Prompt;

  // Alternate server options
  public boolean m_fTestConfigPersist = false;
  /**
   * Only m_fTestConfigPersist is saved and loaded, while every credential and URL decision reads
   * m_fTestConfigThisRun. Load copies one into the other, so a change to the saved flag takes
   * effect at the next Load.
   */
  public boolean m_fTestConfigThisRun = false;
  public String m_strTestDomain = TEST_SERVER_DOMAIN;
  /**
   * Ports 80 and 443 count as defaults: GetBaseUrl leaves them out of the URL and Save leaves them
   * out of the file.
   */
  public int m_nTestHTTP = 80;
  public int m_nTestHTTPS = 443;
  public boolean m_fTestSSL = false;
  public String m_strTestUserId = null;
  public String m_strTestPassword = null;

  /**
   * The comparison is exact equality, so an older or a newer stored version counts as not accepted
   * until AcceptedEula stores EULA_VERSION.
   */
  public boolean HasAcceptedEula() {
    return (EULA_VERSION == m_nAcceptedEulaVersion);
  }

  public void AcceptedEula() {
    m_nAcceptedEulaVersion = EULA_VERSION;
    Save();
  }

  public boolean IsMetric() {
    // Example: m_eUnits 0 with m_fDefaultMetric true gives true, while m_eUnits 1 gives false
    // whatever the locale says.
    return (EUnits_Metric == m_eUnits ||
            (EUnits_Imperial != m_eUnits && m_fDefaultMetric));
  }

  public boolean HasTwitterCredentials() {
    // Both token and secret must be non-empty; a name alone does not count.
    return (!Helpers.IsEmpty(m_strTwitterToken) &&
            !Helpers.IsEmpty(m_strTwitterTokenSecret));
  }

  public void ClearTwitterCredentials() {
    // Going through the setter also saves; since Save skips empty values, the Twitter lines drop
    // out of the file.
    SetTwitterToken(null, null, null);
  }

  public String GetBrirotoUserId() {
    // Reads the per-run flag, so before Load has run this returns the live user ID.
    return (m_fTestConfigThisRun ? m_strTestUserId : m_strBrirotoUserId);
  }
  
  public String GetBrirotoPassword() {
    return (m_fTestConfigThisRun ? m_strTestPassword : m_strBrirotoPassword);
  }

  public void SetBrirotoCredentials(String strUserId, String strPassword) {
    // Stores into whichever credential set is active this run and leaves the other set untouched.
    if (m_fTestConfigThisRun) {
      m_strTestUserId = strUserId;
      m_strTestPassword = strPassword;     
    } else {
      m_strBrirotoUserId = strUserId;
      m_strBrirotoPassword = strPassword;
    }
    Save();
  }

  public void SetTwitterToken(String strName, String strToken, String strTokenSecret) {
    m_strTwitterName = strName;
    m_strTwitterToken = strToken;
    m_strTwitterTokenSecret = strTokenSecret;
    Save();
  }

  public String GetBaseUrl(boolean fHttps) {
    // With test mode on and TestSSL off, even a request for https is downgraded to http.
    if (m_fTestConfigThisRun && !m_fTestSSL) {
      fHttps = false;
    }
    String strPort = "";
    if (m_fTestConfigThisRun && !fHttps && 80 != m_nTestHTTP) {
      strPort = ":" + m_nTestHTTP;
    } else if (m_fTestConfigThisRun && fHttps && 443 != m_nTestHTTPS) {
      strPort = ":" + m_nTestHTTPS;
    }
    // An empty test domain falls back to the live domain. The result has no trailing slash or
    // path, so callers append their own.
    return ((fHttps ? "https://" : "http://") +
            ((m_fTestConfigThisRun && !Helpers.IsEmpty(m_strTestDomain)) ? m_strTestDomain : LIVE_SERVER_DOMAIN) +
            strPort);
  }

  /**
   * If the file cannot be opened for output, nothing is written and the in-memory values stay
   * unsaved.
   */
  public void Save() {
    GFile oGFile = new GFile();
    if (oGFile.OpenForOutput(FILE_NAME)) {
      Save(oGFile);
      oGFile.Close();
    }
  }

  /**
   * Writes a fixed build marker first, then each setting as Name:value. Strings are quoted after
   * EncodeProtocolString, and zero, false or empty values are mostly omitted, so a later Load
   * leaves those fields at their initial values.
   */
  protected void Save(GFile oGFile) {

    // Build number
    oGFile.WriteLine("Build:104");

    // Write original build info
    oGFile.WriteLine("OriginalBuild:" + m_nOriginalBuild);
    oGFile.WriteLine("OriginalBuildName:\"" + Helpers.EncodeProtocolString(m_strOriginalBuildName) + "\"");

    // Write the data
    if (0 < m_nAcceptedEulaVersion)
      oGFile.WriteLine("AcceptedEula:" + m_nAcceptedEulaVersion);
    if (0 < m_lLastScannedSmsTime)
      oGFile.WriteLine("LastScannedSmsTime:" + m_lLastScannedSmsTime);
    if (0 < m_lLastScannedEmailTime)
      oGFile.WriteLine("LastScannedEmailTime:" + m_lLastScannedEmailTime);
    if (0 < m_lExpireTime)
      oGFile.WriteLine("ExpireTime:" + m_lExpireTime);
    if (!Helpers.IsEmpty(m_strBrirotoUserId))
      oGFile.WriteLine("UserID:\"" + Helpers.EncodeProtocolString(m_strBrirotoUserId) + "\"");
    // Units, ShareMyLocation, ShareSpeed, ExpireOnArrival and FacebookScope are written
    // unconditionally. Booleans are written as 1/0 to match LoadLine's ParseInt > 0 test.
    oGFile.WriteLine("Units:" + m_eUnits);
    oGFile.WriteLine("ShareMyLocation:" + (m_fShareMyLocation ? 1 : 0));
    oGFile.WriteLine("ShareSpeed:" + (m_fShareSpeed ? 1 : 0));
    oGFile.WriteLine("ExpireOnArrival:" + m_eExpireOnArrival);

    // Twitter settings
    if (!Helpers.IsEmpty(m_strTwitterName))
      oGFile.WriteLine("TwitterName:\"" + Helpers.EncodeProtocolString(m_strTwitterName) + "\"");
    if (!Helpers.IsEmpty(m_strTwitterToken))
      oGFile.WriteLine("TwitterToken:\"" + Helpers.EncodeProtocolString(m_strTwitterToken) + "\"");
    if (!Helpers.IsEmpty(m_strTwitterTokenSecret))
      oGFile.WriteLine("TwitterTokenSecret:\"" + Helpers.EncodeProtocolString(m_strTwitterTokenSecret) + "\"");

    // Facebook settings
    if (!Helpers.IsEmpty(m_strFacebookName))
      oGFile.WriteLine("FacebookName:\"" + Helpers.EncodeProtocolString(m_strFacebookName) + "\"");
    oGFile.WriteLine("FacebookScope:" + m_eFacebookScope);

    // NickName setting
    if (!Helpers.IsEmpty(m_strNickName)) {
      oGFile.WriteLine("NickName:\"" + Helpers.EncodeProtocolString(m_strNickName) + "\"");
    }

    // Other settings
    if (!Helpers.IsEmpty(m_strBrirotoPassword))
      oGFile.WriteLine("Token:\"" + Helpers.EncodeProtocolString(m_strBrirotoPassword) + "\"");
    if (m_fDebug)
      oGFile.WriteLine("Debug:1");
    if (m_fTestConfigPersist)
      oGFile.WriteLine("TestConfig:1");
    // The test domain is written only when it is non-empty and differs from the built-in one.
    if (!Helpers.IsEmpty(m_strTestDomain) && !m_strTestDomain.equals(TEST_SERVER_DOMAIN))
      oGFile.WriteLine("TestDomain:\"" + Helpers.EncodeProtocolString(m_strTestDomain) + "\"");
    if (80 != m_nTestHTTP)
      oGFile.WriteLine("TestHTTP:" + m_nTestHTTP);
    if (443 != m_nTestHTTPS)
      oGFile.WriteLine("TestHTTPS:" + m_nTestHTTPS);
    if (m_fTestSSL)
      oGFile.WriteLine("TestSSL:1");
    if (!Helpers.IsEmpty(m_strTestUserId))
      oGFile.WriteLine("TestUserID:\"" + Helpers.EncodeProtocolString(m_strTestUserId) + "\"");
    if (!Helpers.IsEmpty(m_strTestPassword))
      oGFile.WriteLine("TestToken:\"" + Helpers.EncodeProtocolString(m_strTestPassword) + "\"");
  }

  /**
   * Values from the file overwrite the fields; any name absent from the file leaves its field at
   * its current value.
   */
  public void Load() {
    GFile oGFile = new GFile();
    if (oGFile.OpenForInput(FILE_NAME)) {
      // Process each line in the file
      for (;;) {
        // Read next line, abort if nothing left
        Vector listNameValues = oGFile.ReadLine();
        // ReadLine returns null at end of input; otherwise each Vector holds the NameValueNode
        // pairs of one line.
        if (null == listNameValues)
          break;

        // Process each name and value in set
        for (Enumeration iter = listNameValues.elements(); iter.hasMoreElements();) {
          // Get next name/value
          NameValueNode oCur = (NameValueNode)iter.nextElement();
          // Pairs with an empty name or a null value are skipped. LoadLine's false result for
          // unknown names is ignored, so unknown entries are dropped and are not written back by a
          // later Save.
          if (!Helpers.IsEmpty(oCur.m_strName) && null != oCur.m_strValue) {
            // Load the line
            this.LoadLine(oCur.m_strName, oCur.m_strValue);
          }
        }
      }
    }

    // Init the at run configuration values
    m_fTestConfigThisRun = m_fTestConfigPersist;

    // If the source build is less than our build then mark for
    // re-save
    boolean fSave = false;
    Helpers.Log("Read config file version: " + m_nFileBuild);
    oGFile.Close();
    // A file written by Save starts with Build:104. A missing file leaves the build at 0, and that
    // or any older file triggers a rewrite in the current format.
    if (104 > m_nFileBuild) {
      fSave = true;
    }

    // If we don't have an original build then just use the current build
    if (0 == m_nOriginalBuild) {
      // Runs only while no OriginalBuild is stored, so the first run records it and later loads
      // keep the stored values.
      m_nOriginalBuild = 104;
      fSave = true;
      m_strOriginalBuildName = "as";
    }

    // Re-save the file if necessary
    if (fSave) {
      Save();
    }
  }

  /**
   * Matches names case-insensitively and returns false only for unrecognised names. Enum-like
   * fields are range-checked after parsing and reset to their defaults if out of range.
   */
  public boolean LoadLine(String strName, String strValue) {
    // Process name, value pair
    if (strName.equalsIgnoreCase("Build")) {
      m_nFileBuild = Helpers.ParseInt(strValue);
    } else if (strName.equalsIgnoreCase("OriginalBuild")) {
      m_nOriginalBuild = Helpers.ParseInt(strValue);
    } else if (strName.equalsIgnoreCase("OriginalBuildName")) {
      m_strOriginalBuildName = strValue;
    } else if (strName.equalsIgnoreCase("AcceptedEula")) {
      m_nAcceptedEulaVersion = Helpers.ParseInt(strValue);
    } else if (strName.equalsIgnoreCase("LastScannedSmsTime")) {
      m_lLastScannedSmsTime = Helpers.ParseLong(strValue);
    } else if (strName.equalsIgnoreCase("LastScannedEmailTime")) {
      m_lLastScannedEmailTime = Helpers.ParseLong(strValue);
    } else if (strName.equalsIgnoreCase("ExpireTime")) {
      m_lExpireTime = Helpers.ParseLong(strValue);
    } else if (strName.equalsIgnoreCase("UserID")) {
      m_strBrirotoUserId = strValue;
    } else if (strName.equalsIgnoreCase("Units")) {
      m_eUnits = Helpers.ParseInt(strValue);
      if (m_eUnits < EUnits_Default || m_eUnits > EUnits_Metric)
        m_eUnits = EUnits_Default;
    } else if (strName.equalsIgnoreCase("ExpireOnArrival")) {
      m_eExpireOnArrival = Helpers.ParseInt(strValue);
      if (m_eExpireOnArrival < EExpireOnArrival_Never || m_eExpireOnArrival > EExpireOnArrival_Auto)
        m_eExpireOnArrival = EExpireOnArrival_Prompt;
    } else if (strName.equalsIgnoreCase("ShareMyLocation")) {
      m_fShareMyLocation = Helpers.ParseInt(strValue) > 0;
    } else if (strName.equalsIgnoreCase("ShareSpeed")) {
      m_fShareSpeed = Helpers.ParseInt(strValue) > 0;
    } else if (strName.equalsIgnoreCase("TwitterName")) {
      m_strTwitterName = strValue;
    } else if (strName.equalsIgnoreCase("TwitterToken")) {
      m_strTwitterToken = strValue;
    } else if (strName.equalsIgnoreCase("TwitterTokenSecret")) {
      m_strTwitterTokenSecret = strValue;
    } else if (strName.equalsIgnoreCase("FacebookName")) {
      m_strFacebookName = strValue;
    } else if (strName.equalsIgnoreCase("FacebookScope")) {
      m_eFacebookScope = Helpers.ParseInt(strValue);
      if (m_eFacebookScope < EFacebookScope_WallSetting || m_eFacebookScope > EFacebookScope_Everyone)
        m_eFacebookScope = EFacebookScope_Friends;
    } else if (strName.equalsIgnoreCase("NickName")) {
      m_strNickName = strValue;
    } else if (strName.equalsIgnoreCase("Token") || strName.equalsIgnoreCase("Password")) {
      // Either name loads the same field; Save writes it back only as Token.
      m_strBrirotoPassword = strValue;
    } else if (strName.equalsIgnoreCase("Debug")) {
      m_fDebug = (Helpers.ParseInt(strValue) > 0);
    } else if (strName.equalsIgnoreCase("TestConfig")) {
      m_fTestConfigPersist = (Helpers.ParseInt(strValue) > 0);
    } else if (strName.equalsIgnoreCase("TestDomain")) {
      m_strTestDomain = strValue;
    } else if (strName.equalsIgnoreCase("TestHTTP")) {
      m_nTestHTTP = Helpers.ParseInt(strValue);
    } else if (strName.equalsIgnoreCase("TestHTTPS")) {
      m_nTestHTTPS = Helpers.ParseInt(strValue);
    } else if (strName.equalsIgnoreCase("TestSSL")) {
      m_fTestSSL = (Helpers.ParseInt(strValue) > 0);
    } else if (strName.equalsIgnoreCase("TestUserID")) {
      m_strTestUserId = strValue;
    } else if (strName.equalsIgnoreCase("TestToken")) {
      m_strTestPassword = strValue;
    } else {
      // Unknown name/value pair
      return false;
    }
    return true;
  }

  /**
   * Clears the EULA acceptance, scan and expire times, account credentials, social names and
   * nickname, then saves. Units, sharing, scope, debug and test-server settings are kept.
   */
  public void WipeAccount() {
    m_nAcceptedEulaVersion = 0;
    m_lLastScannedSmsTime = 0;
    m_lLastScannedEmailTime = 0;
    m_lExpireTime = 0;
    m_strBrirotoUserId = null;
    m_strBrirotoPassword = null;
    m_strTwitterName = null;
    m_strTwitterToken = null;
    m_strTwitterTokenSecret = null;
    m_strFacebookName = null;
    m_strNickName = null;
    Save();
  }
}
