package com.briroto.android.mapprovider;

/**
 * Base class (similar to interface) that should be implemented by factories that provide
 * generic map elements, ex. {@link GMapElementMarker}, {@link GMapElementCircle},
 * {@link GMapElementPolyline}, etc.
 *
 * @see GMapElementMarker
 * @see GMapElementCircle
 * @see GMapElementPolyline
 */

public class GMapElement {

    /**
     * Apply changes to a given map element, creating or deleting elements on the map as
     * necessary to reflect changes such as position, title, etc.
     */

    public boolean applyChanges() {
        // Records the applied state, so the next pass only pushes what changed since; each
        // element subclass delegates here once it has applied its values.
        _lastVisible = _visible;
        _lastZIndex = _zIndex;
        return true;
    }

    /**
     * Takes the element off the map; providers override it.
     */
    protected void destroy() {}

    public boolean _visible = true;
    public boolean _lastVisible = true;
    public int _zIndex;
    public int _lastZIndex;

    /**
     * Set state of element to a new Z index value.
     *
     * @param zIndex New z-index value.
     */

    public void setZIndex(int zIndex) { _zIndex = zIndex; }

    /**
     * Configure element visibility.
     *
     * @param visible {@code true} if the element should be visible, {@code false} otherwise.
     */

    public void setVisible(boolean visible) { _visible = visible; }
}
