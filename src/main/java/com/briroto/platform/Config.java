/*
 * Adds location-provider, Skyhook and Facebook settings to the shared settings class. LoadLine
 * claims this class's keys and hands any other name to the base. Load then applies an upgrade rule
 * and records the provider for the current run. Save(GFile) writes only non-default values after
 * the base's lines, so an omitted key falls back to its field initializer on the next load.
 */
package com.briroto.platform;

import com.briroto.platform.common.ConfigBase;
import com.briroto.platform.common.Helpers;

public class Config extends ConfigBase
{
    /**
     * On load, any code other than Skyhook, or Verizon when allowed, reads back as built-in, so
     * Simulator (-1) does not survive a reload.
     */
    public  static final    int             ELocationProvider_Simulator = -1;
    public  static final    int             ELocationProvider_BuiltIn   = 0;
    public  static final    int             ELocationProvider_Skyhook   = 1;
    public  static final    int             ELocationProvider_Verizon   = 2;

    public  String                      m_strSkyhookName        = null;
    public  int                         m_eLocProviderPersist   = ELocationProvider_BuiltIn;
    /**
     * Copied from m_eLocProviderPersist only in Load, so a later change to the persisted choice
     * takes effect on the next Load.
     */
    public  int                         m_eLocProviderThisRun   = ELocationProvider_BuiltIn;
    public  String                      m_strFacebookToken      = null;
    public  long                        m_lFacebookExpires      = 0;
    public  String                      m_strTwitterPassword    = null;

    public Config()
    {
    }

    @Override
    public void Load()
    {
        super.Load();

        boolean fSave = false;
        // Example: m_nFileBuild 80 with provider 1 becomes 0 and is saved at once; at 81 or above,
        // nothing changes.
        if ((81 > m_nFileBuild) && (ELocationProvider_Skyhook == m_eLocProviderPersist))
        {
            Helpers.Log("Previous build is less than 81, forcing Skyhook off");
            m_eLocProviderPersist = ELocationProvider_BuiltIn;
            fSave = true;
        }

        // Taken after the correction above, so this run does not start on a Skyhook setting that
        // was just cleared.
        m_eLocProviderThisRun = m_eLocProviderPersist;
        if (fSave)
        {
            Save();
        }
    }

    @Override
    public boolean LoadLine(String strName, String strValue)
    {
        if (strName.equalsIgnoreCase("UseSkyhook"))
        {
            // A positive value selects Skyhook; 0 or a negative value leaves the current provider
            // as it is.
            if (Helpers.ParseInt(strValue) > 0)
            {
                m_eLocProviderPersist = ELocationProvider_Skyhook;
            }
        }
        else if (strName.equalsIgnoreCase("LocationProvider"))
        {
            m_eLocProviderPersist = Helpers.ParseInt(strValue);
            // Example: 2 stays 2 only when ProviderVerizon.AllowVerizon() is true; 2 without
            // permission, 0, -1 or 7 all become 0.
            if (((ELocationProvider_Skyhook != m_eLocProviderPersist)) && ((ELocationProvider_Verizon != m_eLocProviderPersist) || !ProviderVerizon.AllowVerizon()))
            {
                m_eLocProviderPersist = ELocationProvider_BuiltIn;
            }
        }
        else if (strName.equalsIgnoreCase("SkyhookName"))
        {
            m_strSkyhookName = strValue;
        }
        else if (strName.equalsIgnoreCase("FacebookToken"))
        {
            m_strFacebookToken = strValue;
        }
        else if (strName.equalsIgnoreCase("FacebookExpires"))
        {
            m_lFacebookExpires = Helpers.ParseLong(strValue);
        }
        else if (strName.equalsIgnoreCase("TwitterPassword"))
        {
            m_strTwitterPassword = strValue;
        }
        else
        {
            // Returns the base result for keys not handled here; handled keys return true.
            return super.LoadLine(strName, strValue);
        }

        return true;
    }

    @Override
    public void Save(GFile oGFile)
    {
        super.Save(oGFile);

        // Built-in is the default and is not written; the strings are quoted and encoded with
        // Helpers.EncodeProtocolString.
        if (ELocationProvider_BuiltIn != m_eLocProviderPersist)
        {
            oGFile.WriteLine("LocationProvider:" + m_eLocProviderPersist);
        }
        if (!(Helpers.IsEmpty(m_strSkyhookName)))
        {
            oGFile.WriteLine("SkyhookName:\"" + Helpers.EncodeProtocolString(m_strSkyhookName) + "\"");
        }
        if (!(Helpers.IsEmpty(m_strFacebookToken)))
        {
            oGFile.WriteLine("FacebookToken:\"" + Helpers.EncodeProtocolString(m_strFacebookToken) + "\"");
        }
        if (0L != m_lFacebookExpires)
        {
            oGFile.WriteLine("FacebookExpires:" + m_lFacebookExpires);
        }
    }

    /**
     * Persists at once; passing null and 0 makes Save omit both keys.
     */
    public void SetFacebookToken(String strToken, long lExpires)
    {
        m_strFacebookToken = strToken;
        m_lFacebookExpires = lExpires;
        Save();
    }

    public void ClearFacebookCredentials()
    {
        // Clears the name first, then reuses SetFacebookToken so the cleared state is saved.
        m_strFacebookName = null;
        SetFacebookToken(null, 0);
    }

    @Override
    public void WipeAccount()
    {
        m_strSkyhookName = null;

        super.WipeAccount();
    }
}
