/*
 * Holds one search hit, and Complete derives a display title and a multi-line address from its
 * parts. Complete should run after all fields are set, and it rebuilds m_strAddress from scratch
 * on every call.
 */
package com.briroto.platform.common;

public class SearchResult
{
    public double               m_dLatitude      = 0.0;
    public double               m_dLongitude     = 0.0;
    public String               m_strType        = null;
    public String               m_strTitle       = null;
    public String               m_strStreet      = null;
    public String               m_strCity        = null;
    public String               m_strState       = null;
    public String               m_strPostalCode  = null;
    public String               m_strCountry     = null;
    public String               m_strPhoneNumber = null;
    public String               m_strAddress     = null;

    public boolean Complete(boolean fShowCountry)
    {
        if (Helpers.IsEmpty(m_strTitle))
        {
            // Coordinates are used only when both are non-zero; otherwise the title becomes "No
            // name".
            m_strTitle = (0.0 != m_dLatitude) && (0.0 != m_dLongitude)
                            ? Helpers.LatitudeToStr(m_dLatitude) + ", " + Helpers.LongitudeToStr(m_dLongitude)
                            : "No name";
        }

        m_strAddress = Helpers.IsEmpty(m_strStreet) ? "" : m_strStreet;

        // Builds the locality line with separators only between present parts: city "Springfield",
        // state "IL" and postal code "62701" give "Springfield, IL 62701", while state and postal
        // code alone give "IL 62701". The line starts with a newline only when a street came
        // first.
        if( Helpers.IsEmpty( m_strCity ) == false || Helpers.IsEmpty( m_strState ) == false || Helpers.IsEmpty( m_strPostalCode ) == false )
        {
            m_strAddress  += 
                    ( ( Helpers.IsEmpty( m_strAddress ) == false ) ? "\n" : "" )
                    + ( ( Helpers.IsEmpty( m_strCity ) == false ) ? m_strCity : "" )
                    + ( ( Helpers.IsEmpty( m_strCity ) == false && Helpers.IsEmpty( m_strState ) == false ) ? ", " : "" )
                    + ( ( Helpers.IsEmpty( m_strState ) == false ) ? m_strState : "" )
                    + ( ( ( Helpers.IsEmpty( m_strCity ) == false || Helpers.IsEmpty( m_strState ) == false ) && Helpers.IsEmpty( m_strPostalCode ) == false ) ? " " : "" )
                    + ( ( Helpers.IsEmpty( m_strPostalCode ) == false ) ? m_strPostalCode : "" );
        }

        if( fShowCountry && Helpers.IsEmpty( m_strCountry ) == false )
        {
            m_strAddress += (( Helpers.IsEmpty( m_strAddress ) == false ) ? "\n" : "") + m_strCountry;
        }

        if( Helpers.IsEmpty( m_strPhoneNumber ) == false )
        {
            // When present, the phone number is always the last line.
            m_strAddress += (( Helpers.IsEmpty( m_strAddress ) == false ) ? "\n" : "") + m_strPhoneNumber;
        }

        // Always returns true.
        return true;
    }
}
