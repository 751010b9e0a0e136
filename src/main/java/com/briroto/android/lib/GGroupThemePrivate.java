/*
 * Describes a group theme as one GCommon object with readable fields and matching setters. The
 * readable fields are the name, avatar and logo as GImage, a nickname, three colors, a header link
 * and color, a logo alignment, two member flags and a list of ads. Avatar and logo are read as
 * GImage but written as string paths, or as a GDrawable for previews. Ads are read as a
 * GArray<GGroupAd> but written through a single href and path.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;

public interface GGroupThemePrivate extends GCommon
{
    public String getName();

    public GImage getAvatar();

    public GImage getLogo();

    public String getTagNickname();

    public String getPrimaryColor();

    public String getSecondaryColor();

    public String getTertiaryColor();

    public String getHeaderHref();

    public String getLogoAlignment();

    public String getHeaderColor();

    public boolean isAvatarAppliedToMembers();

    public boolean isNicknameAppliedToMembers();

    public GArray<GGroupAd> getAds();

    public void setAvatarPath(String avatarPath);

    public void setLogoPath(String logoPath);

    public void setHeaderHref(String href);

    public void setTagNickname(String tagNickname);

    /**
     * Colors are passed and returned as String values, not ints.
     */
    public void setPrimaryColor(String primaryColor);

    public void setSecondaryColor(String secondaryColor);

    public void setTertiaryColor(String tertiaryColor);

    public void setLogoAlignment(String logoAlignment);

    public void setHeaderColor(String color);

    public void setAvatarAppliedToMembers(boolean avatarAppliedToMembers);

    public void setNicknameAppliedToMembers(boolean nicknameAppliedToMembers);

    public void setPreviewAvatar(GDrawable avatar);

    public void setPreviewLogo(GDrawable logo);

    public void setAdHref(String href);

    public void setAdPath(String path);

    public void setPreviewAd(GDrawable previewAd);

    /**
     * Returns the whole theme as one GPrimitive, the same type GGroupPrivate.updateBranding
     * accepts.
     */
    public GPrimitive toPrimitive();
}
