package com.briroto.android.lib;

import com.briroto.android.hal.GVector;

public interface GPersonListPrivate extends GPersonList
{
    public void search(GVector<GPerson> peopleAll);
    public void abort();
    public void setPeopleFound(GVector<GPerson> peopleFound, int percentage);
}
