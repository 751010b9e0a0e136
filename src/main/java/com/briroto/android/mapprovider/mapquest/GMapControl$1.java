package com.briroto.android.mapprovider.mapquest;

class GMapControl$1 implements Runnable
{
    final GMapControl control;

    GMapControl$1(GMapControl control)
    {
        this.control = control;
    }

    /**
     * The flag is cleared before invalidating, so the invalidate's cancelRefresh has nothing to
     * remove and postRefresh can queue again.
     */
    public void run()
    {
        control.refreshPending = false;
        if(control.mapView != null)
            control.mapView.invalidate();
    }
}
