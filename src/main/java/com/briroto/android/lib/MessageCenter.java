package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GMessageListener;
import com.briroto.android.hal.GSmsReceiver;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/* package */ class MessageCenter
	implements GMessageCenter
{
	public MessageCenter()
	{
		_commonSink = new CommonSink(Helpers.staticString("MessageCenter"));
	}
	
	public void start(GBrirotoPrivate briroto)
	{
		// Save briroto
		_briroto = briroto;
		
		// Only start up scavenger when there is permission allowing us
		// to look at local text messages
		if (_briroto.isSmsScrapingEnabled())
		{
			// Get previous load time
			GConfigPrivate config = (GConfigPrivate)_briroto.getConfig();
			long lastSmsTime = config.getContents().getLong(Helpers.staticString("g.smsTs"));
			
			// Parse maximum of 52 hours worth (avoid parsing a huge number if a time is not set)
			long scanTime = _briroto.getTime() - (52 * 60 * 60 * 1000);
			
			// Set relevant load time
			lastSmsTime = Math.max(lastSmsTime, scanTime);
			
			// Create our receiver
			_smsReceiver = HalFactory.createSmsReceiver(_briroto.getContextHolder().getContext());
			_smsReceiver.start(lastSmsTime, new MessageListener(_briroto, Helpers.wrapThis(this)));
		}
	}
		
	public void stop()
	{
		// Stop receiver
		if (_smsReceiver != null)
			_smsReceiver.stop();
		
		// Clear briroto
		_briroto = null;
	}
	
	public boolean addListener(GEventListener listener)
	{
		return _commonSink.addListener(listener);
	}

	public boolean removeListener(GEventListener listener)
	{
		return _commonSink.removeListener(listener);
	}

	public GArray<GEventListener> getListeners()
	{
		return _commonSink.getListeners();
	}

	public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
	{
		_commonSink.eventsOccurred(Helpers.wrapThis(this),briroto, type, code, extra);
	}

	public boolean hasContext(long key)
	{
		return _commonSink.hasContext(key);
	}

	public void associateContext(long key, Object context)
	{
		_commonSink.associateContext(key, context);
	}

	public Object getContext(long key)
	{
		return _commonSink.getContext(key);
	}

	public void clearContext(long key)
	{
		_commonSink.clearContext(key);
	}

	public Enumeration<Long> getContextKeys()
	{
		return _commonSink.getContextKeys();
	}

	public void deriveContext(GEventSink parent)
	{
		_commonSink.deriveContext(parent);
	}
	
	private class MessageListener implements GMessageListener
	{
		public MessageListener(GBrirotoPrivate briroto, GEventSink eventSink)
		{
			_briroto = briroto;
			_eventSink = eventSink;
		}

		public void lastMessageFound(GCommon source, long lastMessageTime)
		{
			// Get previous load time
			GConfigPrivate config = (GConfigPrivate)_briroto.getConfig();
			long lastSmsTime = config.getContents().getLong(Helpers.staticString("g.smsTs"));
			
			// If new time greater than current, store and save it
			if (lastMessageTime > lastSmsTime)
			{
				config.getContents().put(Helpers.staticString("g.smsTs"), lastMessageTime);
				config.save();
			}
		}

		public void messageReceived(boolean incoming, long timestamp, String phoneNumber, String body)
		{
			// Only report still running
			if (_briroto.isStarted())
			{
				// Create relevant message
				GTextMessage message = new TextMessage(incoming, timestamp, phoneNumber, body);
				
				// Broadcast link message
				_eventSink.eventsOccurred(_briroto, GEP.LISTENER_MESSAGES, GEP.MESSAGES_RECEIVED, message);
				
				// Create an invite to go with the message
				GInvitePrivate invite = (GInvitePrivate)BrirotoFactory.createInvite(0, null, phoneNumber);
				if (invite != null)
					invite.setLastViewTime(timestamp);
	
				// Let core try to open link found within message
				_briroto.openUrl(body, 1, invite);
			}
		}
		
		private GBrirotoPrivate _briroto;
		private GEventSink _eventSink;
	}
	
	private GBrirotoPrivate _briroto;
	private GSmsReceiver _smsReceiver;
	private CommonSink _commonSink;
}
