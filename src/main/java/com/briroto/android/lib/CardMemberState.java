/*
 * Holds the last acknowledge time and reports changes through an event. start and stop bracket the
 * period in which the event can fire.
 */
package com.briroto.android.lib;

public class CardMemberState implements GCardMemberStatePrivate
{
    public CardMemberState()
    {
        this.lastAcknowledgeTime = 0;
    }

    @Override public long getLastAcknowledgeTime()
    {
        return this.lastAcknowledgeTime;
    }

    @Override public void setLastAcknowledgeTime(long lastAcknowledgeTime)
    {
        // Setting the same value again sends nothing.
        if ( lastAcknowledgeTime != this.lastAcknowledgeTime ) {
            this.lastAcknowledgeTime = lastAcknowledgeTime;
            // The event is sent only between start and stop and only after an event has been set.
            // Before start, or after stop clears both fields, the value still changes but
            // silently.
            if ((null != this.briroto) && (null != this.stateChangedEvent)) {
                this.stateChangedEvent.send(this.briroto);
            }
        }
    }

    @Override public void setStateChangedEvent(GEvent stateChangedEvent)
    {
        this.stateChangedEvent = stateChangedEvent;
    }

    @Override public void start(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;
    }

    @Override public void stop()
    {
        this.stateChangedEvent = null;
        this.briroto = null;
    }

    public GBrirotoPrivate briroto;
    public GEvent stateChangedEvent;
    public long lastAcknowledgeTime;
}
