package com.briroto.android.toolbox.listener;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.GVector;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.EventTask;

/**
 * Common implementation of GSource interface.
 * <p>
 * This class contains generic code that can be shared by classes
 * which implement GSource interface.
 */
public class CommonSource implements GSource {
	// PUBLIC DATA
	public final GHandler handler;
	public final GVector listeners;
	/**
	 * While true, add and remove requests are queued instead of editing listeners, so the
	 * enumeration in eventsOccurred is not modified mid-loop.
	 */
	public boolean dispatching;
	// Listeners added or removed while dispatching, applied afterwards
	public final GVector pendingAdds;
	public final GVector pendingRemovals;

	// PUBLIC METHODS
	public CommonSource(String name, GHandler handler) {
		this.handler = handler;
		listeners = new GVector();
		dispatching = false;
		pendingAdds = new GVector();
		pendingRemovals = new GVector();
	}

	//
	// GSource methods
	//
	@Override
	public boolean addListener(GListener listener) {
		if (listener == null) {
			return false;
		}
		if (dispatching) {
			pendingAdds.addElement(listener);
			// Returns true even for a duplicate; addIfAbsent filters duplicates once dispatch
			// ends.
			return true;
		}
		return addIfAbsent(listener);
	}

	@Override
	public GArray<GListener> getListeners() {
		// Returns the live list, not a copy.
		return listeners;
	}

	@Override
	public boolean removeListener(GListener listener) {
		if (listener == null) {
			return false;
		}
		if (dispatching) {
			pendingRemovals.addElement(listener);
			// Returns true even when the listener is not registered.
			return true;
		}
		return listeners.removeElement(listener);
	}

	//
	// Helper methods for derived classes
	//
	public boolean removeAllListeners() {
		if (dispatching) {
			int count = listeners.size();
			for (int ii = 0; ii < count; ++ii) {
				GListener listener = (GListener) listeners.elementAt(ii);
				pendingRemovals.addElement(listener);
			}
			return true;
		}
		listeners.removeAllElements();
		return true;
	}

	@Override
	public void eventsOccurred(GSource source, int type, int code, Object extra1, Object extra2) {
		dispatching = true;
		for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
			GListener listener = (GListener) e.nextElement();
			try {
				listener.eventsOccurred(source, type, code, extra1, extra2);
			} catch (Exception ex) {
				// ignore exceptions thrown by listeners
			}
		}
		dispatching = false;
		// Queued adds are applied before queued removals, so a listener both added and removed
		// during one dispatch ends up absent.
		if (pendingAdds.size() > 0) {
			for (Enumeration e = pendingAdds.elements(); e.hasMoreElements();) {
				addIfAbsent((GListener) e.nextElement());
			}
			pendingAdds.removeAllElements();
		}
		if (pendingRemovals.size() > 0) {
			for (Enumeration e = pendingRemovals.elements(); e.hasMoreElements();) {
				listeners.removeElement(e.nextElement());
			}
			pendingRemovals.removeAllElements();
		}
	}

	public void eventsOccurredCommon(GSource source, int type, int code, Object extra1, Object extra2) {
		// If we don't have any listeners, we are done
		if (listeners.size() == 0) {
			return;
		}
		// Make sure we are on the main thread
		if (handler.isMainThread() == false) {
			handler.post(new EventTask(source, type, code, extra1, extra2));
			return;
		} else if (this.dispatching == true) {
			handler.post(new EventTask(source, type, code, extra1, extra2));
			return;
		}
		// We are on the correct thread, dispatch to listeners
		this.eventsOccurred(source, type, code, extra1, extra2);
	}

	//
	// Static helper methods
	//
	public static void removeAllListeners(GSource source) {
		// Cloned first because removeListener shrinks the source's list while this loop walks it.
		GArray<GListener> listeners = source.getListeners().clone();
		int count = listeners.length();
		for (int ii = 0; ii < count; ++ii) {
			source.removeListener(listeners.at(ii));
		}
	}

	//
	// Adds the listener unless an equal one is already registered
	//
	public final boolean addIfAbsent(GListener listener) {
		int listenerHash = listener.hashCode();
		for (int ii = 0, count = listeners.size(); ii < count; ++ii) {
			GListener existing = (GListener) listeners.elementAt(ii);
			// The hash check is a cheap filter before equals and relies on equal listeners having
			// equal hashes.
			if (existing.hashCode() == listenerHash) {
				if (existing.equals(listener) == true) {
					return false;
				}
			}
		}
		listeners.addElement(listener);
		return true;
	}
}
