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
        // The base element has nothing to apply and always reports success; each element subclass
        // delegates here.
        return true;
    }

    /**
     * Set state of element to a new Z index value.
     *
     * @param zIndex New z-index value.
     */

    public void setZIndex(int zIndex) {}

    /**
     * Configure element visibility.
     *
     * @param visible {@code true} if the element should be visible, {@code false} otherwise.
     */

    public void setVisible(boolean visible) {}
}
