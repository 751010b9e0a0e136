/*
 * Extends the public GGroupBranding with setters for branding fields, preview-image setters that
 * take GDrawable values, and conversion to and from GPrimitive. update reads branding from a
 * GPrimitive and is also handed the GBrirotoPrivate platform, while toPrimitive produces a
 * GPrimitive.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

public interface GGroupBrandingPrivate extends GGroupBranding
{
    public void setAvatarPath(String avatarPath);

    public void setLogoPath(String logoPath);

    public void setHeaderHref(String headerHref);

    public void setAdHref(String adHref);

    public void setAdPath(String adPath);

    public void setTagNickname(String tagNickname);

    /**
     * Colors and logo alignment are passed as String values.
     */
    public void setPrimaryColor(String color);

    public void setSecondaryColor(String color);

    public void setTertiaryColor(String color);

    public void setLogoAlignment(String alignment);

    public void setHeaderColor(String headerColor);

    public void setAvatarAppliedToMembers(boolean avatarAppliedToMembers);

    public void setNicknameAppliedToMembers(boolean nicknameAppliedToMembers);

    /**
     * Routes are written as a GVector but read back from getDefinedRoutesAndPois as a GArray; both
     * hold GDefinedRoute elements.
     */
    public void setDefinedRoutes(GVector<GDefinedRoute> routes);

    public GArray<GDefinedRoute> getDefinedRoutesAndPois();

    public void update(GPrimitive groupBrandingPrimitive, GBrirotoPrivate briroto);

    public GPrimitive toPrimitive();

    public void setDisplayEntireRoute(boolean val);

    public void setPreviewAvatar(GDrawable avatar);

    public void setPreviewLogo(GDrawable logo);

    public void setPreviewAd(GDrawable ad);
}
