package com.alvatec.location;

import nbisdk.na;
import nbisdk.rj;

/**
 * Base for location providers. One shared instance is kept in a static field, and getInstance is
 * the only place that creates it, always as an na.
 */
public abstract class LocationProvider implements rj
{ 
	/** Provides fast fix. */
	public static final int LOCATION_FIX_FAST = 0;

	/** Provides normal fix. */
	public static final int LOCATION_FIX_NORMAL = 1;
	
	/** Provides accurate fix. */
	public static final int LOCATION_FIX_ACCURATE = 2;
	
	/** Shared location provider instance. */
	private static com.alvatec.location.LocationProvider instance = null;
	
	/** State that location provider service is undefined. */
	public static final int STATE_UNDEFINED = 0;
	
	/** State that location provider service is initialize pending. */
	public static final int STATE_INITIALIZE_PENDING = 1;
	
	/** State that location provider service is destroy pending. */
	public static final int STATE_DESTROY_PENDING = 2;
	
	/** State that location provider service is initialized. */
	public static final int STATE_INITIALIZED = 3;
	
	/** State that location provider service is tracking network. */
	public static final int STATE_TRACKING_NETWORK = 4;
	
	/** State that location provider service is tracking GPS. */
	public static final int STATE_TRACKING_GPS = 5;	

	/** State that location provider service is suspended. */
	public static final int STATE_SUSPENDED = 6;
	
	/** State that location provider service is resume processing location. */ 
	public static final int STATE_RESUME = 7;	
	
	/** State that location provider service is temporarily unavailable. */
	public static final int STATE_TEMPORARILY_UNAVAILABLE = 8;
	
	/** State that location provider service is out of service. */
	public static final int STATE_OUT_OF_SERVICE = 9;	
	

	/**
	 * Gets the shared location provider, creating it on first use.
	 * If it already exists and a context is given, the context is passed to it.
	 * 
	 * @return The shared location provider instance.
	 */
	public static com.alvatec.location.LocationProvider getInstance(com.alvatec.common.NBIContext ctx, LocationConfig cfg) throws LocationException
	{
	    // The first call builds the provider from ctx and cfg. Later calls ignore cfg entirely; a
	    // non-null ctx is passed to the existing instance through h, a null ctx changes nothing.
	    if ( instance == null ) {
    		instance = new na(ctx, cfg);
    	} else {
		    // The cast holds because instance is only ever assigned an na here or null in
		    // onDestroy.
		    if (ctx != null)
		    {
			    ((na) instance).h (ctx);
		    }
	    }
	    
	    return instance;
	}

	/**
	 * Get the api level that this location provider speaks.
	 * 
	 * @return The api level that this location provider speaks.
	 */
	public abstract int getApiLevel ();
	
	
	/**
	 * Clears the shared location provider instance.
	 */
	public void onDestroy ()
	{
		// Only drops the static reference, so the next getInstance builds a new provider with its
		// new arguments. Callers still holding the old object keep using it.
		instance = null;
	}

	
	/**
	 * Cancel a previous getOneFix request.
	 * 
	 * @param l	Reference to the LocationListener used in a corresponding getOneFix operation.
	 * @throws LocationException If there is a problem cancelling the getOneFix operation. 
	 */
	public abstract void cancelGetLocation (LocationListener l) throws LocationException;
	
	/**
	 * Gets a single position fix from the location provider, using the type of 
	 * location fix criteria specified.
	 * 
	 * @throws LocationException If an error occurs. 
	 */
	public abstract void getOneFix (LocationListener l, int qos) throws LocationException;
	

	/**
	 * Gets the current state of the location provider, including information on the current location task(s) executing.
	 * 
	 * @return The  current state.
	 */
	public abstract int getState ();

	/** 
	 * Starts continually receiving location fixes until stopReceivingFixes is called.
	 * @throws LocationException If there is an error processing the command.
	 */ 
	public abstract void startReceivingFixes (LocationListener l) throws LocationException;

	/**
	 * Stops any continues tracking request. 
	 */
	public abstract void stopReceivingFixes (LocationListener l) throws LocationException;

}
