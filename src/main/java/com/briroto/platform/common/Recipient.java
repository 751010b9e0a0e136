/*
 * Models one message recipient and converts it to and from the protocol's name/value pairs. Parse
 * fills the fields from parsed pairs, then remaps Twitter and Facebook targets, guesses a missing
 * type from the address and refreshes the known-number flags. Serialize writes the non-default
 * fields back as comma-separated key:value text, and writes Twitter and Facebook in the same
 * other-plus-service-name form that Parse accepts. The constructors that take an address, the copy
 * constructor and Parse all call CheckForKnownNumbers after setting the address and type, so the
 * two client flags follow them. SendSmsJob updates the send state on the client.
 */
package com.briroto.platform.common;

import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

public class Recipient
{
    // ERecipientType_Other is a placeholder for parsing purposes
    // and isn't serialized as is.
    public static final int ERecipientType_Unknown      = 0;
    public static final int ERecipientType_Briroto      = 1;
    public static final int ERecipientType_Email        = 2;
    public static final int ERecipientType_Sms          = 3;
    public static final int ERecipientType_Twitter      = 4;
    public static final int ERecipientType_Facebook     = 5;
    public static final int ERecipientType_Other        = -1;

    /**
     * Client-side progress of a send to this recipient; SendSmsJob sets it to Suceeded or Failed
     * once a send finishes.
     */
    public static final int ESendState_None             = 0;
    public static final int ESendState_NeedToSend       = 1;
    public static final int ESendState_Sending          = 2;
    public static final int ESendState_Failed           = 3;
    public static final int ESendState_Suceeded         = 4;

    /**
     * Ticket ids are sent base32-encoded through Base32ToLong and LongToBase32, while times are
     * plain decimal; zero means absent and is not serialized.
     */
    public long                 m_lTicketId                 = 0;    // From protocol
    public long                 m_lCreatedTime              = 0;    // From protocol
    public long                 m_lFirstUseTime             = 0;    // From protocol
    public long                 m_lLastUseTime              = 0;    // From protocol
    public long                 m_lRecipientTicketId        = 0;    // From protocol
    public int                  m_eRecipientType            = ERecipientType_Unknown;
    public String               m_strTo                     = null;
    public String               m_strDisplayName            = null;
    public String               m_strRecipientUrl           = null; // From protocol
    public int                  m_nUse                      = 0;    // From protocol
    /**
     * -1 means no result code, and Serialize leaves it out; 0 is a real code and is written.
     */
    public int                  m_nResult                   = -1;   // From protocol
    public String               m_strResult                 = null; // From protocol

    // These members are strictly for use on the client.
    public int                  m_eSendState                = ESendState_None;
    /**
     * Set only for SMS recipients whose digits match one of the fixed numbers;
     * CheckForKnownNumbers recomputes it, and neither Parse nor Serialize touches it.
     */
    public boolean              m_fIsTwitterNumber          = false; // Optimization
    public boolean              m_fIsFacebookNumber         = false; // Optimization

    public Recipient()
    {
    }
    
    /**
     * Copies only the type, address and display name; ticket ids, times, URL, use count, result
     * and send state keep their defaults, and the flags are recomputed.
     */
    public Recipient(Recipient oRecipient)
    {
        m_eRecipientType = oRecipient.m_eRecipientType;
        m_strTo = oRecipient.m_strTo;
        m_strDisplayName = oRecipient.m_strDisplayName;

        CheckForKnownNumbers();
    }

    public Recipient(
        String strTo,
        int eRecipientType
        )
    {
        // An Unknown type is replaced by a guess from the address, so new Recipient("555-0100",
        // ERecipientType_Unknown) becomes Sms because the string holds digits.
        m_eRecipientType = (ERecipientType_Unknown == eRecipientType)
                            ? GuessType(strTo)
                            : eRecipientType;
        m_strTo = strTo;

        CheckForKnownNumbers();
    }

    public Recipient(
        String strTo,
        int eRecipientType,
        String strDisplayName
        )
    {
        m_eRecipientType = (ERecipientType_Unknown == eRecipientType)
                            ? GuessType(strTo)
                            : eRecipientType;
        m_strTo = strTo;
        m_strDisplayName = strDisplayName;

        CheckForKnownNumbers();
    }

    /**
     * Sets only the type; the address stays null and CheckForKnownNumbers is not run, so both
     * flags stay false.
     */
    public Recipient(int eRecipientType)
    {
        m_eRecipientType = eRecipientType;
    }

