/*
 * Argument object carrying the group that a start-tag dialog offers to start.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GGroup;

public class DialogStartTag$Data {
    GGroup _group;

    public DialogStartTag$Data(GGroup group) {
        this._group = group;
    }
}
