/*
 * Adapts a ReentrantLock to GMutex: block locks and unblock unlocks, so one thread must call both,
 * and calls may nest.
 */
package com.briroto.android.hal;

import java.util.concurrent.locks.ReentrantLock;

class BrirotoMutex implements GMutex {
	private ReentrantLock _lock = new ReentrantLock();
	public BrirotoMutex() {
	}
	@Override
	public void block() {
		_lock.lock();
	}
	@Override
	public void unblock() {
		_lock.unlock();
	}
}
