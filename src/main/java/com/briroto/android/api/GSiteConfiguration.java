/*
 * Describes a persistable site setup: two invite codes, a ticket id, one boundary polygon and a
 * list of restricted-zone polygons.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;

public interface GSiteConfiguration extends GPersistable
{
    String getInviteCode();
    String getTicketId();
    String getRequestInviteCode();
    GGeoPolygon getBoundary();
    GArray<GGeoPolygon> getRestrictedZones();
}
