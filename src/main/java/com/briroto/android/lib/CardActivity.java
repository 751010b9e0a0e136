package com.briroto.android.lib;

import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Backing implementation for the card activity object.
 */
class CardActivity implements GCardActivityPrivate
{
    ///////////////////////////////////////////////
    // Member Variables
    ///////////////////////////////////////////////

    /**
     * Backing sink used to track all listeners.
     */
    private CommonSink                  _commonSink;

    /**
     * Pointer back to the main Briroto object.
     */
    private GBrirotoPrivate             _briroto                    = null;

    /**
     * Activity events for the given card.
     */
    private GVector<GCardEvent>         _cardEvents;

    /**
     * Flag to indicate whether or not this represents activity
     * for a specific card or the group of activity across all cards.
     */
    private boolean                     _targetSpecificCard;

    /**
     * The ID of the card for this set of activity, or empty
     * if this represents the group of activity across all cards.
     */
    private String                      _cardId;

    /**
     * Flag to indicate whether we're currently in the midst of fetching
     * older card activity events.
     */
    private boolean                     _fetchingOldEvents;

    /**
     * Flag to indicate whether we're currently in the midst of fetching
     * new card activity events.
     */
    private boolean                     _fetchingNewEvents;

    ///////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////

    /**
     * Constructor.
     */
    public CardActivity(boolean targetSpecificCard)
    {
        // The list starts empty and the card ID stays unset until setCardId supplies one. Both
        // fetch flags start cleared so the first fetch in each direction is allowed.
        _commonSink = new CommonSink(Helpers.staticString("CardActivity"));
        _targetSpecificCard = targetSpecificCard;
        _fetchingOldEvents = false;
        _fetchingNewEvents = false;
        _cardEvents = new GVector<>();
    }


