/*
 * Starts with zero permits, so acquire waits until notify releases count permits; an interrupt
 * ends the wait without taking a permit.
 */
package com.briroto.android.hal;

import java.util.concurrent.Semaphore;

class BrirotoSemaphore implements GSemaphore {
	private Semaphore _semaphore = new Semaphore(0);

	public BrirotoSemaphore() {
	}
	@Override
	public void acquire() {
		try {
			_semaphore.acquire();
		} catch (InterruptedException ignore) {
		}
	}

	@Override
	public void notify(int count) {
		_semaphore.release(count);
	}
}
