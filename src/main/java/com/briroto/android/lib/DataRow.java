/*
 * Holds one data row: a time, a partner id, a name and a GPrimitive value, all set by the
 * constructor and read back through the GDataRow getters.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.core.GPrimitive;

public class DataRow implements GDataRow {
    public long time;
    public long partnerId;
    public String name;
    /**
     * Public and non-final, so other code can still reassign the fields after construction.
     */
    public GPrimitive value;

    public DataRow(long time, long partnerId, String name, GPrimitive value) {
        this.time = time;
        this.partnerId = partnerId;
        this.name = name;
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public String getName() {
        return name;
    }

    public GPrimitive getValue() {
        return value;
    }
}
