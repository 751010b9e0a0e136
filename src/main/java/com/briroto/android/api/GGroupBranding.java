package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GGroupBranding extends GCommon
{
    GArray<GDefinedRoute> getDefinedPois();
    GArray<GDefinedRoute> getDefinedRoutes();
    boolean shouldDisplayEntireRoute();
    boolean isNicknameAppliedToMembers();
    boolean isAvatarAppliedToMembers();
    GImage getAvatar();
    String getHeaderHref();
    GArray<GGroupAd> getAds();
    String getTagNickname();
    GImage getLogo();
    String getLogoAlignment();
    String getPrimaryColor();
    String getSecondaryColor();
    String getTertiaryColor();
    String getHeaderColor();
}
