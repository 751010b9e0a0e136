package com.briroto.platform.common;

/**
 * Class NameValueNode simply associates a name and a value.
 *
 */
public class NameValueNode
{
    /**
     * Either field may be null; the Message and Place parsers skip nodes with an empty name or a
     * null value.
     */
    public String m_strName;            // name for this value pair
    public String m_strValue;           // value

    /**
     * Allocate a NameValueNode with all values invalid.
     */
    public NameValueNode()
    {
        m_strName = null;
        m_strValue = null;
    }

    /**
     * Allocate and initialize a NameValueNode.

     * @param strName   Name to store.
     * @param strValue  Value to store.
     */
    public NameValueNode( final String strName, final String strValue )
    {
        m_strName = strName;
        m_strValue = strValue;
    }
}
