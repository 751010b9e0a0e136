package com.briroto.android.mapfragment;

import android.view.View;

/**
 * Layers button of GMapFragment: listeners may take the click (OnClickOverlayButton returns
 * true); otherwise the layers dialog opens for the fragment's map control.
 */
public final class LayersClickListener implements View.OnClickListener
{
    public final GMapFragment fragment;

    public LayersClickListener(GMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        for (GMapFragment.OnClickOverlayButton listener : fragment.overlayButtonListeners.getImmutableList())
        {
            if (listener.onClickOverlayButton(fragment))
            {
                return;
            }
        }
        if (null != fragment.getMapControl())
        {
            GMapLayersDialog.show(fragment);
        }
    }
}
