/*
 * Integer ticket type codes 0 to 5 and a restart command string, kept as compile-time constants.
 */
package com.briroto.android.briroto.util;

public class Constants 
{	
	public static final int TICKET_TYPE_FAVORITE = 0;
	public static final int TICKET_TYPE_RECENT = 1;
	public static final int TICKET_TYPE_CALL_LOG = 2;
	public static final int TICKET_TYPE_CALENDAR = 3;
	public static final int TICKET_TYPE_SOCIAL = 4;
	public static final int TICKET_TYPE_PHONE_FAV = 5;
	
	public static final String RESTART_COMMAND = "RESTART";
}
