package com.briroto.android.briroto.platform;

import android.net.Uri;

import com.briroto.android.hal.Helpers;

import java.util.Vector;

/**
 * Parser for 'mailto' URLs.
 */
public class MailToParser extends BaseParser
{
    /**
     * Parses a mailto link to generate a MailToParser object.
     *
     * @param strUrl Url representing the mailto link to be parsed.
     *
     * @return A MailToParser object containing data extracted from mail to link.
     */
    public static MailToParser parse(String strUrl)
    {
        return new MailToParser(strUrl);
    }

    @Override
    public void ProcessRawPair(String strName, String strValue)
    {
        if (!Helpers.isEmpty(strName) && !Helpers.isEmpty(strValue)) {
            Vector<String> items = null;
            if (strName.equalsIgnoreCase("subject")) {
                m_strSubject = Helpers.urlDecode(strValue);
            } else if (strName.equalsIgnoreCase("body")) {
                m_strBody = Helpers.urlDecode(strValue);
            } else if (strName.equalsIgnoreCase("to")) {
                items = m_listTo;
            } else if (strName.equalsIgnoreCase("cc")) {
                items = m_listCC;
            } else if (strName.equalsIgnoreCase("bcc")) {
                items = m_listBCC;
            }
            if (null != items) {
                Vector<String> names = Helpers.emptyIfNull(Helpers.strSplit(strValue, ','));
                for (String name : names) {
                    String nameTrim = Uri.decode(name).trim(); // as a URI decodes: "+" stays
                    if (!Helpers.isEmpty(nameTrim)) {
                        items.addElement(nameTrim);
                    }
                }
            }
        }
    }

    public MailToParser(String strUrl)
    {
        m_strSubject = "";
        m_strBody = "";
        m_listTo = new Vector<String>();
        m_listCC = new Vector<String>();
        m_listBCC = new Vector<String>();
        ProcessUrl(strUrl, "to");
    }

    public String m_strSubject;
    public String m_strBody;
    public Vector<String> m_listTo;
    public Vector<String> m_listCC;
    public Vector<String> m_listBCC;
}