    public static int GuessType(String strRecipient)
    {
        // Reads as IsEmpty(strRecipient), so an empty address returns Unknown before it is
        // trimmed.
        if( !Helpers.IsEmpty( strRecipient ) == false )
        {
            return ERecipientType_Unknown;
        }

        // Check for typical and simple properly formatted email.
        String strTrimmed = strRecipient.trim();
        int nAt = strTrimmed.indexOf('@');
        int nDot = strTrimmed.lastIndexOf('.');
        if ((nAt > 0) && (nDot > (nAt + 1)) && ((nDot + 1) < strTrimmed.length()))
        {
            return ERecipientType_Email;
        }

        // Otherwise, just check if it contains any numbers which is likely to be a phone number.
        char[] acChars = strTrimmed.toCharArray();
        for( int nChar = 0; nChar < acChars.length; nChar++ )
        {
            char cChar = acChars[nChar];
            // One digit is enough, so "room 5" counts as Sms, while a letters-only string such as
            // "hello" stays Unknown.
            if( cChar >= '0' && cChar <= '9' )
            {
                return ERecipientType_Sms;
            }
        }

        return ERecipientType_Unknown;
    }

    /**
     * Reduces the input with Helpers.GetDigitsString, parses the digits as a long and tests them
     * against eleven fixed values; an empty digit string returns false without parsing.
     */
    public static boolean IsTwitterNumber(String strNumber)
    {
        String strDigits = Helpers.GetDigitsString(strNumber);
        if (!Helpers.IsEmpty(strDigits))
        {
            long lNumber = Helpers.ParseLong(strDigits);
            if ((40404L == lNumber) ||
                (21212L == lNumber) ||
                (86444L == lNumber) ||
                (8987L == lNumber) ||
                (4917688850505L == lNumber) ||
                (114917688850505L == lNumber) ||
                (46737494222L == lNumber) ||
                (1146737494222L == lNumber) ||
                (5566511L == lNumber) ||
                (447624801423L == lNumber) ||
                (11447624801423L == lNumber))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same reduction as IsTwitterNumber but matches against a single fixed value.
     */
    public static boolean IsFacebookNumber(String strNumber)
    {
        String strDigits = Helpers.GetDigitsString(strNumber);
        if (!Helpers.IsEmpty(strDigits))
        {
            long lNumber = Helpers.ParseLong(strDigits);
            if (32665L == lNumber)
            {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Guesses from the current address only and leaves the stored type unchanged.
     */
    public int GuessType()
    {
        return GuessType(m_strTo);
    }

    /**
     * Both flags are false unless the type is Sms, so call this again after changing m_strTo or
     * m_eRecipientType.
     */
    public void CheckForKnownNumbers()
    {
        m_fIsTwitterNumber = (ERecipientType_Sms == m_eRecipientType) && IsTwitterNumber(m_strTo);
        m_fIsFacebookNumber = (ERecipientType_Sms == m_eRecipientType) && IsFacebookNumber(m_strTo);
    }

    /**
     * Twitter and Facebook show the display name, then the account name from Platform's config,
     * then the bare service name; Twitter with no display name and a configured name "me" gives
     * "Twitter (me)". Every other type falls back from the display name to the address, then to
     * "Unknown".
     */
    public String GetDisplayText()
    {
        // Try to use the display name first but fallback to the best known option.
        if (ERecipientType_Twitter == m_eRecipientType)
        {
            if (!Helpers.IsEmpty(m_strDisplayName))
            {
                return "Twitter (" + m_strDisplayName + ")";
            }
            else if (!Helpers.IsEmpty(Platform.instance().m_oConfig.m_strTwitterName))
            {
                return "Twitter (" + Platform.instance().m_oConfig.m_strTwitterName + ")";
            }
            else
            {
                return "Twitter";
            }
        }
        else if (ERecipientType_Facebook == m_eRecipientType)
        {
            if (!Helpers.IsEmpty(m_strDisplayName))
            {
                return "Facebook (" + m_strDisplayName + ")";
            }
            else if (!Helpers.IsEmpty(Platform.instance().m_oConfig.m_strFacebookName))
            {
                return "Facebook (" + Platform.instance().m_oConfig.m_strFacebookName + ")";
            }
            else
            {
                return "Facebook";
            }
        }

        return !Helpers.IsEmpty(m_strDisplayName)
                ? m_strDisplayName 
                : !Helpers.IsEmpty(m_strTo)
                    ? m_strTo
                    : "Unknown";
    }

    /**
     * Applies each pair in list order, with keys matched case-insensitively; a later duplicate
     * overwrites an earlier one, and fields whose keys are absent keep their current values. The
     * type fix-ups run after the loop because "tot" and "to" can arrive in either order.
     */
    public void Parse(Vector listNameValues)
    {
        for( Enumeration iter = listNameValues.elements(); iter.hasMoreElements(); )
        {
            NameValueNode oNodeCur = (NameValueNode)iter.nextElement();

            // Skips pairs whose name is empty or whose value is null.
            if( !Helpers.IsEmpty( oNodeCur.m_strName ) == false || oNodeCur.m_strValue == null )
            {
                continue;
            }

            if( oNodeCur.m_strName.equalsIgnoreCase( "tid" ) )
            {
                m_lTicketId = Helpers.Base32ToLong( oNodeCur.m_strValue );
            }
            else if( oNodeCur.m_strName.equalsIgnoreCase( "to" ) )
            {
                m_strTo = oNodeCur.m_strValue;
                m_strTo = m_strTo.trim();
            }
            else if( oNodeCur.m_strName.equalsIgnoreCase( "tot" ) )
            {
                // Maps the type name sent in the pair; any other value becomes Unknown and is
                // guessed from the address after the loop.
                m_eRecipientType = (oNodeCur.m_strValue.equalsIgnoreCase("sms"))
                                        ? ERecipientType_Sms
                                        : (oNodeCur.m_strValue.equalsIgnoreCase("email"))
                                            ? ERecipientType_Email
                                            : (oNodeCur.m_strValue.equalsIgnoreCase("briroto"))
                                                ? ERecipientType_Briroto
                                                : (oNodeCur.m_strValue.equalsIgnoreCase("other"))
                                                    ? ERecipientType_Other
                                                    : ERecipientType_Unknown;
            }
            else if( oNodeCur.m_strName.equalsIgnoreCase( "dpn" ) )
            {
                m_strDisplayName = oNodeCur.m_strValue;
                m_strDisplayName = m_strDisplayName.trim();
            }
            else if( oNodeCur.m_strName.equalsIgnoreCase( "cts" ) )
            {
                m_lCreatedTime = Helpers.ParseLong(oNodeCur.m_strValue);
            }
            else if( oNodeCur.m_strName.equalsIgnoreCase( "rtid" ) )
            {
                m_lRecipientTicketId = Helpers.Base32ToLong(oNodeCur.m_strValue);
            }
            else if( oNodeCur.m_strName.equalsIgnoreCase( "rurl" ) )
            {
                m_strRecipientUrl = oNodeCur.m_strValue;
                m_strRecipientUrl = m_strRecipientUrl.trim();
            }
            else if( oNodeCur.m_strName.equalsIgnoreCase( "use" ) )
            {
                m_nUse = Helpers.ParseInt(oNodeCur.m_strValue);
            }            
            else if( oNodeCur.m_strName.equalsIgnoreCase( "futs" ) )
            {
                m_lFirstUseTime = Helpers.ParseLong(oNodeCur.m_strValue);
            }            
            else if( oNodeCur.m_strName.equalsIgnoreCase( "luts" ) )
            {
                m_lLastUseTime = Helpers.ParseLong(oNodeCur.m_strValue);
            }
            else if( oNodeCur.m_strName.equalsIgnoreCase( "rc" ) )
            {
                m_nResult = Helpers.ParseInt(oNodeCur.m_strValue);
            }         
            else if( oNodeCur.m_strName.equalsIgnoreCase( "rs" ) )
            {
                // Unlike to, dpn and rurl, the result text is stored without trimming.
                m_strResult = oNodeCur.m_strValue;
            }          
            else if (oNodeCur.m_strName.equalsIgnoreCase("sto"))
            {
                // Known key that isn't handled here.
            }
            else
            {
                // Unrecognised keys are logged and otherwise ignored, so an unexpected key does
                // not stop parsing.
                Helpers.Log( "Unknown recipient value: \"" + oNodeCur.m_strName + ":" + oNodeCur.m_strValue + "\"" );
            }
        }

        // Twitter and Facebook recipients come back as "other" (Twitter also as "sms")
        // with the service name in "to", so convert them to their own types here.
        if (((ERecipientType_Other == m_eRecipientType) || (ERecipientType_Sms == m_eRecipientType)) &&
             !Helpers.IsEmpty(m_strTo) && (m_strTo.equalsIgnoreCase("twitter")))
        {
            // The service name is not a real address, so it is cleared, and GetDisplayText then
            // shows the display name or the configured account name.
            m_eRecipientType = ERecipientType_Twitter;
            m_strTo = null;
        }

        if ((ERecipientType_Other == m_eRecipientType) &&
            !Helpers.IsEmpty(m_strTo) && (m_strTo.equalsIgnoreCase("facebook")))
        {
            m_eRecipientType = ERecipientType_Facebook;
            m_strTo = null;
        }

        // If we've still got an unknown recipient type then guess it now.
        if (ERecipientType_Unknown == m_eRecipientType)
        {
            m_eRecipientType = GuessType();
        }

        // Runs last so the flags reflect the final type and address.
        CheckForKnownNumbers();
    }

    /**
     * Appends the recipient as comma-separated key:value pairs and starts with a comma when strbuf
     * already has content, so it can extend an existing record. Defaults (zero ids, times and use
     * count, a -1 result and empty strings) are left out, so a new Sms recipient to "555" on an
     * empty buffer writes tot:sms,to:"555".
     */
    public void Serialize(StringBuffer strbuf)
    {
        // fAppend records whether a comma must come before the next pair; every pair written sets
        // it.
        boolean fAppend = ( strbuf.length() > 0 ) ? true : false;

        if ( 0 != m_lTicketId )
        {
            if( fAppend )
            {
                strbuf.append( ',' );
            }
            fAppend = true;

            strbuf.append("tid:");
            strbuf.append(Helpers.LongToBase32(m_lTicketId));
        }

        if (ERecipientType_Twitter == m_eRecipientType)
        {
            if (fAppend)
            {
                strbuf.append( ',' );
            }
            fAppend = true;

            // Writes the form that Parse turns back into Twitter; the address and display name are
            // not written for this type.
            strbuf.append("tot:other,to:\"twitter\"");
        }
        else if (ERecipientType_Facebook == m_eRecipientType)
        {
            if (fAppend)
            {
                strbuf.append( ',' );
            }
            fAppend = true;

            strbuf.append("tot:other,to:\"facebook\"");
        }
        else
        {
            // We don't serialize "ERecipientType_Other" since its a placeholder for parsing.

            if (ERecipientType_Sms == m_eRecipientType)
            {
                if (fAppend)
                {
                    strbuf.append( ',' );
                }
                fAppend = true;

                strbuf.append("tot:sms");
            }
            else if (ERecipientType_Email == m_eRecipientType)
            {
                if (fAppend)
                {
                    strbuf.append( ',' );
                }
                fAppend = true;
                strbuf.append("tot:email");
            }
            else if (ERecipientType_Briroto == m_eRecipientType)
            {
                if (fAppend)
                {
                    strbuf.append( ',' );
                }
                fAppend = true;
                strbuf.append("tot:briroto");
            }

            // When no tot pair was written (Other or Unknown), Parse later guesses the type back
            // from this address.
            if( Helpers.IsEmpty( m_strTo) == false )
            {
                if( fAppend )
                {
                    strbuf.append( ',' );
                }
                fAppend = true;

                strbuf.append("to:\"");
                // String values are quoted and passed through Helpers.EncodeProtocolString.
                strbuf.append(Helpers.EncodeProtocolString(m_strTo));
                strbuf.append('"');
            }

            if( Helpers.IsEmpty( m_strDisplayName ) == false )
            {
                if( fAppend )
                {
                    strbuf.append( ',' );
                }
                fAppend = true;

                strbuf.append("dpn:\"");
                strbuf.append(Helpers.EncodeProtocolString(m_strDisplayName));
                strbuf.append('"');
            }
        }

        if ( 0 != m_lCreatedTime )
        {
            if( fAppend )
            {
                strbuf.append( ',' );
            }
            fAppend = true;

            strbuf.append("cts:");
            strbuf.append(m_lCreatedTime);
        }

        if ( 0 != m_lRecipientTicketId )
        {
            if( fAppend )
            {
                strbuf.append( ',' );
            }
            fAppend = true;

            strbuf.append("rtid:");
            strbuf.append(Helpers.LongToBase32(m_lRecipientTicketId));
        }

        if( Helpers.IsEmpty(m_strRecipientUrl) == false )
        {
            if( fAppend )
            {
                strbuf.append( ',' );
            }
            fAppend = true;

            strbuf.append("rurl:\"");
            strbuf.append(Helpers.EncodeProtocolString(m_strRecipientUrl));
            strbuf.append('"');
        }

        if (0 != m_nUse)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;

            strbuf.append("use:");
            strbuf.append(m_nUse);
        }

        if (0 != m_lFirstUseTime)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;

            strbuf.append("futs:");
            strbuf.append(m_lFirstUseTime);
        }

        if (0 != m_lLastUseTime)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;

            strbuf.append("luts:");
            strbuf.append(m_lLastUseTime);
        }

        // Written whenever a result code is set, including 0.
        if (-1 != m_nResult)
        {
            if (fAppend)
            {
                strbuf.append(',');
            }
            fAppend = true;

            strbuf.append("rc:");
            strbuf.append(m_nResult);
        }        
        
        if (!Helpers.IsEmpty(m_strResult))
        {
            if (fAppend)
            {
                strbuf.append(',');
            }

            // This is the last pair, so fAppend is not updated after it.
            strbuf.append("rs:\"");
            strbuf.append(Helpers.EncodeProtocolString(m_strResult));
            strbuf.append('"');
        }
    }
}
