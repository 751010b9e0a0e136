/*
 * On each event of type 1 whose code has bit 0x100 set, tests the user's own location against the
 * current site's boundary polygon and its restricted-zone polygons. Both tests use the ray-casting
 * test in containsPoint. The outcomes are kept in wasInside and inRestrictedZone, and
 * SiteConfigurationManager is told only when one of them flips. A missing site, boundary or zone
 * list counts as outside.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GGeoPolygon;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GSiteConfiguration;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;

public final class GeofenceListener implements GEventListener {

    public GBriroto briroto;
    public SiteConfigurationManager site;
    public boolean wasInside;
    public boolean inRestrictedZone;

    // Ray casting point-in-polygon test
    public static boolean containsPoint(GLocation location, GGeoPolygon polygon) {
        GArray<GLatLng> vertices = polygon.getCoordinates();
        int n = vertices.length();
        // Fewer than three vertices enclose no area, so such a polygon never contains the point.
        if (n < 3) {
            return false;
        }
        // Longitude is treated as x and latitude as y on a flat plane, with no wrapping at the
        // antimeridian.
        double px = location.getLongitude();
        double py = location.getLatitude();
        boolean inside = false;
        // j starts at the last vertex, so the first edge tested closes the polygon from the last
        // vertex back to the first.
        int j = n - 1;
        for (int i = 0; i < n; j = i, i++) {
            GLatLng cur = vertices.at(i);
            GLatLng prev = vertices.at(j);
            double ax = cur.getLongitude();
            double ay = cur.getLatitude();
            double bx = prev.getLongitude();
            double by = prev.getLatitude();
            // An edge crosses only when its ends lie on opposite sides of the point's latitude.
            // The strict > places a vertex lying exactly on that latitude on one side only, and it
            // also ensures by differs from ay for the division below.
            boolean crosses = (ay > py) != (by > py);
            if (crosses) {
                // This is the longitude where the edge meets the point's latitude. For an edge
                // from (0,0) to (2,2) and py 1, xCross = 0 + 1*2/2 = 1. Crossings east of the
                // point toggle inside, and an odd count means inside.
                double xCross = ax + (py - ay) * (bx - ax) / (by - ay);
                if (px < xCross) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    @Override
    public final void eventsOccurred(GBriroto obj, int type, int code, Object extra) {
        if ((1 == type) && (0 != (code & 0x100))) {
            GLocation self = briroto.getUserManager().getSelf().getLocation();
            GSiteConfiguration currentSite = site.getCurrentSite();
            if (null == currentSite) {
                // Losing the site resets the state to outside, and false is reported only if the
                // user was inside before.
                boolean inside = wasInside;
                wasInside = false;
                if (inside) {
                    SiteConfigurationManager.forwardFireAlertsUpdated(site, false);
                }
            } else {
                GGeoPolygon boundary = currentSite.getBoundary();
                if (null == boundary) {
                    boolean inside = wasInside;
                    wasInside = false;
                    if (inside) {
                        SiteConfigurationManager.forwardFireAlertsUpdated(site, false);
                    }
                } else {
                    boolean newInside = containsPoint(self, boundary);
                    boolean oldInside = wasInside;
                    wasInside = newInside;
                    // The update is sent only on a transition, so repeated fixes on the same side
                    // stay silent.
                    if (newInside != oldInside) {
                        SiteConfigurationManager.forwardFireAlertsUpdated(site, newInside);
                    }
                }
            }
            // The site is read again here; the restricted-zone check runs whether or not the
            // boundary check found a site.
            GSiteConfiguration current = site.getCurrentSite();
            if (null == current) {
                setInRestrictedZone(false);
                return;
            }
            GArray<GGeoPolygon> restricted = current.getRestrictedZones();
            if (null == restricted) {
                setInRestrictedZone(false);
                return;
            }
            int n = restricted.length();
            // The first zone that contains the point wins, and the loop stops without testing the
            // rest.
            for (int i = 0; i < n; i++) {
                GGeoPolygon octagon = restricted.at(i);
                if (containsPoint(self, octagon)) {
                    setInRestrictedZone(true);
                    return;
                }
            }
            setInRestrictedZone(false);
        }
    }

    /**
     * Stores the flag and fires the invites-changed update only when the value actually changes.
     */
    public final void setInRestrictedZone(boolean value) {
        boolean old = inRestrictedZone;
        inRestrictedZone = value;
        if (value != old) {
            SiteConfigurationManager.forwardFireInvitesChanged(site, value);
        }
    }
}
