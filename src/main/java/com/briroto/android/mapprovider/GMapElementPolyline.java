package com.briroto.android.mapprovider;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;

/**
 * Base class (similar to interface) that should be implemented by factories that provide polyline
 * map elements/overlays.
 */

public class GMapElementPolyline extends GMapElement {

    /**
     * A summary of the last accepted track, which setTrack compares against to skip unchanged
     * data.
     */
    public GLocation firstLocation;
    public GLocation lastLocation;
    public int trackLength;
    public GTrack track;

    /**
     * Apply changes - see GMapElement for more information.
     */

    @Override
    public boolean applyChanges() {
        _lastColor = _color;
        _lastWidth = _width;
        return super.applyChanges();
    }

    public int _color;
    public float _width;
    public int _lastColor;
    public float _lastWidth;

    /**
     * Set new data for polyline.
     *
     * @param track New track.
     */

    public void setTrack(GTrack track) {
        // A null track skips all checks and clears track. The cached length and end points are
        // reset as well.
        if (null != track) {
            final GList<GLocation> locations;
            final GLocation first;
            final GLocation last;
            final int length;
            // An empty list gives length 0 with null ends. It is accepted only if the cached state
            // differs from that.
            if (null != (locations = track.getLocations())) {
                length = locations.length();
                if (length > 0) {
                    first = locations.getFirst();
                    last = locations.getLast();
                } else {
                    first = null;
                    last = null;
                }

                // only update track if it has new data
                if (length != trackLength || first != firstLocation || last != lastLocation) {
                    trackLength = length;
                    firstLocation = first;
                    lastLocation = last;
                } else {
                    return;
                }
            } else {
                // A track with no location list is ignored and the previous track is kept.
                return;
            }
        } else {
            trackLength = 0;
            firstLocation = null;
            lastLocation = null;
        }
        this.track = track;
    }

    /**
     * Set color for polyline.
     *
     * @param color Color.
     */

    public void setColor(int color) { _color = color; }

    /**
     * Set width for polyline in pixels.
     *
     * @param width Width.
     */

    public void setWidth(float width) { _width = width; }
}
