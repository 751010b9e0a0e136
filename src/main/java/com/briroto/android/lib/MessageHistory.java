package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Message list, most recent first. It is loaded from file storage on first access, and save writes
 * at most 128 entries under "msgs".
 */
public class MessageHistory
    implements GMessagesManager
{
    public FileStorageUnit store = new FileStorageUnit();
    public String m_storeName;
    public GContextHolder m_contextHolder;
    public GVector<String> messages;

    @Override
    public void load(GContextHolder holder, String storeName)
    {
        m_contextHolder = holder;
        m_storeName = storeName;
        // Only opens the storage; messages stays null until the first access calls ensureLoaded.
        store.openStorage(holder, storeName, null, Helpers.staticString("messages_v2"));

        // Don't load now, but wait until it is requested
    }

    @Override
    public void start(GBriroto briroto)
    {
    }

    @Override
    public void addMessage(String message)
    {
        // Messages can't be null nor empty
        if (Helpers.isEmpty(message))
        {
            return;
        }

        if (messages == null)
        {
            ensureLoaded();
        }

        // Only add messages if it isn't there yet
        if (!promoteMessage(message))
        {
            // New messages go to the top. A duplicate was already moved and saved by
            // promoteMessage, so no second save is needed there.
            messages.insertElementAt(message, 0);
            save();
        }
    }

    @Override
    public void removeMessage(int index)
    {
        if (messages == null)
        {
            ensureLoaded();
        }

        // Ignore indices past the end of the list
        if (index >= messages.length())
        {
            return;
        }

        messages.removeElementAt(index);
        save();
    }

    @Override
    public GArray<String> getMessages()
    {
        if (messages == null)
        {
            ensureLoaded();
        }

        // Returns the list itself, so changes made through it are what the next save writes.
        return messages;
    }

    @Override
    public boolean hasMessage(String message)
    {
        // Again no nulls nor empties
        if (Helpers.isEmpty(message))
        {
            return false;
        }

        if (messages == null)
        {
            ensureLoaded();
        }

        // Search for the message in question and return true if found
        int length = messages.length();
        for (int i = 0; i < length; i++)
        {
            if (messages.elementAt(i).equals(message))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * A null array is ignored. An empty array clears the list and still saves.
     */
    @Override
    public void replaceMessages(GArray<String> newMessages)
    {
        // Disregard pointless entries
        if (newMessages == null)
        {
            return;
        }

        if (messages == null)
        {
            // Size the list to the incoming array
            messages = new GVector<String>(newMessages.length());
        }
        else
        {
            // messages was already loaded, so get rid of former entries
            messages.removeAllElements();
        }

        // Insert all messages from newMessages into our messages list
        for (String message : newMessages)
        {
            messages.addElement(message);
        }

        // Save newMessages content to storage
        save();
    }

    /**
     * Only the first 128 entries, the most recent, are persisted; the in-memory list can hold more
     * until reloaded. The list must already be loaded.
     */
    @Override
    public void save()
    {
        GPrimitive to = new Primitive(2);

        // Always keep up to 128 last messages
        int max = messages.length();
        if (max > 128)
        {
            max = 128;
        }

        // Convert our messages to be saved into an array
        GPrimitive json = new Primitive(1);
        for (int i = 0; i < max; ++i)
        {
            json.put(messages.elementAt(i));
        }

        // Put the array in the map
        to.put(Helpers.staticString("msgs"), json);

        // Save the result
        store.save(to);
    }

    /**
     * Replaces any in-memory list with stored content. Missing storage or a missing "msgs" key
     * gives an empty list.
     */
    public final void ensureLoaded()
    {
        messages = new GVector<String>();

        GPrimitive from = store.load();
        if (from != null)
        {
            // Clear all messages as we are about to load all saved ones
            messages.removeAllElements();

            GPrimitive json = from.get(Helpers.staticString("msgs"));
            if (json != null)
            {
                // Append each stored message at the end to preserve the stored order
                int length = json.size();
                for (int i = 0; i < length; i++)
                {
                    messages.addElement(json.getString(i));
                }
            }
        }
    }

    /**
     * Returns true if the message is found. The list is moved and saved only when the match isn't
     * already at index 0. The list must already be loaded.
     */
    public boolean promoteMessage(String message)
    {
        // Search for the input message inside our list
        int length = messages.length();
        for (int i = 0; i < length; i++)
        {
            String current = messages.elementAt(i);
            if (current.equals(message))
            {
                // Only bump to top if it isn't already there
                if (i != 0)
                {
                    // Remove it from currently found position and add it to the top of our list
                    messages.removeElementAt(i);
                    messages.insertElementAt(current, 0);

                    save();
                }

                // Found this message somewhere in the list
                return true;
            }
        }

        // Didn't find it
        return false;
    }

    @Override
    public void stop()
    {
        store.stop();
    }
}
