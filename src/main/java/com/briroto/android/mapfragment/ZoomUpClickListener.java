package com.briroto.android.mapfragment;

import android.view.View;

/**
 * Zoom-in button of GMapFragment: zooms the map in and tells the zoom button listeners.
 */
public final class ZoomUpClickListener implements View.OnClickListener
{
    public final GMapFragment fragment;

    public ZoomUpClickListener(GMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        if (null != fragment.getMapControl())
        {
            fragment.getMapControl().zoomIn(true);
        }
        for (GMapFragment.OnClickZoomButton listener : fragment.zoomButtonListeners.getImmutableList())
        {
            listener.onClickZoomButton(fragment, false);
        }
    }
}
