package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPersistable;

public interface GPlacePrivate extends GPlace, GPersistable
{
    public String getAddressLine2();
    public String getPhoneNumber();
    public String getAddressLine1();
    public void setAddressLine2(String addressLine2);
    public GImage getImage();
    public void setImage(GDrawable drawableFromPlatform);
    public void setLocation(double latitude, double longitude);
    public void setName(String name);
    public void setAddressLine1(String addressLine1);
    public void setPhoneNumber(String phoneNumber);
}
