/*
 * Keeps a card's activity events in a vector sorted by m_event_comparator, with a hashtable keyed
 * by event id so that no id is held twice. addEvents merges a batch, re-sorts, trims the list to
 * MAX_EVENTS and, while a briroto is attached, raises an event through the sink. Listener and
 * context handling is passed straight to CommonSink. start attaches the briroto and stop detaches
 * it, also dropping all events and listeners. Until start runs, or after stop, changes raise no
 * events.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

public class CardActivityImpl implements GCardActivityPrivate
{
	@Override
	public void addEvents(GVector<GCardEvent> vecEvents)
	{
        int size = vecEvents.size();
        if (0 == size)
        {
            return;
        }

        // Walks backwards so that removeElementAt(ii) only shifts entries already visited. Events
        // whose id is already held are removed from the caller's vector, so it ends up holding
        // just the accepted ones. If one id appears twice in a batch, the copy at the higher index
        // is accepted first and the lower one is then dropped as a duplicate.
        for (int ii = size - 1; ii >= 0; --ii)
        {
            GCardEvent event = vecEvents.elementAt(ii);
            String    id     = event.getId();
            if (m_events_by_id.containsKey(id))
            {
                vecEvents.removeElementAt(ii);
            }
            else
            {
                m_events.addElement(event);
                m_events_by_id.put(id, event);
            }
        }

        // When every incoming event was a duplicate, the method stops here, so nothing is sorted,
        // trimmed or announced.
        if (0 == vecEvents.size())
        {
            return;
        }

        m_events.sort(m_event_comparator);

        int current_size = m_events.size();
        // Example: 250 events held plus 10 accepted gives 260, so excess is 4. The first 4 entries
        // in comparator order leave the hashtable, then the vector. The hashtable removals read
        // those entries before removeRange shifts the indices.
        if (current_size > MAX_EVENTS)
        {
            int excess = current_size - MAX_EVENTS;

            for (int ii = 0; ii < excess; ++ii)
            {
                GCardEvent event = m_events.elementAt(ii);
                m_events_by_id.remove(event.getId());
            }

            m_events.removeRange(0, excess);
        }

        if (null != m_briroto)
        {
            // Type 23 with code 1 reports added events. setSynced uses code 2 with the same type.
            eventsOccurred(m_briroto, 23, 1, Helpers.wrapThis(this));
        }
	}

	@Override
	public boolean addListener(GEventListener listener)
	{
		return m_sink.addListener(listener);
	}

	@Override
	public void associateContext(long id, Object context)
	{
		m_sink.associateContext(id, context);
	}

	@Override
	public void clearContext(long id)
	{
		m_sink.clearContext(id);
	}
	
	@Override
	public void clearEvents()
	{
		m_events.removeAllElements();
		// A new hashtable replaces the old one, so m_events_by_id again matches the emptied
		// vector.
		m_events_by_id = new GHashtable<String, GCardEvent>();
		m_latest_synced = null;
	}
	
	@Override
	public void deriveContext(GEventSink source)
	{
		m_sink.deriveContext(source);
	}

	@Override
	public void eventsOccurred(GBriroto briroto, int type, int code, Object ref)
	{
		m_sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, ref);
	}

	@Override
	public String getCardId()
	{
		return m_card_id;
	}

	@Override
	public Object getContext(long id)
	{
		return m_sink.getContext(id);
	}

	@Override
	public Enumeration<Long> getContextKeys()
	{
		return m_sink.getContextKeys();
	}

	@Override
	public GArray<GCardEvent> getEvents()
	{
		return m_events;
	}

    @Override
    public GCardEvent getLatestSynched()
    {
        return m_latest_synced;
    }

    @Override
	public GArray<GEventListener> getListeners()
	{
		return m_sink.getListeners();
	}

	@Override
	public GCardEvent getMostRecentEvent()
	{
        int size = m_events.size();
        // Gives the last element in comparator order, or null when no events are held.
        return (0 == size) ? null : m_events.elementAt(size - 1);
	}

    @Override
	public boolean hasContext(long id)
	{
		return m_sink.hasContext(id);
	}

    @Override
    public boolean isFetching()
    {
        return m_fetching;
    }

	@Override
	public boolean isSynced()
	{
		return m_synced;
	}

    @Override
    public boolean needToFetch()
    {
        return m_needs_fetch;
    }

	@Override
	public boolean removeListener(GEventListener listener)
	{
		return m_sink.removeListener(listener);
	}

	@Override
	public void setCardId(String card_id)
	{
		m_card_id = card_id;
	}

    @Override
	public void setFetching(boolean fetching)
	{
		m_fetching = fetching;
	}

    @Override
    public void setNeedToFetch(boolean need_to_fetch)
    {
        m_needs_fetch = need_to_fetch;
    }

	@Override
	public void setSynced(boolean synced)
	{
		// Only a change from false to true is stored and announced. setSynced(false) leaves
		// m_synced as it is, so once set it stays true.
		if ((m_synced != synced) && synced)
		{
			m_synced = synced;
            if (null != m_briroto)
            {
                eventsOccurred(m_briroto, 23, 2, Helpers.wrapThis(this));
            }
		}
	}

    @Override
	public void start(GBrirotoPrivate briroto)
	{
		// Save off the briroto object.
		m_briroto = briroto;
	}

    @Override
	public void stop()
	{
		m_events.removeAllElements();
		m_events_by_id = new GHashtable<String, GCardEvent>();
		m_sink.removeAllListeners();
		m_briroto = null;
	}
	
	@Override
	public void updateLatestSynced()
	{
        // Holds a reference to the current last event. It is null if the list is empty.
        m_latest_synced = getMostRecentEvent();
	}

    /**
     * Upper bound on held events, kept by the trimming step in addEvents.
     */
    private static final int MAX_EVENTS = 256;

	public CommonSink m_sink = new CommonSink(Helpers.staticString("CardActivity"));
	public GVector<GCardEvent> m_events = new GVector<GCardEvent>();
    public Comparator<GCardEvent> m_event_comparator = new SortComparator(1);
    /**
     * Its keys are always the ids of the events in m_events. addEvents, clearEvents and stop
     * update both collections together.
     */
    public GHashtable<String, GCardEvent> m_events_by_id = new GHashtable<String, GCardEvent>();
	public String m_card_id;
	public GBrirotoPrivate m_briroto;
	public boolean m_synced = false;
    public boolean m_fetching = false;
    public boolean m_needs_fetch = false;
    public GCardEvent m_latest_synced;
}
