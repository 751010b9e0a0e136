package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/* package */ class MessagesManager
	implements GMessagesManager
{
	public MessagesManager()
	{
		_storage = new StorageUnit();
	}
	
	public void load(GContextHolder contextHolder, String id)
	{
		_contextHolder = contextHolder;
		_prefix = id;
		
	    _storage.start(_contextHolder, _prefix, null, Helpers.staticString("messages_v2"));
	}

	public void start(GBriroto core)
	{
	}

	public void stop()
	{
		_storage.stop();
	}
	
	public GArray<String> getMessages()
	{
		// Load if required
		if (_messages == null)
			load();
		
		// Return internal messages
		return _messages;
	}
	
	public void addMessage(String msg)
	{
		// Create
		if (Helpers.isEmpty(msg) == false)
		{
			// Load if required
			if (_messages == null)
				load();
			
			// Look for the message first
			if (favour(msg) == false)
			{
				// Add new message to head
				_messages.insertElementAt(msg, 0);
				save();
			}
		}
	}
	
	public boolean hasMessage(String msg)
	{
		// Default
		boolean found = false;
		
		// See if we have a message
		if (Helpers.isEmpty(msg) == false)
		{
			// Load if required
			if (_messages == null)
				load();
			
			// Check internal contents
			int len = _messages.length();
			for (int ii=0; ii<len; ++ii)
			{
				// Have it? yay, done
				String value = _messages.elementAt(ii);
				if (value.equals(msg))
				{
					// Found it
					found = true;
					break;
				}
			}
		}
		
		// Report result
		return found;
	}

	public void removeMessage(int index)
	{
		// Load if required
		if (_messages == null)
			load();

		// Ensure valid before removing
		if (index < _messages.length())
		{
			// Remove message
			_messages.removeElementAt(index);
			save();
		}
	}
	
	public boolean favour(String msg)
	{
		// Default
		boolean found = false;
		
		// Attempt to find existing and move to front of the queue
		int len = _messages.length();
		for (int ii=0; ii<len; ++ii)
		{
			// Have it? yay, done
			String value = _messages.elementAt(ii);
			if (value.equals(msg))
			{
				// Only need to move if not already at front
				if (ii != 0)
				{
					// Remove current location and insert at front
					_messages.removeElementAt(ii);
					_messages.insertElementAt(value, 0);
					save();
				}
				
				// Found it
				found = true;
				break;
			}
		}
		
		// Report result
		return found;
	}
	
	private void load()
	{
		// Start with a new vector
		_messages = new GVector<String>();

		// Try to load data
		GPrimitive data = _storage.load();
		if (data != null)
		{
			// Remove all old messages
			_messages.removeAllElements();
			
			// And replace with stored if present (maintain order)
			GPrimitive stored = data.get(Helpers.staticString("msgs"));
			if (stored != null)
			{
				// Add all strings
				int count = stored.size();
				for (int ii=0; ii<count; ++ii)
					_messages.addElement(stored.getString(ii));
			}
		}
	}

	public void save()
	{
		// Create object to save
		GPrimitive data = new Primitive(2);
		
		// Store off elements (max 128 entries)
		int len = _messages.length();
		int max = 128;
		if (len > max)
			len = max;
		
		// Store all of the strings
		GPrimitive arr = new Primitive(1);
		for (int ii=0; ii<len; ++ii)
			arr.put(_messages.elementAt(ii));
		data.put(Helpers.staticString("msgs"), arr);
		
		// Save it off
		_storage.save(data);
	}
	
	private GContextHolder _contextHolder;
	private String _prefix;
	private StorageUnit _storage;
	private GVector<String> _messages;
}
