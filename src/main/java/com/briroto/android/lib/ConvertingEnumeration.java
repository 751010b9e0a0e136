/*
 * Presents source through converter: each nextElement converts one element on demand, and
 * hasMoreElements defers to source; both fields must be set before use.
 */
package com.briroto.android.lib;

import java.util.Enumeration;

public final class ConvertingEnumeration implements Enumeration {
	public Enumeration source;
	public Converter converter;

	public boolean hasMoreElements() {
		return source.hasMoreElements();
	}

	public Object nextElement() {
		Object o = source.nextElement();
		return converter.convert(o);
	}
}
