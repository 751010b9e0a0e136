package com.briroto.android.mapprovider.googlev2;

/**
 * Called on the first move of each touch gesture over a wrapped map.
 */
public interface GTouchableWrapper$UpdateMapAfterUserInteraction {
    public void onUpdateMapAfterUserInteraction();
}
