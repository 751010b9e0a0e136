/*
 * Builds a group's visual theme from a GPrimitive and writes it back out with toPrimitive using
 * the same keys: name, palette colors, default avatar and nickname, header, and an ad carousel.
 * Every image comes from a URL or path and is wrapped in a CachedImage tied to the briroto image
 * cache and loaded at once. Image URLs read in the constructor have their file name URL-encoded,
 * while the path setters take paths as given. The ad setters change only the first ad and keep the
 * rest in order.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GImage;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class GroupTheme implements GGroupThemePrivate
{

	/**
	 * Ads are stored in display order; the setters treat index 0 as the ad being edited.
	 */
	public GImageCachePrivate	imageCache;				public GVector<GGroupAd>	_ads;
	public GImagePrivate	 	_avatar;
	public GImagePrivate	 	_logo;
	public String				_name;
	public String				_primaryColor;
	public String				_secondaryColor;
	public String				_tertiaryColor;
	public boolean				_avatarAppliedToMembers;		// Whether the default avatar should be applied to the members of the current group
	public String				_headerColor;					// The background color for the header
	public String				_headerHref;					// The link of the header
	public String				_logoAlignment;					// The desired alignment of the logo (from BrirotoConstants)
	public String				_tagNickname;					// The default nickname
	public boolean				_nicknameAppliedToMembers;		// Whether the default nickname should be applied to the members of the current group

	/**
	 * Every section of the theme is optional; a missing palette, header, avatar or userName
	 * section leaves its fields null, except the two applyToMembers flags, which default to true.
	 */
	public GroupTheme(GPrimitive theme, GBrirotoPrivate briroto)
	{
		// briroto must be non-null. The cache taken here is reused by every later path setter.
		imageCache = briroto.getImageCachePrivate();
		this._ads = new GVector<GGroupAd>();
		this._name = theme.getString(Helpers.staticString("name"));

		GPrimitive palette = theme.get(Helpers.staticString("palette"));
		if (palette != null) {
			_primaryColor = palette.getString(Helpers.staticString("primary"));
			_secondaryColor = palette.getString(Helpers.staticString("secondary"));
			_tertiaryColor = palette.getString(Helpers.staticString("tertiary"));
		}

		GPrimitive avatar = theme.get(Helpers.staticString("avatar"));
		// Set before the avatar section is read, so a theme without an avatar section or without
		// the key still applies the avatar to members.
		_avatarAppliedToMembers = true;
		if (avatar != null) {
			String defaultAvatarUrl = avatar.getString(Helpers.staticString("default"));
			if (defaultAvatarUrl != null) {
				_avatar = new CachedImage(encodeImageName(defaultAvatarUrl), null);
				_avatar.attachCache(imageCache);
				_avatar.load();
			}

			if (avatar.hasKey(Helpers.staticString("applyToMembers"))) {
				_avatarAppliedToMembers = avatar.getBool(Helpers.staticString("applyToMembers"));
			}
		}

		GPrimitive userName = theme.get(Helpers.staticString("userName"));
		_nicknameAppliedToMembers = true;
		if (userName != null) {
			_tagNickname = userName.getString(Helpers.staticString("default"));

			if (userName.hasKey(Helpers.staticString("applyToMembers"))) {
				_nicknameAppliedToMembers = userName.getBool(Helpers.staticString("applyToMembers"));
			}
		}

		GPrimitive header = theme.get(Helpers.staticString("header"));
		if (header != null) {
			_headerHref = header.getString(Helpers.staticString("href"));
			_headerColor = header.getString(Helpers.staticString("background"));

			// The center alignment default applies only when a header section exists; with no
			// header, _logoAlignment stays null.
			if (header.hasKey(Helpers.staticString("logo_alignment"))) {
				_logoAlignment = header.getString(Helpers.staticString("logo_alignment"));
			} else {
				_logoAlignment = BrirotoConstants.LOGO_ALIGN_CENTER();
			}

			String logoUrl = header.getString(Helpers.staticString("logo"));
			if (logoUrl != null) {
				_logo = new CachedImage(encodeImageName(logoUrl), null);
				_logo.attachCache(imageCache);
				_logo.load();
			}
		}

		GPrimitive adCarousel = theme.get(Helpers.staticString("adCarousel"));
		if (adCarousel != null) {
			GPrimitive ads = adCarousel.get(Helpers.staticString("ads"));
			// A non-array "ads" value is ignored and leaves the carousel empty.
			if (ads != null && ads.isArray()) {
				GArray<GPrimitive> adsArray = ads.getArray();
				int numAds = adsArray.length();
				for(int i = 0; i < numAds; i++) {
					GPrimitive p = adsArray.at(i);
					String link = p.getString(Helpers.staticString("href"));
					String image = p.getString(Helpers.staticString("image"));

					CachedImage logo = null;
					// An ad without an image is still added, with a null image, so its link is
					// kept.
					if (image != null) {
						logo = new CachedImage(encodeImageName(image), null);
						logo.attachCache(imageCache);
						logo.load();
					}
					_ads.addElement(new GroupAdImpl(link, logo));
				}
			}
		}
	}

	@Override
	public GArray<GGroupAd> getAds() {
		return _ads;
	}

	@Override
	public GImage getAvatar() {
		return _avatar;
	}

	@Override
	public String getHeaderColor() {
		return _headerColor;
	}

	@Override
	public String getHeaderHref() {
		return _headerHref;
	}

	@Override
	public String getLogoAlignment() {
		return _logoAlignment;
	}

	@Override
	public GImage getLogo() {
		return _logo;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getPrimaryColor() {
		return _primaryColor;
	}

	@Override
	public String getSecondaryColor() {
		return _secondaryColor;
	}

	@Override
	public String getTagNickname() {
		return _tagNickname;
	}

	@Override
	public String getTertiaryColor() {
		return _tertiaryColor;
	}

	@Override
	public boolean isAvatarAppliedToMembers() {
		return _avatarAppliedToMembers;
	}

	@Override
	public boolean isNicknameAppliedToMembers() {
		return _nicknameAppliedToMembers;
	}

	@Override
	public void setAdHref(String href) {
		// Creates the first ad if none exist; otherwise it keeps the current image and changes
		// only the link.
		if (_ads.size() == 0) {
			_ads.addElement(new GroupAdImpl(href, null));
		} else {
			GGroupAd ad = _ads.at(0);
			GroupAdImpl newAd = new GroupAdImpl(href, (GImagePrivate)ad.getImage());
			replaceFirstAd(newAd);
		}
	}

	// Replaces the first ad and keeps the order of the other ads.
	private void replaceFirstAd(GGroupAd newAd) {
		// Appending the new ad and then rotating the others behind it restores the order. For
		// example, [A, B, C] becomes [B, C, N], and two rotations give [C, N, B] and then [N, B,
		// C].
		_ads.removeElementAt(0);
		_ads.addElement(newAd);
		for (int i = _ads.size() - 1; i > 0; --i) {
			GGroupAd moved = _ads.at(0);
			_ads.removeElementAt(0);
			_ads.addElement(moved);
		}
	}

	@Override
	public void setAdPath(String imagePath) {
		// A null path removes only the first ad's image and keeps its link; with no ads nothing is
		// added.
		if (imagePath == null) {
			if (_ads.size() != 0) {
				GGroupAd ad = _ads.at(0);				
				GroupAdImpl newAd = new GroupAdImpl(ad.getLink(), null);
				replaceFirstAd(newAd);
			}
			return;
		}

		// The path is used as given and is not passed through encodeImageName.
		CachedImage image = new CachedImage(imagePath, null);
		image.attachCache(imageCache);
		image.load();
		if (_ads.size() == 0) {
			_ads.addElement(new GroupAdImpl(null, image));
		} else {
			GGroupAd ad = _ads.at(0);
			GroupAdImpl newAd = new GroupAdImpl(ad.getLink(), image);
			replaceFirstAd(newAd);
		}
	}

	@Override
	public void setAvatarAppliedToMembers(boolean avatarApplied) {
		_avatarAppliedToMembers = avatarApplied;
	}

	@Override
	public void setAvatarPath(String imagePath) {
		// A null path clears the avatar, so toPrimitive then writes no "default" avatar entry.
		if (imagePath == null) {
			_avatar = null;
			return;
		}

		_avatar = new CachedImage(imagePath, null);
		_avatar.attachCache(imageCache);
		_avatar.load();
	}

	@Override
	public void setHeaderColor(String headerColor) {
		_headerColor = headerColor;
	}

	@Override
	public void setHeaderHref(String headerHref) {
		_headerHref = headerHref;
	}

	@Override
	public void setLogoAlignment(String logoAlignment) {
		_logoAlignment = logoAlignment;
	}

	@Override
	public void setLogoPath(String imagePath) {
		if (imagePath == null) {
			_logo = null;
			return;
		}

		_logo = new CachedImage(imagePath, null);
		_logo.attachCache(imageCache);
		_logo.load();
	}

	@Override
	public void setNicknameAppliedToMembers(boolean nicknameApplied) {
		_nicknameAppliedToMembers = nicknameApplied;
	}

	@Override
	public void setPreviewAd(GDrawable image) {
		// The preview image is built from a drawable with a null URL.
		CachedImage imageObj = new CachedImage(null, image);
		if (_ads.size() == 0) {
			_ads.addElement(new GroupAdImpl(null, imageObj));
		} else {
			GGroupAd ad = _ads.at(0);
			GroupAdImpl newAd = new GroupAdImpl(ad.getLink(), imageObj);
			replaceFirstAd(newAd);
		}
	}

	@Override
	public void setPreviewAvatar(GDrawable image) {
		// Preview images have no URL, so toPrimitive leaves them out of the avatar and logo
		// sections.
		_avatar = new CachedImage(null, image);
	}

	@Override
	public void setPreviewLogo(GDrawable image) {
		_logo = new CachedImage(null, image);
	}

	@Override
	public void setPrimaryColor(String color) {
		_primaryColor = color;
	}

	@Override
	public void setSecondaryColor(String color) {
		_secondaryColor = color;
	}

	@Override
	public void setTagNickname(String tagNickname) {
		_tagNickname = tagNickname;
	}

	@Override
	public void setTertiaryColor(String color) {
		_tertiaryColor = color;
	}

	@Override
	public GPrimitive toPrimitive() {
		GPrimitive theme = CoreFactory.createPrimitive(2);
		theme.put(Helpers.staticString("name"), _name);

		GPrimitive palette = CoreFactory.createPrimitive(2);
		palette.put(Helpers.staticString("primary"), _primaryColor);
		palette.put(Helpers.staticString("secondary"), _secondaryColor);
		palette.put(Helpers.staticString("tertiary"), _tertiaryColor);
		theme.put(Helpers.staticString("palette"), palette);

		GPrimitive avatar = CoreFactory.createPrimitive(2);
		// Only an avatar with a URL is written, while applyToMembers is always written, so a
		// decoded theme keeps the flag even without an avatar.
		if (_avatar != null && _avatar.getUrl() != null) {
			avatar.put(Helpers.staticString("default"), _avatar.getUrl());
		}
		avatar.put(Helpers.staticString("applyToMembers"), _avatarAppliedToMembers);
		theme.put(Helpers.staticString("avatar"), avatar);

		GPrimitive nickname = CoreFactory.createPrimitive(2);
		nickname.put(Helpers.staticString("default"), _tagNickname);
		nickname.put(Helpers.staticString("applyToMembers"), _nicknameAppliedToMembers);
		theme.put(Helpers.staticString("userName"), nickname);

		GPrimitive header = CoreFactory.createPrimitive(2);
		header.put(Helpers.staticString("background"), _headerColor);
		header.put(Helpers.staticString("href"), _headerHref);
		header.put(Helpers.staticString("logo_alignment"), _logoAlignment);
		if (_logo != null && _logo.getUrl() != null) {
			header.put(Helpers.staticString("logo"), _logo.getUrl());
		}
		theme.put(Helpers.staticString("header"), header);

		GPrimitive adCarousel = CoreFactory.createPrimitive(2);
		GPrimitive ads = CoreFactory.createPrimitive(1);
		int adsCount = _ads.size();
		for (int i = 0; i < adsCount; ++i) {
			GGroupAd ad = _ads.at(i);
			GPrimitive adp = CoreFactory.createPrimitive(2);
			// Empty or null links are left out, so decoding gives a null href for that ad.
			if (!Helpers.isEmpty(ad.getLink())) {
				adp.put(Helpers.staticString("href"), ad.getLink());
			}
			if (ad.getImage() != null) {
				adp.put(Helpers.staticString("image"), ad.getImage().getUrl());
			}
			ads.put(adp);
		}
		adCarousel.put(Helpers.staticString("ads"), ads);
		theme.put(Helpers.staticString("adCarousel"), adCarousel);
		return theme;
	}

	// URL-encodes the file name part of the URL unless it is already encoded
	public final String encodeImageName(String url) {
		if (url == null) {
			return null;
		}
		// lastIndexOf returns -1 when there is no slash, so fileDivider is 0 and the URL is
		// returned unchanged.
		int fileDivider = url.lastIndexOf('/') + 1;
		if (fileDivider > 0) {
			String fileName = Helpers.substr(url, fileDivider);
			// A name that decodes to itself has no escapes and is encoded. A name such as
			// "a%20b.png" decodes to something different, so it is kept, which stops
			// already-encoded names from being encoded twice.
			if (fileName != null && Helpers.urlDecode(fileName).equals(fileName)) {
				fileName = Helpers.urlEncode(fileName);
			}
			// Rejoins the unchanged prefix, including the final slash, with the possibly encoded
			// name.
			url = Helpers.substrlen(url, 0, fileDivider) + fileName;
		}
		return url;
	}
}
