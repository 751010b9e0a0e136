/*
 * Keeps an ad's link and image exactly as given to the constructor and returns them, unchanged,
 * through the GGroupAd getters.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GImage;

public class GroupAdImpl implements GGroupAd
{
	public String				link;
	public GImagePrivate		image;

	public GroupAdImpl(String link, GImagePrivate image)
	{
		this.link = link;
		this.image = image;
	}

	//
	// GGroupAd Interface
	//
	
	@Override
	public String getLink()
	{
		return link;
	}
	
	@Override
	public GImage getImage()
	{
		return image;
	}		
}
