/*
 * Holds a named health value, a name paired with a GPrimitive; the getters return the fields
 * exactly as the constructor stored them.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GHealthReport;
import com.briroto.android.core.GPrimitive;

public class HealthReportImpl implements GHealthReport
{
    public String name;
    public GPrimitive value;


    public HealthReportImpl(String name, GPrimitive value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public GPrimitive getValue()
    {
        return value;
    }
}