    ///////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public GArray<GCardEvent> get()
    {
        return _cardEvents;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getOlderEvents(int maxEventsToFetch)
    {
        // check if already in the midst of fetching old events
        if (_briroto != null && _briroto.isStarted() && !_fetchingOldEvents)
        {
            // The flag is raised before the request goes out, so repeated calls are ignored while
            // it is in flight. Only updateFromServer with older set to true clears it. Without an
            // attached, started Briroto object the call does nothing.
            _fetchingOldEvents = true;
            _briroto.getCardManagerPrivate()
                    .getServerPost()
                    .invokeEndpoint(new GetCardEvent(_briroto, wrapCardActivity(), true, maxEventsToFetch), true, true);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFetchingOlderEvents()
    {
        return _fetchingOldEvents;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GCardEvent postCustomEvent(String description, GPrimitive data)
    {
        // intentionally null (only construct/send if valid)
        GCardEventPrivate cardEvent = null;

        // ensure we are in an appropriate state to post (e.g. not
        // posting activity for all cards, we have a valid object,
        // and we are running)
        if (_targetSpecificCard && _briroto != null && _briroto.isStarted())
        {
            // An event is only built and posted for a specific card on a started Briroto object.
            // In every other case the method returns null.
            GCardManagerPrivate cardManager = (GCardManagerPrivate)_briroto.getCardManagerPrivate();
            cardEvent = new CardEvent();

            // fill in any values we have, if we're targetting
            // a known, locally-valid card
            if (_targetSpecificCard && !Helpers.isEmpty(_cardId))
            {
                // With no card ID yet, the event is kept and posted without card, member or user
                // IDs. setCardId later stamps the card ID and posts every held event.
                cardEvent.setCardId(_cardId);
                GCardPrivate card = (GCardPrivate)cardManager.findCardById(_cardId);
                GCardMember member = card.getSelfMember();
                cardEvent.setCardMemberId(member.getId());
                cardEvent.setUserId(member.getUserId());
            }

            // Locally posted events are always custom. Created and last-modified share one reading
            // of the Briroto clock.
            cardEvent.setNativeType(false);
            long timestamp = _briroto.getTime();
            cardEvent.setCreated(timestamp);
            cardEvent.setLastModified(timestamp);
            cardEvent.setDescription(description);
            cardEvent.setData(data);

            // add the event to our local list
            _cardEvents.addElement(cardEvent);

            // send it
            cardManager.getServerPost()
                       .invokeEndpoint(new PostCardEvent(_briroto, cardEvent), true, true);

            // notify of the added event
            notifyChanges(8);
        }

        // Null tells the caller nothing was queued or sent.
        return cardEvent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBriroto(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean targetSpecificCard()
    {
        return _targetSpecificCard;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCardId()
    {
        return _cardId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCardId(String cardId)
    {
        // only update if not already validly set
        if (Helpers.isEmpty(_cardId))
        {
            // Only the first non-empty ID sticks; later calls are ignored while an ID is set.
            // Every event currently in the list is stamped and posted, so _briroto must already be
            // attached when events exist.
            _cardId = cardId;

            // send off the locally-posted events if any
            final int numEvents = _cardEvents.length();
            // The count is read once; the loop only rewrites events and does not add or remove
            // any.
            for (int eventIndex = 0; eventIndex < numEvents; ++eventIndex)
            {
                // update the event's card ID and send
                final GCardEventPrivate cardEvent = (GCardEventPrivate)_cardEvents.elementAt(eventIndex);
                cardEvent.setCardId(_cardId);

                ((GCardManagerPrivate)_briroto.getCardManager())
                    .getServerPost()
                    .invokeEndpoint(new PostCardEvent(_briroto, cardEvent), true, true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyChanges(int reason)
    {
        // Change notifications are dropped silently while detached or not started.
        if (_briroto != null && _briroto.isStarted())
        {
            GCardManagerPrivate cardManager = (GCardManagerPrivate)_briroto.getCardManagerPrivate();
            cardManager.postCardActivityUpdatedEvent(Helpers.wrapThis(this), reason);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getNewerEvents()
    {
        // sanity check
        if (_briroto != null && !_fetchingNewEvents)
        {
            // flag that we're fetching the newer events
            _fetchingNewEvents = true;
            // Without an attached Briroto object the call does nothing. At most 10 newer events
            // are requested per call. The flag is cleared
            // by updateFromServer with older set to false.
            _briroto.getCardManagerPrivate()
                    .getServerPost()
                    .invokeEndpoint(new GetCardEvent(_briroto, wrapCardActivity(), false, 10), true, true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateFromServer(GPrimitive body, boolean older)
    {
        // used to determine actual change reason
        int reason;

        // The matching fetch flag is cleared before the body is checked. A null or empty response
        // still allows the next fetch but sends no notification.
        if (older)
        {
            reason = 1;
            _fetchingOldEvents = false;
        }
        else
        {
            reason = 2;
            _fetchingNewEvents = false;
        }

        // ensure there's a valid primitive
        final int numEvents = ((body != null) ? body.size() : 0);

        // any events available?
        if (numEvents != 0)
        {
            // iterate the events
            for (int sourceIndex = 0; sourceIndex < numEvents; ++sourceIndex)
            {
                // grab the source event
                final GPrimitive sourceEvent = body.get(sourceIndex);
                // Each server entry is parsed into a fresh event and then merged, not replaced.
                final GCardEventPrivate newEvent = new CardEvent();
                newEvent.updateFromServer(sourceEvent);
                final long timestamp = newEvent.getCreated();
                final String id = newEvent.getId();

                // find valid position relative to current list of events
                boolean added = false;
                // This keeps the list ascending by created time. An entry matching both time and
                // ID is treated as already present and skipped. A new event with an equal time but
                // a different ID lands after the existing ones: inserting 20 into [10, 20, 30]
                // gives [10, 20, 20, 30].
                for (int targetIndex = 0; targetIndex < _cardEvents.length(); ++targetIndex)
                {
                    // grab the current event
                    final GCardEventPrivate currentEvent = (GCardEventPrivate)_cardEvents.elementAt(targetIndex);

                    // check for same identity
                    if ((timestamp == currentEvent.getCreated()) && (Helpers.safeEquals(id, currentEvent.getId())))
                    {
                        added = true;
                        break;
                    }

                    // insert before the first later event
                    if (timestamp < currentEvent.getCreated())
                    {
                        _cardEvents.insertElementAt(newEvent, targetIndex);
                        added = true;
                        break;
                    }
                }

                // not added yet, append at the end
                if (!added)
                {
                    // This covers an empty list or an event later than every held one.
                    _cardEvents.addElement(newEvent);
                }
            }

            // notify any tracking parties of changed event
            notifyChanges(reason);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkEventTimeOrdering(GCardEventPrivate cardEvent)
    {
        // default value
        boolean reordered = false;

        // grab some necessary data
        final long mtime = cardEvent.getCreated();
        // The event is located by its created time plus ID, so it is only found if both match an
        // entry. If it is not found, nothing moves and false is returned.
        final String id = cardEvent.getId();

        // nothing special here (`for` will end on
        // _cardEvents.length() if not found)
        int foundIndex = 0;

        // find this event locally
        for (; foundIndex < _cardEvents.length(); ++foundIndex)
        {
            // grab the comparator
            final GCardEventPrivate compare = (GCardEventPrivate)_cardEvents.elementAt(foundIndex);

            // found it?
            if ((mtime == compare.getCreated()) && (Helpers.safeEquals(id, compare.getId())))
            {
                break;
            }
        }

        // found it?
        if (foundIndex != _cardEvents.length())
        {
            // earlier than the previous event?
            if ((0 < foundIndex) && (mtime < _cardEvents.elementAt(foundIndex - 1).getCreated()))
            {
                // drop it
                _cardEvents.removeElementAt(foundIndex);

                // find new correct location
                int targetIndex = foundIndex - 1;
                // The event is moved back past every later entry and stops after the first entry
                // at or before its time. For example, [10, 20, 30, 15] with 15 at index 3 becomes
                // [10, 20, 30] after removal, the scan stops at index 1, and the result is [10,
                // 15, 20, 30].
                for (; 0 < targetIndex; --targetIndex)
                {
                    // grab next back element
                    final GCardEventPrivate compare = (GCardEventPrivate)_cardEvents.elementAt(targetIndex - 1);

                    // found time is at or later than this point?
                    if (mtime >= compare.getCreated())
                    {
                        break;
                    }
                }

                // add at new location (targetIndex at this point, assuming
                // not first index - in which case it will be zero, as expected)
                _cardEvents.insertElementAt(cardEvent, targetIndex);

                reordered = true;
            }
            // later than the next event?
            else if (((_cardEvents.length() - 1) > foundIndex) && (mtime > _cardEvents.elementAt(foundIndex + 1).getCreated()))
            {
                // drop it
                _cardEvents.removeElementAt(foundIndex);

                // find new correct location
                int targetIndex = foundIndex + 1;
                // The scan starts one past the old neighbour, which the branch condition already
                // shows is earlier. For example, [10, 40, 20, 30] with 40 at index 1 becomes [10,
                // 20, 30] after removal, the scan runs to length 3, and the result is [10, 20, 30,
                // 40].
                for (; targetIndex < _cardEvents.length(); ++targetIndex)
                {
                    // grab next forward element
                    final GCardEventPrivate compare = (GCardEventPrivate)_cardEvents.elementAt(targetIndex);

                    // found time is at or earlier than this point?
                    if (mtime <= compare.getCreated())
                    {
                        break;
                    }
                }

                // add at new location (targetIndex at this point, which is
                // length() if it belongs at the end)
                _cardEvents.insertElementAt(cardEvent, targetIndex);

                reordered = true;
            }
        }

        // reordered?
        return reordered;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encode(GPrimitive encoder, int encodeProperty)
    {
        // Events are written in list order as an array under "activity"; decode relies on that
        // order and does not re-sort.
        GPrimitive activity = new Primitive(1);

        final int numEvents = _cardEvents.length();
        for (int eventIndex = 0; eventIndex < numEvents; ++eventIndex)
        {
            // create the destination object
            GPrimitive eventHolder = new Primitive(2);

            // grab the source
            GCardEventPrivate cardEvent = (GCardEventPrivate)_cardEvents.elementAt(eventIndex);
            cardEvent.encode(eventHolder, encodeProperty);

            // store
            activity.put(eventHolder);
        }

        // encode
        encoder.put(Helpers.staticString("activity"), activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decode(GPrimitive decoder)
    {
        // The whole list is replaced. A missing or non-array "activity" value yields an empty
        // list. The card ID and fetch flags are not restored from the data.
        GPrimitive cards = decoder.get(Helpers.staticString("activity"));
        if ((cards != null) && cards.isArray())
        {
            final int numActivity = cards.size();
            _cardEvents = new GVector<>(numActivity);

            for (int cardIndex = 0; cardIndex < numActivity; ++cardIndex)
            {
                GPrimitive card = cards.get(cardIndex);
                GCardEventPrivate cardEvent = new CardEvent();
                cardEvent.decode(card);
                _cardEvents.addElement(cardEvent);
            }
        }
        else
        {
            _cardEvents = new GVector<>(0);
        }
    }

    /**
     * Helper used to create wrapped object from this card activity.
     *
     * @return A wrapped object from this.
     */
    private GCardActivity wrapCardActivity()
    {
        return Helpers.wrapThis(this);
    }

    //-------------------------------------------
    // EventSink
    //-------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addListener(GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int eventCategory, int eventId, Object obj)
    {
        // Events are re-fired with this object as the source.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, eventCategory, eventId, obj);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasContext(long contextCode)
    {
        return _commonSink.hasContext(contextCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void associateContext(long contextCode, Object context)
    {
        _commonSink.associateContext(contextCode, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getContext(long contextCode)
    {
        return _commonSink.getContext(contextCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearContext(long contextCode)
    {
        _commonSink.clearContext(contextCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deriveContext(GEventSink source)
    {
        _commonSink.deriveContext(source);
    }
}
