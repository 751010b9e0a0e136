package com.briroto.android.lib;

import com.briroto.android.api.GChronoTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Implementation of the chrono trigger.
 */
class ChronoTrigger implements GChronoTrigger {
	/**
	 * Leaves name, ticket and time unset; _time stays 0 until decode() fills it.
	 */
	public ChronoTrigger()
	{
		_commonTrigger = new Trigger(2);
	}

	/**
	 * Creates a chrono-trigger.
	 * @param name Name.
	 * @param autoSend Auto-send flag.
	 * @param ticket Linked ticket
	 * @param time Time
	 */
	public ChronoTrigger(String name, boolean autoSend, GTicket ticket, long time)
	{
		// Both constructors pass the same type 2, so the type reads the same whether built
		// directly or decoded.
		_commonTrigger = new Trigger(2, name, autoSend, ticket);
		_time = time;
	}

	/**
	 * Gets the identifier for this item.
	 * @return Item identifier.
	 */
	public String getId() {
		return _commonTrigger.getId();
	}

	/**
	 * Gets the name for this item.
	 * @return Item name.
	 */
	public String getName() {
		return _commonTrigger.getName();
	}

	/**
	 * Gets the type for this item.
	 * @return Item type.
	 */
	public int getType() {
		return _commonTrigger.getType();
	}

	/**
	 * Gets the time constraint
	 * @return Time constraint
	 */
	public GTimeConstraint getTimeConstraint()
	{
		return _commonTrigger.getTimeConstraint();
	}

	/**
	 * Return flag indicating whether or not to send the ticket automatically
	 * @return flag indicating whether or not to send the ticket automatically
	 */
	public boolean autoSend()
	{
		return _commonTrigger.autoSend();
	}

	/**
	 * Gets the linked ticket
	 * @return Linked ticket
	 */
	public GTicket getTicket()
	{
		return _commonTrigger.getTicket();
	}

	/**
	 * Gets the time
	 * @return Time
	 */
	public long getTime() {return _time;}

	/**
	 * Encodes this trigger to a Primitive object.
	 * @param primitive Primitive object.
	 * @param flags Flags to describe object encoding.
	 */
	public void encode(GPrimitive primitive, int flags) {
		// Common trigger fields and time share one primitive. decode() reads the same "time" key
		// back, so the two methods must stay in step.
		_commonTrigger.encode(primitive, flags);
		primitive.put(Helpers.staticString("time"), _time);
	}

	/**
	 * Decodes this trigger from a Primitive object.
	 * @param primitive Primitive object.
	 */
	public void decode(GPrimitive primitive) {
		_commonTrigger.decode(primitive);
		_time = primitive.getLong(Helpers.staticString("time"));
	}

	/**
	 * Every accessor except getTime delegates here.
	 */
	private Trigger _commonTrigger;
	private long _time;
}
