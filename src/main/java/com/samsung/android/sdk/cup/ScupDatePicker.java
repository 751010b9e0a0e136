/*
 * Holds a date picker's current date and its minimum and maximum bounds, and validates each date
 * against month lengths and the Gregorian leap-year rule. Each accepted change is mirrored as a
 * class 12 command through getStream. The public setters share one rule: LAST_DAY stands for the
 * last day of the given month. Each bound is checked only against the other bound, while a new
 * current date must lie within both. filterResult decodes incoming date updates and change
 * callbacks, refreshes the cached date and notifies the listener.
 */
package com.samsung.android.sdk.cup;

import android.util.Log;

import java.nio.ByteBuffer;

public class ScupDatePicker extends ScupWidgetBase {

	/**
	 * Passed as a day, this resolves to the month's length: month 2 of 2024 gives 29.
	 */
	public static final int LAST_DAY = -1;
	private static final String logTag = ScupDatePicker.class.getSimpleName();

	/**
	 * The default range runs from 1 January 1950 to 31 December 2050, both inclusive.
	 */
	private int minMonth = 1;
	private int minDay = 1;
	private int minYear = 1950;
	private int maxMonth = 12;
	private int maxDay = 31;
	private int maxYear = 2050;

	private DateChangeListener dateChangeListener = null;

	/**
	 * The default of 31 December 2013 lies inside the default range. Day and month are stored as
	 * bytes.
	 */
	private byte day = (byte)31;
	private byte month = (byte)12;
	private int year = 2013;

	@SuppressWarnings("unused")
	private float spareFloat1 = 0.0f;
	@SuppressWarnings("unused")
	private float spareFloat2 = 0.0f;
	@SuppressWarnings("unused")
	private float spareFloat3 = 0.0f;
	@SuppressWarnings("unused")
	private float spareFloat4 = 0.0f;

	public ScupDatePicker(ScupDialog dialog) {
		super(dialog, 12);
	}

	@Override
	int getClassId2() {
		return 12;
	}

	@Override
	public void destroy()
	{
		super.destroy();
	}

	/**
	 * The stored byte is widened to int.
	 */
	public int getDay() {
		return day;
	}

	public int getMaxDay() {
		return this.maxDay;
	}

	public int getMaxMonth() {
		return this.maxMonth;
	}

	public int getMaxYear() {
		return this.maxYear;
	}

	public int getMinDay() {
		return this.minDay;
	}

	public int getMinMonth() {
		return this.minMonth;
	}

