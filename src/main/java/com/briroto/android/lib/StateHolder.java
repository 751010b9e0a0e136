/*
 * Mutable state record with no behaviour: a dirty flag, three hashtables, an item vector and an
 * int version.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;

public final class StateHolder implements GCommon {

    public boolean dirty;
    public GHashtable byId;
    public GHashtable byKey;
    public GHashtable pending;
    public GVector items;
    public int version;
}
