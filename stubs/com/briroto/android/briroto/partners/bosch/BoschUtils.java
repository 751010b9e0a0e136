// Stand-in for the app's bridge to Bosch's mySPIN SDK (partners.bosch.BoschUtils; neither the
// bridge nor the vendor SDK is in the code or served by a registry), which links the phone to a
// car head unit. Only the members the second generation's activities call. The head unit is the
// one connectHeadUnit() attaches (the car's side); while it is connected the app goes to auto
// mode and a map's overlay button is handled as that switch.
package com.briroto.android.briroto.partners.bosch;

import android.app.Activity;
import android.app.Application;

import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.mapfragment.GMapFragment;

public class BoschUtils
{
    private static Application _application;
    private static boolean _connected;

    private static final GMapFragment.OnClickOverlayButton _overlayButton = new GMapFragment.OnClickOverlayButton()
    {
        @Override
        public boolean onClickOverlayButton(GMapFragment f)
        {
            if (_connected)
            {
                AutoState.getInstance().setAutoMode(true);
            }
            return _connected;
        }
    };

    //! The car's side: a head unit attaches (true) or goes away (false).
    public static void connectHeadUnit(boolean connected)
    {
        _connected = connected;
    }

    public static void registerApplication(Application application)
    {
        _application = application;
    }

    public static boolean isConnected()
    {
        return (_application != null) && _connected;
    }

    public static void addOnClickOverlayButton(GMapFragment fragment)
    {
        fragment.addOnClickOverlayButton(_overlayButton);
    }

    public static void removeOnClickOverlayButton(GMapFragment fragment)
    {
        fragment.removeOnClickOverlayButton(_overlayButton);
    }

    public static void checkAutoMode(Activity activity)
    {
        if (isConnected())
        {
            AutoState.getInstance().setAutoMode(true);
        }
    }
}
