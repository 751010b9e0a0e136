/*
 * Models one recipient with an address, display name, type code and send state, plus time and
 * result fields. Parse fills it from name-value nodes by short keys, then normalizes placeholder
 * addresses stored under the Other or Sms type. If the type is still Unknown, it falls back to
 * GuessType, which infers Group, Email or Sms from the address text. The constructors that take an
 * address make the same guess when given Unknown. toGInvite turns only some types into an API
 * invite through BrirotoFactory, and the others yield null.
 */
package com.briroto.android.briroto.legacy;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class Recipient
{
    /**
     * Recipient type codes; Other is -1, and no constant here takes the values 4 or 5.
     */
    public static final int ERecipientType_Unknown      = 0;
    public static final int ERecipientType_Briroto       = 1;
    public static final int ERecipientType_Email         = 2;
    public static final int ERecipientType_Sms           = 3;
    public static final int ERecipientType_Other         = -1;
    public static final int ERecipientType_Share         = 6;
    public static final int ERecipientType_Clipboard     = 7;
    public static final int ERecipientType_Link          = 8;
    public static final int ERecipientType_Group         = 9;

    /**
     * Send-state codes held in m_eSendState; every constructor starts at None.
     */
    public static final int ESendState_None             = 0;
    public static final int ESendState_NeedToSend       = 1;
    public static final int ESendState_ServerSending    = 2;
    public static final int ESendState_ClientSending    = 3;
    public static final int ESendState_Failed           = 4;
    public static final int ESendState_Suceeded         = 5;

    public long     m_lTicketId;
    public long     m_lCreatedTime;
    public long     m_lFirstUseTime;
    public long     m_lLastUseTime;
    public String   m_strRecipientTicketId;
    public long     m_lRecipientTicketId;

    public int      m_eRecipientType;
    public String   m_strTo;
    public String   m_strDisplayName;
    public String   m_strRecipientUrl;
    public int      m_nUse;

    /**
     * Result code, -1 in every constructor until Parse reads an "rc" node.
     */
    public int      m_nResult;
    public String   m_strResult;
    public int      m_eSendState;
    public boolean  m_fDeleted;


    //== Constructors ===========================================================================

    public Recipient()
    {
        m_lTicketId         = 0;
        m_lCreatedTime      = 0;
        m_lFirstUseTime     = 0;
        m_lLastUseTime      = 0;
        m_strRecipientTicketId = null;
        m_lRecipientTicketId = 0;

        m_eRecipientType    = ERecipientType_Unknown;
        m_strTo             = null;
        m_strDisplayName    = null;
        m_strRecipientUrl   = null;
        m_nUse              = 0;

        m_nResult           = -1;
        m_strResult         = null;
        m_eSendState        = ESendState_None;
        m_fDeleted          = false;
    }

    /**
     * Stores the type as given without guessing; the ticket ids and time fields are not assigned
     * and keep Java's defaults of 0 and null.
     */
    public Recipient(int eType)
    {
        m_strTo             = null;
        m_strDisplayName    = null;
        m_strRecipientUrl   = null;
        m_nUse              = 0;

        m_nResult           = -1;
        m_strResult         = null;
        m_eSendState        = ESendState_None;
        m_fDeleted          = false;

        m_eRecipientType    = eType;
    }

    public Recipient(String strTo, int eRecipientType)
    {
        m_eRecipientType    = ERecipientType_Unknown;
        m_strTo             = null;
        m_strDisplayName    = null;
        m_strRecipientUrl   = null;
        m_nUse              = 0;

        m_nResult           = -1;
        m_strResult         = null;
        m_eSendState        = ESendState_None;
        m_fDeleted          = false;

        int eComputedType   = (ERecipientType_Unknown == eRecipientType) ? GuessType(strTo) : eRecipientType;

        m_eRecipientType    = eComputedType;
        m_strTo             = strTo;
    }

    //  NOTE: this is the most general version
    public Recipient(String strTo, int eRecipientType, String strName)
    {
        m_eRecipientType    = ERecipientType_Unknown;
        m_strTo             = null;
        m_strDisplayName    = null;
        m_strRecipientUrl   = null;
        m_nUse              = 0;

        m_nResult           = -1;
        m_strResult         = null;
        m_eSendState        = ESendState_None;
        m_fDeleted          = false;

        // Same type rule as the two-argument constructor; the name is stored as given, possibly
        // null.
        int eComputedType   = (ERecipientType_Unknown == eRecipientType) ? GuessType(strTo) : eRecipientType;

        m_eRecipientType    = eComputedType;
        m_strTo             = strTo;
        m_strDisplayName    = strName;
    }

    public Recipient(Recipient oExisting)
    {
        m_eRecipientType    = ERecipientType_Unknown;
        m_strTo             = null;
        m_strDisplayName    = null;
        m_strRecipientUrl   = null;
        m_nUse              = 0;

        m_nResult           = -1;
        m_strResult         = null;
        m_eSendState        = ESendState_None;
        m_fDeleted          = false;

        // Only the type, address and display name are copied; URL, use count, result and send
        // state are reset as for a new recipient, times stay 0, and a null source throws
        // NullPointerException.
        m_eRecipientType    = oExisting.m_eRecipientType;
        m_strTo             = oExisting.m_strTo;
        m_strDisplayName    = oExisting.m_strDisplayName;
    }

    /**
     * Checks in a fixed order (group id, then email, then phone) and stops at the first match;
     * null, empty or all-blank input returns Unknown.
     */
    public static int GuessType(String strTo)
    {
        int eType = Recipient.ERecipientType_Unknown;

        if (!Helpers.isEmpty(strTo))
        {
            do
            {
                strTo = strTo.trim();
                if (Helpers.isEmpty(strTo))
                {
                    break;
                }

                int nLength = strTo.length();

                // check for group id
                char chFirst = strTo.charAt(0);
                // A leading '#' decides the outcome by itself: "#abc" (4 characters after
                // trimming) is a Group, while "#ab" returns Unknown without trying the email or
                // phone checks.
                if ('#' == chFirst)
                {
                    if (nLength >= 4)
                    {
                        eType = Recipient.ERecipientType_Group;
                        break;
                    }
                    else
                    {
                        break;
                    }
                }

                //  email heuristic
                int nAt = strTo.indexOf('@');
                int nDot = strTo.lastIndexOf('.');
                if ((nAt > 0) && (nDot > (nAt + 1)) && (nDot + 1 < nLength))
                {
                    eType = Recipient.ERecipientType_Email;
                    break;
                }

                //  phone number heuristic -- a run of at least 3 digits, separators allowed
                int nDigit = 0;
                // nDigit counts digits since the last disallowed character; separators neither
                // count nor reset it. "(12) 3" reaches 3 at the final digit and is Sms, whereas
                // "1a23" resets at 'a' and ends with only 2, staying Unknown.
                for (int i = 0; i < nLength; i++)
                {
                    char ch = strTo.charAt(i);
                    if ((ch >= '0') && (ch <= '9'))
                    {
                        if (++nDigit >= 3)
                        {
                            eType = Recipient.ERecipientType_Sms;
                            // This break leaves only the for loop; the do-while(false) then ends
                            // as well.
                            break;
                        }
                        continue;
                    }

                    if (    ('.' == ch)
                        ||  ('-' == ch)
                        ||  (' ' == ch)
                        ||  ('(' == ch)
                        ||  (')' == ch))
                    {
                        continue;
                    }

                    nDigit = 0;
                }
            }
            while (false);
        }

        return eType;
    }

    /**
     * Always returns 0. Keys are compared case-insensitively, and a later node with the same key
     * overwrites an earlier one; tid, rtid, use and sto are recognised but their values are
     * dropped.
     */
    public int Parse(GVector.NameValueNodes arrNodes)
    {
        for (Enumeration<NameValueNode> eNode = arrNodes.elements(); eNode.hasMoreElements(); )
        {
            NameValueNode oNode = eNode.nextElement();
            if (    (Helpers.isEmpty(oNode.m_strName))
                ||  (null == oNode.m_strValue))
            {
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("tid"))
            {
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("to"))
            {
                m_strTo = oNode.m_strValue.trim();
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("tot"))
            {
                // An unrecognised "tot" value sets the type back to Unknown, which the guess after
                // the loop then replaces.
                int eRecipientType = ERecipientType_Unknown;
                if (oNode.m_strValue.equalsIgnoreCase("sms"))
                {
                    eRecipientType = ERecipientType_Sms;
                }
                else if (oNode.m_strValue.equalsIgnoreCase("email"))
                {
                    eRecipientType = ERecipientType_Email;
                }
                else if (oNode.m_strValue.equalsIgnoreCase("briroto"))
                {
                    eRecipientType = ERecipientType_Briroto;
                }
                else if (oNode.m_strValue.equalsIgnoreCase("other"))
                {
                    eRecipientType = ERecipientType_Other;
                }
                m_eRecipientType = eRecipientType;
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("dpn"))
            {
                m_strDisplayName = oNode.m_strValue.trim();
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("cts"))
            {
                // Long.parseLong, and Integer.parseInt for rc, throws NumberFormatException on
                // non-numeric text, ending Parse with only the earlier nodes applied.
                m_lCreatedTime = Long.parseLong(oNode.m_strValue);
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("rtid"))
            {
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("rurl"))
            {
                m_strRecipientUrl = oNode.m_strValue.trim();
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("use"))
            {
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("futs"))
            {
                m_lFirstUseTime = Long.parseLong(oNode.m_strValue);
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("luts"))
            {
                m_lLastUseTime = Long.parseLong(oNode.m_strValue);
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("rc"))
            {
                m_nResult = Integer.parseInt(oNode.m_strValue);
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("rs"))
            {
                m_strResult = oNode.m_strValue;
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("sto"))
            {
                continue;
            }
        }

        //  Clean up logic..
        if (    ((ERecipientType_Other == m_eRecipientType) || (ERecipientType_Sms == m_eRecipientType))
            &&  (!Helpers.isEmpty(m_strTo))
            &&  (m_strTo.equalsIgnoreCase("twitter")))
        {
            m_strTo = null;
        }

        // Other with a placeholder address becomes the matching dedicated type and loses the
        // address; both "group" and "other" map to Group, and any other address keeps the Other
        // type.
        if (    (ERecipientType_Other == m_eRecipientType)
            &&  (!Helpers.isEmpty(m_strTo)))
        {
            if (m_strTo.equalsIgnoreCase("share"))
            {
                m_eRecipientType = ERecipientType_Share;
                m_strTo = null;
            }
            else if (m_strTo.equalsIgnoreCase("clipboard"))
            {
                m_eRecipientType = ERecipientType_Clipboard;
                m_strTo = null;
            }
            else if (m_strTo.equalsIgnoreCase("link"))
            {
                m_eRecipientType = ERecipientType_Link;
                m_strTo = null;
            }
            else if (    (m_strTo.equalsIgnoreCase("group"))
                      || (m_strTo.equalsIgnoreCase("other")))
            {
                m_eRecipientType = ERecipientType_Group;
                m_strTo = null;
            }
        }

        // Unknown here means no recognised "tot" node; the type is then guessed from the parsed
        // address and stays Unknown if that address is missing.
        if (ERecipientType_Unknown == m_eRecipientType)
        {
            m_eRecipientType = GuessType();
        }

        return 0;
    }

    public GInvite toGInvite()
    {
        GInvite oInvite = null;
        int eIntType = 0;
        // Only Email, Sms, Share and Clipboard map to a factory code, with Email and Sms keeping
        // their own numbers; Briroto, Link, Group, Other and Unknown leave eIntType at 0, so the
        // method returns null.
        switch (m_eRecipientType)
        {
            case ERecipientType_Email:
                eIntType = 2;
                break;
            case ERecipientType_Sms:
                eIntType = 3;
                break;
            case ERecipientType_Share:
                eIntType = 8;
                break;
            case ERecipientType_Clipboard:
                eIntType = 9;
                break;
        }

        if (0 != eIntType)
        {
            oInvite = BrirotoFactory.createInvite(eIntType, m_strDisplayName, m_strTo);
        }

        return oInvite;
    }

    /**
     * Guesses from the current address without changing m_eRecipientType.
     */
    public int GuessType()
    {
        return GuessType(m_strTo);
    }

}
