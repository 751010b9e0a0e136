/*
 * Folds a sequence of values into one int hash by starting at 17 and, for each value, multiplying
 * by 37 and adding the value. Order matters, and int overflow wraps silently.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

/**
 * Simple helper class that builds a hashcode from a number of fields
 */
public class HashCodeBuilder implements GCommon
{
    public int m_multiplier;
    public int m_hashCode;
    
    public HashCodeBuilder()
    {
        m_multiplier = 37;
        m_hashCode = 17;
    }
    
    public void append(int value)
    {
        // For example, appending 5 and then 2 gives 17*37+5 = 634, then 634*37+2 = 23460.
        m_hashCode = (m_hashCode * m_multiplier) + value;
    }
    
    public void append(long value)
    {
        // Folds a long to an int by XOR with itself shifted right 32 bits.
        append((int)(value ^ (value >> 32)));
    }
    
    public void append(float value)
    {
        append(Helpers.floatToIntBits(value));
    }
    
    public void append(double value)
    {
        append(Helpers.doubleToLongBits(value));
    }
    
    public void appendString(String value)
    {
        // A null string throws NullPointerException here.
        append(value.hashCode());
    }
    
    public int toHashCode()
    {
        return m_hashCode;
    }
}
