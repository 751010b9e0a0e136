package com.briroto.android.mapfragment;

import android.view.View;

/**
 * Zoom-out button of GMapFragment: zooms the map out and tells the zoom button listeners.
 */
public final class ZoomDownClickListener implements View.OnClickListener
{
    public final GMapFragment fragment;

    public ZoomDownClickListener(GMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        if (null != fragment.getMapControl())
        {
            fragment.getMapControl().zoomOut(true);
        }
        for (GMapFragment.OnClickZoomButton listener : fragment.zoomButtonListeners.getImmutableList())
        {
            listener.onClickZoomButton(fragment, true);
        }
    }
}