	public int getMinYear() {
		return this.minYear;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public void setCurrentDate(int month, int day, int year) {
		setCurrentDateInternal(month, day, year, false);
	}

	/**
	 * Like the check button, this sends action 21 with the hashCode, or 0 for null, on every call.
	 */
	public void setDateChangeListener(ScupDatePicker.DateChangeListener listener) {
		this.dateChangeListener = listener;

		CommandWriter stream = getStream();

		if (stream != null) {
			stream.beginCommand(getDialogId(), getId(), 12, 21);
			stream.putInt((listener != null ? listener.hashCode() : 0), false);
			stream.endCommand();
		}
	}

	public void setMaxDate(int month, int day, int year) {
		// LAST_DAY is resolved before validation. Example: setMaxDate(2, LAST_DAY, 2100) stores
		// day 28, because 2100 is not a leap year.
		setMaxDateInternal(month, (day == LAST_DAY) ? (day = getDaysInMonth(month, year)) : day, year, false);
	}

	public void setMinDate(int month, int day, int year) {
		setMinDateInternal(month, (day == LAST_DAY) ? (day = getDaysInMonth(month, year)) : day, year, false);
	}

	private void setCurrentDateInternal(int month, int day, int year, boolean force) {
		// LAST_DAY is replaced first, so isValidDate never sees -1.
		if (day == LAST_DAY) {
			day = getDaysInMonth(month, year);
		}

		if (!isValidDate(month, day, year)) {
			throw new IllegalArgumentException(" The date is invalid.");
		}

		// Dates equal to a bound are allowed, since only strictly later or earlier dates are
		// rejected.
		if (isAboveMaxDate(month, day, year) || isBelowMinDate(month, day, year)) {
			throw new IllegalArgumentException(" The date should be in the valid date range.");
		}

		// The byte fields are widened for comparison with the int arguments.
		if ((this.day != day) || (this.month != month) || (this.year != year) || (force)) {
			this.day = (byte)day;
			this.month = (byte)month;
			this.year = year;

			CommandWriter stream = getStream();

			if (stream != null) {
				// Action 17 carries month byte, day byte, then the year as an int.
				stream.beginCommand(getDialogId(), getId(), 12, 17);
				stream.putByte((byte)month, true);
				stream.putByte((byte)day, true);
				stream.putInt((int)year, false);
				stream.endCommand();
			}
		}
	}

	/**
	 * Examples: 2000 is a leap year through the 400 rule, 1900 is not through the 100 rule, 2024
	 * is, and 2023 is not.
	 */
	private boolean isLeapYear(int year) {
	    
		if (year % 400 == 0)
		{
	        return true;
		}
	    
		if (year % 100 == 0)
		{
	        return false;
		}
	    
		if ((year % 4) == 0)
		{
	        return true;
		}
	    
		return false;
	}

	@Override
	void sendState() {
		super.sendState();
		// The cached bounds already satisfy their range checks. This order sends both bounds before
		// the date; the cached date is sent as is, since a later minimum may lie after it.
		setMinDateInternal(minMonth, minDay, minYear, true);
		setMaxDateInternal(maxMonth, maxDay, maxYear, true);
		CommandWriter stream = getStream();
		if (stream != null) {
			stream.beginCommand(getDialogId(), getId(), 12, 17);
			stream.putByte((byte)month, true);
			stream.putByte((byte)day, true);
			stream.putInt((int)year, false);
			stream.endCommand();
		}
		// The listener id is resent last.
		setDateChangeListener(dateChangeListener);
	}

	@Override
	int filterResult(int instanceID, int classID, int actionID,
			ByteBuffer data, int offset) {
		// A mismatch returns the offset unchanged, so nothing counts as consumed.
		if (classID != 12) {
			Log.e(logTag, "Dispatch failed. classId = 12, dispatch classId = " + classID);
			return offset;
		}

		if (instanceID != getId()) {
			Log.e(logTag, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceID);
			return offset;
		}

		final int COMMAND_CALLBACK_ONDATECHANGE	 = 2;
		final int COMMAND_TRANSLATION_CURRENTDATE = 3;

		switch (actionID) {
		case COMMAND_TRANSLATION_CURRENTDATE: {
			int currentOffset = offset;

			// Layout: tag 3 plus day byte, tag 3 plus month byte, tag 3 plus a 4-byte year, 9
			// bytes in all. Day comes before month here, the reverse of the outgoing order.
			if (CommandWriter.readType(data, currentOffset) != 3) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 1;
			}

			this.day = CommandWriter.readByte(data, currentOffset + 1);

			if (CommandWriter.readType(data, currentOffset + 2) != 3) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 3;
			}

			this.month = CommandWriter.readByte(data, currentOffset + 3);

			if (CommandWriter.readType(data, currentOffset + 4) != 3) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 5;
			}

			this.year = CommandWriter.readInt(data, currentOffset + 5);

			currentOffset += 9;

			return currentOffset;
		}
		case COMMAND_CALLBACK_ONDATECHANGE: {
			int currentOffset = offset;

			// First part: tag 3 plus a 4-byte listener id, then tag 1 plus a callback type byte;
			// these 7 bytes are consumed before the listener check.
			if (CommandWriter.readType(data, currentOffset) != 3) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 1;
			}

			int callbackObjectId = CommandWriter.readInt(data, currentOffset + 1);

