package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;

/**
 * 
 * <pre>
 *     users/<user id>/pois
 * 
 * NOTE: This class always requests the POIs of the current user.
 * 
 * </pre>
 */
public class PoiListRequest extends JsonCommand
{
	public PoiListRequest(GBriroto briroto, HandoffSink listener)
	{
		m_briroto = briroto;
		this.listener = listener;
	}

	@Override
	public int methodType()
	{
		return METHOD_GET;
	}

	@Override
	public boolean url(StringBuilder builder)
	{
		// The user id is read when the URL is built, not at construction. The self user must
		// already exist at that point.
		String userId = m_briroto.getUserManager().getSelf().getId();
		builder.append("users/");
		builder.append(userId);
		builder.append("/pois");
		return false;
	}

	public GBriroto m_briroto;
}
