/*
 * Splits a millisecond timestamp into GMT calendar fields held in public ints; Set can be called
 * again to reuse the same calendar for another time.
 */
package com.briroto.platform.common;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GDateTime {

	public int m_nYear;
	public int m_nMonth;
	public int m_nDay;
	public int m_nHour;
	public int m_nMinute;
	public int m_nSeconds;
	public int m_nMilliseconds;
	
	protected Calendar m_oCalendar;
	
	public GDateTime(long lTime) {
		
		// The calendar is fixed to GMT, so the fields never follow the device's local zone.
		m_oCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US); 
		
		Set(lTime);
	}

	public void Set(long lTime) {

		// set time on the GMT calendar
		m_oCalendar.setTime(new Date(lTime));
		
		// get time components
		m_nYear = m_oCalendar.get(Calendar.YEAR) % 100;			// two-digit year
		m_nMonth = m_oCalendar.get(Calendar.MONTH) + 1;			// Calendar months are zero-based
		m_nDay = m_oCalendar.get(Calendar.DAY_OF_MONTH);
		m_nHour = m_oCalendar.get(Calendar.HOUR_OF_DAY);
		m_nMinute = m_oCalendar.get(Calendar.MINUTE);
		m_nSeconds = m_oCalendar.get(Calendar.SECOND);
		m_nMilliseconds = m_oCalendar.get(Calendar.MILLISECOND);
	}
}
