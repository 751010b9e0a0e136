package com.alvatec.map.android;

import android.app.Activity;
import android.os.Bundle;

import com.alvatec.common.NBIContext;

import nbisdk.bk;

/**
 *  MapActivity is the base class for MapView.
 *  You must call onPause and onResume when paused or resumed.
 *
 */
public abstract class MapActivity extends Activity {

	/**
	 * May return null; onDestroy and onLowMemory then skip the SDK call and only run the Activity
	 * step.
	 */
	protected abstract NBIContext getNBIContext() ;

	/**
	 * Override it and call MapActivity's onCreate in your onCreate().
	 * 
	 */
  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

  /**
   * Override it and call MapActivity's onDestroy in your onDestroy().
   * 
   */
  @Override
	protected void onDestroy() {
	  // The activity is passed to the bk behind the context before the superclass destroy runs.
	  NBIContext context = getNBIContext() ;
	  if ( context != null ) {
	    bk bsdk = (bk) context.getInternalObject();			
  		bsdk.g(this) ;		
	  }
		super.onDestroy();
	}

	/**
	 * Override it and call MapActivity's onLowMemory in your onLowMemory().
	 * 
	 */
	public void onLowMemory() {
		// The SDK is told about low memory first, then Activity.
		NBIContext context = getNBIContext() ;
		if ( context != null ) {
		    bk bsdk = (bk) context.getInternalObject();			
	  		bsdk.onLowMemory() ;		
		}
		super.onLowMemory();
	}
	
	/**
	 * Override it and call MapActivity's onPause in your onPause().
	 * 
	 */
	protected void onPause() {
		super.onPause();
	}
	
	/**
   * Override it and call MapActivity's onResume in your onResume().
   * 
   */
	protected void onResume() {
		super.onResume();
	}
	
}
