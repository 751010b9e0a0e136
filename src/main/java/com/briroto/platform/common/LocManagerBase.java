package com.briroto.platform.common;

import com.briroto.platform.GRunnable;
import com.briroto.platform.Platform;

public class LocManagerBase {
	
	// Members
	private long m_lLastGpsTime = 0;
	public LocPoint m_oLastLocPoint = new LocPoint();
		
	// Add and process a new location
	public void AddLocation(LocPoint oLocPoint) { AddLocation(oLocPoint, false); }
	protected void AddLocation(LocPoint oLocPoint, boolean fFromPost) {
		
		if(oLocPoint.HasLocation()) {
			
			// GPS provider: use its time to correct the clock, skip repeated fixes
			if(!fFromPost && (1 == oLocPoint.m_eLocProvider)) {
				long lGpsTime = oLocPoint.m_lLocationTime;
				if((lGpsTime > 0) && (lGpsTime != m_lLastGpsTime)) {
					CorrectedTime.SetGpsTime(lGpsTime);
					m_lLastGpsTime = lGpsTime;
				}
				else {
					return;
				}
			}
			
			// if not the main thread, conditionally post to the main 
			// thread for further processing 
			if(!Platform.instance().IsMainThread()) {
				// The reposted call passes fFromPost true, so the time check is skipped. Otherwise
				// the already stored m_lLastGpsTime would make it drop its own fix.
				if(fFromPost) {
					Helpers.Log("PROBLEM - AddLocation passed to main thread, but still not on main thread.");
				}
				Platform.instance().PostToMainThread(new AddLocationOnMainThread(oLocPoint));
			}
			else {
				// Speeds above 100 m/s are treated as invalid and become NaN. This modifies the
				// caller's LocPoint.
				if(oLocPoint.HasSpeed() && (oLocPoint.m_fltSpeedMetersPerSecond > 100.0F)) {
					oLocPoint.m_fltSpeedMetersPerSecond = Float.NaN;
				}

				m_oLastLocPoint = oLocPoint;
				
				// send to any active tickets
				Platform.instance().m_oServerPost.NewLocation(m_oLastLocPoint);
				
				// test against any active tickets to see if we've arrived
				boolean fArrived = Platform.instance().m_oSentTickets.ProcessExpireOnArrival(m_oLastLocPoint);
				
				// The 0x8000 flag is added only when an arrival was detected.
				Platform.instance().DoUpdate(0x200 | (fArrived ? 0x8000 : 0));
			}
		}
	}

	private class AddLocationOnMainThread extends GRunnable {
		
		private LocPoint m_oLocPoint = null;
		
		private AddLocationOnMainThread(LocPoint oLocPoint) {

			m_oLocPoint = oLocPoint;
		}

		public void Run() {

			AddLocation(m_oLocPoint, true);
		}
	}
}
