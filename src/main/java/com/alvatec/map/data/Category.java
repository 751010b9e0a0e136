package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.iw;

/**
 * This class represents category information. 
 *
 */
public class Category implements NBIObject {
	private iw category;

	/**
	 * Constructor for class Category.
	 * @param obj Object describing the internal category object.
	 */
	public Category(Object obj) {
		// The object must be an iw, otherwise the cast throws ClassCastException.
		category = (iw) obj;
	}

	/**
	 * Constructor for class category. 
	 * The constructor takes a category code and creates its iw object internally.
	 * The created object can be used for deriving the category name.
	 * @param code A string representing the category code.
	 * @param name A string representing the category name.
	 */
	public Category(String code, String name) {
		// Builds a new iw from the given code and name.
		category = new iw(code, name);
	}

	/**
	 * Get the category code associated with a category.
	 * @return String identifying the category for internal use.
	 */
	public String getCode() {
		// All accessors read the wrapped iw on each call, and nothing is cached here.
		return category.getCode();
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return category;
	}

	/**
	 * Find the category name for the category code.
	 * @return A string representing the category name.
	 */
	public String getName() {
		return category.getName();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return category.toString();
	}


}
