/*
 * Exception that wraps an NBException and passes getErrorCode and toString through to it. The
 * constants group codes by range: 1000 for credentials, 2000s for network, 4000s for server and
 * 9000 for internal errors. getInternalObject hands back the wrapped object itself.
 */
package com.alvatec.common;

import com.navbuilder.nb.NBException;

public class NBIException extends Exception implements NBIObject {

	/**
	 * Stays null when the no-argument constructor is used; getErrorCode and toString then throw
	 * NullPointerException.
	 */
	private NBException nbException;
	
	/** Credential Error */
	public static final int  CREDENTIAL_ERROR = 1000;
	
	/** Network Errors */
	public static final int NBI_NETWORK_ERROR2000 = 2000;
	public static final int NBI_NETWORK_ERROR2001 = 2001;
	public static final int NBI_NETWORK_ERROR2002 = 2002;
	public static final int NBI_NETWORK_ERROR2003 = 2003;
	public static final int NBI_NETWORK_ERROR2004 = 2004;
	public static final int NBI_NETWORK_WRITE_ERROR = 2005;
	public static final int NBI_NETWORK_READ_ERROR = 2006;	  
	
	/** Server Errors */
	public static final int NBI_SERVER_ERROR4000 = 4000;
	public static final int NBI_SERVER_ERROR4001 = 4001;
	public static final int NBI_SERVER_ERROR4002 = 4002;
	public static final int NBI_SERVER_ERROR4003 = 4003;
	public static final int NBI_SERVER_ERROR4010 = 4010;
	public static final int NBI_SERVER_ERROR4014 = 4014;
	public static final int NBI_SERVER_ERROR4015 = 4015;
	public static final int NBI_SERVER_ERROR4016 = 4016;
	public static final int NBI_SERVER_ERROR4017 = 4017;
	public static final int NBI_SERVER_ERROR4020 = 4020;
	public static final int NBI_SERVER_ERROR4021 = 4021;
	public static final int NBI_SERVER_ERROR4022 = 4022;
	public static final int NBI_SERVER_ERROR4030 = 4030;
	public static final int NBI_SERVER_ERROR4031 = 4031;
	
	/** Unknown Errors */
	public static final int INTERNAL_ERROR = 9000;
	
	public NBIException() {
		super();
	}
	
	public NBIException ( Object e ) {    
        super();
        // The cast throws ClassCastException for any object that is not an NBException; a null
        // argument passes the cast and leaves the field null.
        nbException = (NBException) e;
    } 

	public int getErrorCode() {
		return nbException.getErrorCode();
	}

	public Object getInternalObject() {     
        return nbException;        
    }	
	
	public String toString() {
		// Replaces Throwable's usual class-name-and-message text with the wrapped exception's own
		// text.
		return nbException.toString();
	}
}
