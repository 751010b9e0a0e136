/*
 * Holds a postal address as six strings set by the constructor and returns each one through the
 * GAddress getters. The fields are public, so other classes can also read or overwrite them
 * directly, without the getters.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAddress;

public class AddressImpl implements GAddress
{
	public AddressImpl(String line1, String line2, String city, String state, String zip, String country)
	{
		m_line1 = line1;
		m_line2 = line2;
		m_city = city;
		m_state = state;
		m_zip = zip;
		m_country = country;
	}

	@Override
	public String getCity()
	{
		return m_city;
	}

	@Override
	public String getCountry()
	{
		return m_country;
	}

	@Override
	public String getLine1()
	{
		return m_line1;
	}

	@Override
	public String getLine2()
	{
		return m_line2;
	}

	@Override
	public String getState()
	{
		return m_state;
	}

	@Override
	public String getZip()
	{
		return m_zip;
	}

	public String m_line1;
	public String m_line2;
	public String m_city;
	public String m_state;
	public String m_zip;
	public String m_country;
}
