package com.briroto.platform.common;

/**
 * A counting signal for threads waiting on this object's monitor. A negative count makes waits
 * return false at once without consuming it.
 */
public class SignaledObject
{
	protected int m_nSignalCount;

	public SignaledObject()
	{
		m_nSignalCount = 0;
	}
	
	public void Reset()
	{
		synchronized (this)
		{
			m_nSignalCount = 0;
		}
	}

	/**
	 * Unlike AddSignal, repeated calls collapse into one pending signal.
	 */
	public void Signal()
	{
		synchronized (this)
		{
			// if not already set, set to one...
			if (m_nSignalCount == 0)
				m_nSignalCount = 1;
			// ..in any case notify
			notify();
		}
	}
	
	public void AddSignal()
	{
		AddSignals(1);
	}
	
	public void AddSignals(int nCount)
	{
		synchronized (this)
		{
			m_nSignalCount += nCount;
			// More than one signal wakes all waiters, so each can take one.
			if (1 < nCount || nCount < 0)
				notifyAll();
			else
				notify();
		}
	}
	
	/**
	 * Interrupts are swallowed and the wait continues.
	 */
	public boolean WaitForSignal()
	{
		synchronized (this)
		{
			while (true)
			{
				if (m_nSignalCount != 0)
					break;
				
				try
				{
					wait();
				}
				catch (InterruptedException e) {}
			}
			
			if (m_nSignalCount > 0)
			{
				--m_nSignalCount;
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Any wakeup from wait ends the wait, even without a signal. Only an interrupt resumes it with
	 * the time left.
	 */
	public boolean WaitForSignal(long lTime)
	{		
		// record the time before we wait
		long lStart = System.currentTimeMillis();
		long lWait = lTime;
		
		synchronized (this)
		{
			while (true)
			{
				if (m_nSignalCount != 0)
					break;
				
				// stop if no wait time remains
				if (lWait <= 0)
					break;

				
				try
				{
					// perform the wait
					wait(lWait);

					// if wait elapsed without exception, set to zero
					lWait = 0;
				}
				catch (InterruptedException e) 
				{
					// get the time since the start
					long lNow = System.currentTimeMillis();
					
					// compute the next time to wait based on what's left
					lWait = lTime - (lNow - lStart);
				}
			}
			
			if (m_nSignalCount > 0)
			{
				--m_nSignalCount;
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
