/*
 * Repeating timer that calls OnTimer every m_lInterval milliseconds by posting itself to the main
 * thread with a delay and re-posting after each tick until stopped.
 */
package com.briroto.platform.common;

import com.briroto.platform.GRunnable;
import com.briroto.platform.Platform;

public abstract class GTimer extends GRunnable {
	
	//
	//	Member variables
	//

	long m_lInterval = 0;
	boolean m_fRunning = false;
	
	
	//
	//	Lifecycle
	//

	public GTimer(long lInterval) {
		
		m_lInterval = lInterval;
	}
	
	//
	//	GRunnable
	//
	public void Run() {
		
		// A tick that arrives after Stop does nothing and is not re-posted.
		if(m_fRunning) {
			OnTimer();
			Platform.instance().PostToMainThreadDelayed(this, m_lInterval);
		}
	}

	//
	//	Public methods
	//
	
	public void Start() {
		
		Start(false);
	}
	
	public void Start(boolean fRunNow) {
		
		// Stopping first cancels any pending post, so a restart never leaves two schedules
		// running; with fRunNow the first OnTimer runs at once on the calling thread.
		Stop();
		if(!m_fRunning) {
			m_fRunning = true;
			if(fRunNow) {
				Run();
			}
			else {
				Platform.instance().PostToMainThreadDelayed(this, m_lInterval);
			}
		}
	}
	
	public void Stop() {
		
		if(m_fRunning) {
			m_fRunning = false;
			Platform.instance().CancelPost(this);
		}
	}
	
	public abstract void OnTimer();
}
