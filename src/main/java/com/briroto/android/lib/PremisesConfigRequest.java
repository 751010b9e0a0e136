package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;

/**
 * JSON request for premises configuration queries
 */
public class PremisesConfigRequest extends JsonCommand
{
	/**
	 * Creates PremisesConfigRequest
	 */
	public PremisesConfigRequest(HandoffSink result, String code2, GLatLng location)
	{
		super();

		this.listener = result;
		m_code2 = code2;
		m_location = location;
	}

	/**
	 * Returns REST method type
	 */
	@Override
	public int methodType()
	{
		return METHOD_GET;
	}

	/**
	 * Returns address of requested configuration
	 */
	@Override
	public boolean url(StringBuilder builder)
	{
		// Each query parameter is appended only when its field is non-null; with neither set the
		// address is the bare path.
		builder.append("premises/config");

		if ((null != m_code2))
		{
			builder.append("?code=");
			builder.append(m_code2);
		}

		if ((null != m_location))
		{
			builder.append((null != m_code2) ? "&location=" : "?location=");
			// Latitude and longitude form one comma-separated value, for example 47.6,-122.3.
			builder.append(m_location.getLatitude());
			builder.append(',');
			builder.append(m_location.getLongitude());
		}

		return false;
	}

	/** Requested code2 */
	public String m_code2;

	/** Requested location */
	public GLatLng m_location;
}
