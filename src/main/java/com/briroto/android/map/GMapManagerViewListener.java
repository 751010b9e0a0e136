package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * The view hosting a map manager: places the provider logo and shows other views on request.
 */
public interface GMapManagerViewListener extends GCommon
{
    void configureLogo(GPrimitive logoConfiguration);
    void showView(int type, GPrimitive parms);
}