			if (CommandWriter.readType(data, currentOffset + 5) != 1) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 6;
			}

			byte callbackType = CommandWriter.readByte(data, currentOffset + 6);

			currentOffset += 7;

			// A local copy keeps the same listener reference for the checks and the call below.
			DateChangeListener tempListener = dateChangeListener;

			// On an unknown id or a nonzero type, only 7 bytes are consumed and the cached date is
			// left unchanged.
			if ((tempListener == null) || (tempListener.hashCode() != callbackObjectId)) {
				Log.w(logTag, "Cannot found the listener id");
				return currentOffset;
			}

			if (callbackType != 0) {
				Log.w(logTag, "Cannot found the listener type");
				return currentOffset;
			}

			// Date fields follow: tag 1 month, tag 1 day, tag 3 plus a 4-byte year, for 16 bytes
			// in the whole callback.
			if (CommandWriter.readType(data, currentOffset) != 1) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 1;
			}

			byte month = CommandWriter.readByte(data, currentOffset + 1);

			if (CommandWriter.readType(data, currentOffset + 2) != 1) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 3;
			}

			byte day = CommandWriter.readByte(data, currentOffset + 3);

			if (CommandWriter.readType(data, currentOffset + 4) != 3) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 5;
			}

			int year = CommandWriter.readInt(data, currentOffset + 5);

			currentOffset += 9;

			// The cache is updated before the listener runs, so getters inside the callback return
			// the new date.
			this.month = month;
			this.day = day;
			this.year = year;

			tempListener.onChanged(this, month, day, year);

			return currentOffset;
		}
		}

		return offset;
	}

	/**
	 * The minimum is checked only against the maximum. The current date is not rechecked, and the
	 * year is sent as a short in action 18.
	 */
	private void setMinDateInternal(int month, int day, int year, boolean force) {
		if (!isValidDate(month, day, year)) {
			throw new IllegalArgumentException(" The date is invalid.");
		}

		if (isAboveMaxDate(month, day, year)) {
			throw new IllegalArgumentException(" The date can not be higher than maximum date.");
		}

		if ((force) || (minMonth != month) || (minDay != day) || (minYear != year)) {
			minMonth = month;
			minDay = day;
			minYear = year;

			CommandWriter stream = getStream();

			if (stream != null) {
				stream.beginCommand(getDialogId(), getId(), 12, 18);
				stream.putByte((byte)month, true);
				stream.putByte((byte)day, true);
				stream.putShort((short)year, false);
				stream.endCommand();
			}
		}
	}

	/**
	 * The maximum is checked only against the minimum and is sent as action 19 with a short year.
	 */
	private void setMaxDateInternal(int month, int day, int year, boolean force) {
		if (!isValidDate(month, day, year)) {
			throw new IllegalArgumentException(" The date is invalid.");
		}

		if (isBelowMinDate(month, day, year)) {
			throw new IllegalArgumentException(" The date can not be lower than minimum date.");
		}

		if ((force) || (maxMonth != month) || (maxDay != day) || (maxYear != year)) {
			maxMonth = month;
			maxDay = day;
			maxYear = year;

			CommandWriter stream = getStream();

			if (stream != null) {
				stream.beginCommand(getDialogId(), getId(), 12, 19);
				stream.putByte((byte)month, true);
				stream.putByte((byte)day, true);
				stream.putShort((short)year, false);
				stream.endCommand();
			}
		}
	}

	/**
	 * Compares year, then month, then day. Example: with a minimum of 15 June 2000, the date 10
	 * June 2000 fails only the third test, which returns true.
	 */
	private boolean isBelowMinDate(int month, int day, int year)
	{
		if (minYear > year) return true;
		if ((minYear == year) && (minMonth > month)) return true;
		if ((minYear == year) && (minMonth == month) && (minDay > day)) return true;
		return false;
	}

	private boolean isAboveMaxDate(int month, int day, int year)
	{
		if (maxYear < year) return true;
		if ((maxYear == year) && (maxMonth < month)) return true;
		if ((maxYear == year) && (maxMonth == month) && (maxDay < day)) return true;
		return false;
	}

	/**
	 * Month must be 1 to 12 and day 1 to the month's length; any year is accepted.
	 */
	private boolean isValidDate(int month, int day, int year) {
		return ((month >= 1) && (month <= 12) && (day >= 1) && (day <= getDaysInMonth(month, year)));
	}

	/**
	 * Example: month 2 of 2100 gives 28, month 9 gives 30 and month 7 gives 31.
	 */
	private int getDaysInMonth(int month, int year)
	{
		if (month == 2) {
			if (isLeapYear(year))
				return 29;
			else
				return 28;
		}

		if ((month == 4) || (month == 6) || (month == 9) || (month == 11))
			return 30;
		else
			return 31;
	}

	public interface DateChangeListener {

		/**
		 * @param view ScupDatePicker.
		 * @param month Month.
		 * @param day Day.
		 * @param year Year.
		 */
		void onChanged(ScupDatePicker view, int month, int day, int year);
	}
}
