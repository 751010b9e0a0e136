/*
 * Dialog type with only an empty constructor and no behaviour of its own.
 */
package com.briroto.android.briroto;

public class DialogCreateTwitterChannel extends DialogBase
{
	public DialogCreateTwitterChannel()
	{
	}
}
