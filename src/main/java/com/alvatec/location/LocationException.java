package com.alvatec.location;

/**
 * Carries one integer error code. Codes fall in groups: -1 and 0 generic, negative 0x8000xxxx
 * values for parameter and GPS failures, 2000 and 4003 network and server, 9030 to 9033
 * availability and timeouts.
 */
public class LocationException extends Exception 
{
	  /**
	   * Typecode for <code>System Failure (-1)</code>
	   * Reserved for other system failures.
	   */
	  public static final int ERROR_FAILED 		                 = -1;

	  /**
	   * Typecode for <code>Success (0)</code>
	   */
	  public static final int ERROR_SUCCESS                          = 0;
	  
	  
	  /**
	   * Typecode for <code>Bad parameter (-2147483647)</code>
	   */
	  public static final int ERROR_BAD_PARAM  	                     = 0x80000001;

	  /**
	   * Typecode for <code>General failure (-2147418112)</code>
	   */
	  public static final int ERROR_GPS_GENERAL_FAILURE              = 0x80010000;

	  /**
	   * Typecode for <code>The GPS device was unable to determine fix (-2147418110)</code>
	   */
	  public static final int ERROR_GPS_INFORMATION_UNAVAILABLE      = 0x80010002;

	  /**
	   * Typecode for <code>The GPS device is not enable (-2147418096)</code>
	   * The GPS device has not been enabled by the user.
	   */
	  public static final int ERROR_GPS_NOT_ENABLED                  = 0x80010010;
	  
	  /**
	   * Typecode for <code>General Net Failure (2000)</code>
	   */
	  public static final int ERROR_NET_GENERAL_FAILURE              = 2000;  
	  
	  
	  public static final int INTERNAL_SERVER_ERROR              = 4003;
	  
	  /**
	   * GPS timeout is 9031 and network timeout 9032; declaration order differs from numeric
	   * order.
	   */
	  public static final int NBI_ERROR_NO_LOCATION_AVAILABLE = 9030;
	  public static final int NBI_ERROR_NETWORK_TIMEOUT = 9032;
	  public static final int NBI_ERROR_GPS_TIMEOUT = 9031;  
	  public static final int NBI_ERROR_GPS_TURNED_OFF = 9033;
	
	/**
	 * Zero equals ERROR_SUCCESS, but the only constructor always assigns the given code.
	 */
	private int errorCode = 0;

	
	public LocationException(int errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * Returns the error code
	 * @return error code
	 */
	public int getErrorCode()
	{
		return errorCode;
	}
}
