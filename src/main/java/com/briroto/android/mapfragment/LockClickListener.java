package com.briroto.android.mapfragment;

import android.view.View;

/**
 * Lock button of GMapFragment: tells the lock button listeners.
 */
public final class LockClickListener implements View.OnClickListener
{
    public final GMapFragment fragment;

    public LockClickListener(GMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        for (GMapFragment.OnClickLockButton listener : fragment.lockButtonListeners.getImmutableList())
        {
            listener.onClickLockButton(fragment);
        }
    }
}
