/*
 * Holds an integer type, a name and a string value, set once in the constructor and exposed only
 * through getters with no setters.
 */
package com.briroto.android.lib;

/* package */ class MethodArgument
	implements GMethodArgument
{
	public MethodArgument(int type, String name, String value)
	{
		_type = type;
		_name = name;
		_value = value;
	}
	
	public int getType()
	{
		return _type;
	}

	public String getName()
	{
		return _name;
	}

	public String getValue()
	{
		return _value;
	}
	
	private int _type;
	private String _name;
	private String _value;
}
