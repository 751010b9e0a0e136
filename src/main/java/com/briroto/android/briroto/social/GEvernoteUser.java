/*
 * Exposes an Evernote user's ID and name as a GCommon object.
 */
package com.briroto.android.briroto.social;

import com.briroto.android.core.GCommon;

public interface GEvernoteUser extends GCommon
{
    public String getId();

    public String getName();
}
