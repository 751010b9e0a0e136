/*
 * Keeps visibility and z-index beside their last applied values so subclasses push only changes;
 * applyChanges here records the current values as applied.
 */
package com.briroto.android.briroto.map;

/**
 *
 * Base class for elements on map.
 *
 */
public class WearMapElement {

    protected boolean visible = true;
    protected int zIndex = 0;

    protected boolean appliedVisible = true;
    protected int appliedZIndex = 0;

    public void setVisible(boolean val) {
        this.visible = val;
    }

    public void setZIndex(int val) {
        this.zIndex = val;
    }

    public boolean applyChanges() {
        appliedVisible = visible;
        appliedZIndex = zIndex;
        return true;
    }
}
