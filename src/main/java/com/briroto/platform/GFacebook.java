package com.briroto.platform;

import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.common.Helpers;

import java.util.HashMap;

public class GFacebook
{
    @SuppressWarnings("serial")
    public static class Params extends HashMap<String, String>
    {
    }

    public interface Callback
    {
        void FacebookPostResult(boolean fSuccess, String strError);
    }

    /**
     * Posts in the constructor and calls back before it returns. A null or empty error string
     * means success. Needs BrirotoService.ms_oThis set.
     */
    public GFacebook(Callback oCallback, Params oParams)
    {
        String strError = BrirotoService.ms_oThis.GetFacebook().PostToWall(oParams);
        if (Helpers.IsEmpty(strError))
        {
            oCallback.FacebookPostResult(true, null);
        }
        else
        {
            oCallback.FacebookPostResult(false, strError);
        }
    }

    public static void SetUpgradedSession(String strSession)
    {
        BrirotoService.ms_oThis.GetFacebook().SetUpgradedSession(strSession);
    }
}
