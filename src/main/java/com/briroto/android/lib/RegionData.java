package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Helpers;

public class RegionData implements GRegion
{
	public RegionData(double lat, double lng, double rds, double acc, String id) {
		m_lat = lat;
		m_lng = lng;
		m_rds = rds;
		m_acc = acc;
		m_id = id;
		// Until real values are set, expiry never comes due and distance and speed sit at the
		// float maximum.
		m_expire_time = Long.MAX_VALUE;
		m_distance = Float.MAX_VALUE;
		m_bearing = 0.0f;
		m_speed = Float.MAX_VALUE;
        m_inside = false;
        m_locked = false;
		for (int slot=0; slot<SLOT_COUNT; ++slot) {
			m_slots[slot] = 0;
		}
	}

	/**
	 * Decode the Region from the given JSON object.
	 * @param	data	The JSON data
	 */
	public void decode(GPrimitive data) {
		// Only the five persisted fields are replaced; expiry, distance, bearing, speed, slots and
		// the inside/locked flags keep their current values.
		m_lat = data.getDouble(Helpers.staticString("lat"));
		m_lng = data.getDouble(Helpers.staticString("lng"));
		m_rds = data.getDouble(Helpers.staticString("rds"));
		m_acc = data.getDouble(Helpers.staticString("acc"));
		m_id = data.getString(Helpers.staticString("id"));
	}

	/**
	 * Encode the data associated with this object into a primitive.
	 * @param data	Where the primitive will be stored.
	 * @param flags	Flags.
	 */
	public void encode(GPrimitive data, int flags) {
		data.put(Helpers.staticString("lat"), m_lat);
		data.put(Helpers.staticString("lng"), m_lng);
		data.put(Helpers.staticString("rds"), m_rds);
		data.put(Helpers.staticString("acc"), m_acc);
		// A null or empty id is left out entirely rather than written as an empty value.
		if (!Helpers.isEmpty(m_id)) {
			data.put(Helpers.staticString("id"), m_id);
		}
	}

	/**
	 *	Determine whether the given Java object is equivalent
	 *	to this object.
	 *
	 *	@param	o	The Java object to compare with this object
	 *	@return	True if this object is equivalent to the given Java
	 *			object, false otherwise.
	 */
	public boolean isEqual(GCommon o) {
		// Equality is by id alone; position, radius and accuracy are ignored. A non-RegionData
		// argument throws ClassCastException before the null check.
		RegionData right = (RegionData)o;
		if ((null == right) || !Helpers.safeEquals(m_id, right.m_id)) {
			return false;
		}
		return true;
	}

	public double getAccuracy() {
		return m_acc;
	}

	public String getId() {
		return m_id;
	}

	public double getLatitude() {
		return m_lat;
	}

	public int getLatitudeE6() {
		// Scales by one million and truncates toward zero, e.g. 47.6062095 gives 47606209 and
		// -122.3320708 gives -122332070.
		return (int)(m_lat * 1000000);
    }

	public double getLongitude() {
		return m_lng;
	}

	public int getLongitudeE6() {
		return (int)(m_lng * 1000000);
	}

	public double getRadius() {
		return m_rds;
	}

	public boolean hasLocation() {
		return Location.isValid(m_lat, m_lng);
	}

	public static final int SLOT_COUNT = 8;

	public String m_id;
	public double m_lat;
	public double m_lng;
	public double m_rds;
	public double m_acc;

	public long m_expire_time;
	public float m_distance;
	public float m_bearing;
	public float m_speed;
	public long m_slots[] = new long[SLOT_COUNT];
    public boolean m_inside;
    public boolean m_locked;
}
