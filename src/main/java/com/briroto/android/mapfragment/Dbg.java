/*
 * Holds debug switches and formats a throwable and its whole cause chain as text laid out like a
 * printed stack trace.
 */
package com.briroto.android.mapfragment;

public abstract class Dbg
{
	public final static String TAG = "DBG";
	
	public final static boolean DEBUG = false;
	
	/**
	*	Returns a stack trace for the specified throwable and the throwable's causes.
	*/
	public static StringBuilder buildExceptionString(Throwable t, StringBuilder sb)
	{
		// Callers may pass null and use the returned builder instead.
		if (null == sb)
		{
			sb = new StringBuilder();
		}
		
		boolean first = true;
		while (null != t)
		{
			// Only throwables after the first, reached through getCause, get the "Caused by: "
			// prefix.
			if (!first)
			{
				sb.append("Caused by: ");
			}
			sb.append(t.toString());
			sb.append('\n');
			
			StackTraceElement[] stackTrace = t.getStackTrace();
			for (StackTraceElement stackTraceElement : stackTrace)
			{
				sb.append("\tat ");
				sb.append(stackTraceElement.toString());
				sb.append('\n');
			}
			
			first = false;
			t = t.getCause();
		}
		
		return sb;
	}
	
	public static void log(String msg)
	{
	}
	
	public static void log(Throwable t)
	{
	}
	
}
