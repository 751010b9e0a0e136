/*
 * Holds one message text, filled from parsed name/value nodes.
 */
package com.briroto.android.briroto.legacy;

import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class Message {
    public String   m_strMessage;

    public Message() {
        m_strMessage = null;
    }

    public Message(String message) {
        m_strMessage = message;
    }

    public Message(Message oMessage) {
        m_strMessage = null;
        m_strMessage = oMessage.m_strMessage;
    }

    /**
     * Scans every node and keeps the trimmed value of the last one named msg, matched
     * case-insensitively; nodes with a blank name or a null value are skipped, and without a msg
     * node the text stays as it was.
     */
    public void Parse(GVector.NameValueNodes oNameValues) {

        Enumeration enum1 = oNameValues.elements();
        while (enum1.hasMoreElements()) {
            // Get the element.
            NameValueNode nvNode = (NameValueNode)enum1.nextElement();

            // Valid?
            if (Helpers.isEmpty(nvNode.m_strName) || (null == nvNode.m_strValue)) {
                continue;
            }

            // Message text?
            if (nvNode.m_strName.equalsIgnoreCase("msg")) {
                m_strMessage = nvNode.m_strValue.trim();
            }
        }
    }
}
