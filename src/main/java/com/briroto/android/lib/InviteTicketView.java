/*
 * Refreshes a ticket that is already held from an invite view reply, rather than building a new
 * one. The constructor gives the base endpoint the ticket's code and takes the ticket's next value
 * as the paging cursor for url(). For a ticket reply, processTicket merges the parsed difference
 * into the held user and ticket one field at a time. It collects one bit per kind of change and
 * reports the combined mask in a single ticket event. Group and request replies, and invite_code
 * errors, go to invalidCode, which ends the ticket or moves it to state 64.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataEvent;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GHashtable;

class InviteTicketView extends InviteView
{
    /**
     * The base is given a null sink, mode 0 and a null invite, so it sends no sink events and its
     * preview and activate flags are off. The locations flag decides whether url() adds limit=0.
     */
    public InviteTicketView( GBrirotoPrivate briroto, GUserPrivate user, GTicketPrivate ticket, boolean locations )
    {
        super( briroto, ticket.getCode(), null, 0, null );

        _user            = user;
        _ticket          = ticket;
        _locations       = locations;
        // _next is read only here. processTicket moves the ticket's next value forward but never
        // this field, so invalidCode decides on the cursor as it stood at construction.
        _next            = _ticket.getNext();
    }

    @Override
    public boolean userAgent()
    {
        return false;
    }

    @Override
    protected boolean processTicket()
    {
        // Each step below writes a field only when the parsed difference has a non-zero or
        // non-null value for it, or the parser flagged it as cleared. Fields that are absent leave
        // the held ticket as it was.
        InviteTicketParser parser = _wrapperParser._ticketParser;
        GUserPrivate userTemp = parser._user;
        GTicketPrivate ticketTemp = parser._ticketDiff;
        long now = _briroto.getTime();
        int ticketState;
        
        // Merging is skipped when the user has no briroto or the ticket has no parent.
        if( ( _user.getBriroto() != null ) && ( _ticket.getParent() != null ) )
        {
            // ticketState ORs one bit per change and becomes the event mask at the end. For
            // example, a new start time plus a new message give 0x10 | 0x20 = 0x30.
            ticketState = 0;
            
            _user.merge( userTemp, _briroto );

            // next is copied even when it is zero, unlike the time fields below.
            _ticket.setNext( ticketTemp.getNext() );

            long startTime = ticketTemp.getStartTime();
            // A zero start time is ignored, and one equal to the held value sets no bit, so
            // sending the same time again is not reported as a change.
            if( ( 0 != startTime ) && ( _ticket.getStartTime() != startTime ) )
            {
                _ticket.setStartTime( startTime );
                ticketState |= 0x10;
            }

            long expireTime = ticketTemp.getExpireTime();
            if( ( 0 != expireTime ) && ( _ticket.getExpireTime() != expireTime ) )
            {
                _ticket.setExpireTime( expireTime, true );
                ticketState |= 0x10;
            }

            // The cleared flag lets a null from the difference be written through to blank the
            // field. A null without the flag leaves the current value.
            if( parser._messageCleared || ( null != ticketTemp.getMessage() ) )
            {
                _ticket.setMessage( ticketTemp.getMessage() );
                ticketState |= 0x20;
            }

            if( parser._destinationCleared || ( null != ticketTemp.getDestination() ) )
            {
                _ticket.setDestination( ticketTemp.getDestination() );
                ticketState |= 0x40;
            }

            if( parser._ownerCleared || ( null != ticketTemp.getOwner() ) )
            {
                _ticket.setOwner( ticketTemp.getOwner() );
                ticketState |= 0x1000000;
            }

            // Must check etaRaw (not eta property) so we don't include calculated etas (like etas with no time)
            if( parser._etaCleared )
            {
                // Clearing the eta also drops the route, so bits 0x100 and 0x200 are set together.
                _ticket.setEta( 0, 0 );
                _ticket.setRoute( null );
                ticketState |= 0x100 | 0x200;
            }
            else
            {
                long etaTemp = parser._ticketDiff.getEtaRaw();
                long etaTsTemp = parser._ticketDiff.getEtaTs();
                // An eta is applied only when both the raw value and its timestamp are non-zero. A
                // route, by contrast, can be applied on its own.
                if( ( 0 != etaTemp ) && ( 0 != etaTsTemp ) )
                {
                    _ticket.setEta( etaTsTemp, etaTemp );
                    ticketState |= 0x100;
                }
                GTrack tempRoute = parser._ticketDiff.getRoute();
                if( null != tempRoute )
                {
                    _ticket.setRoute( tempRoute );
                    ticketState |= 0x200;
                }
            }

            if( parser._travelModeCleared || ( null != ticketTemp.getTravelMode() ) )
            {
                _ticket.setTravelMode( ticketTemp.getTravelMode() );
                ticketState |= 0x400;
            }

            GTrackPrivate trackTemp = (GTrackPrivate) ticketTemp.getTrack();
            // Track handling runs only when the reply carried locations. An empty incoming track
            // leaves both the held track and the user's location unchanged.
            if( trackTemp.length() > 0 )
            {
                GTrackPrivate trackNew = (GTrackPrivate) _ticket.getTrack();

                if( parser._snapshot )
                {
                    // Snapshot/replace.
                    trackNew.setLocations( trackTemp.getLocationsRaw() );
                    trackNew.setNewLocations( null );
                }
                else
                {
                    // On the incremental path, the held track is first trimmed against the current
                    // time, then merged with the incoming points up to the time of the last
                    // incoming location.
                    long trimLength = _briroto.getConfig().getTrackTrimLength();
                    trackNew.trim( now, false, trimLength );

                    // Append path.
                    GLocation lastLocInTrack = null;
                    // The last point held before the merge is put at the front of the
                    // new-locations list. So if the old track ended at A and B, C arrive, that
                    // list reads A, B, C and starts where the old track ended.
                    if( trackNew.length() > 0 )
                    {
                        lastLocInTrack = (GLocation) trackNew.getLocationsRaw().getLast();
                    }

                    GLocation loc = (GLocation) trackTemp.getLocationsRaw().getLast();
                    trackNew.merge( trackTemp, loc.getTime() );

                    if( null != lastLocInTrack )
                    {
                        trackNew.getNewLocationsRaw().addFirst( lastLocInTrack );
                    }
                }

                // The user's location follows the newest point of the updated track. For a
                // snapshot, that is the last replacement location.
                if( trackNew.length() > 0 )
                {
                    _user.setLocation( (GLocation) trackNew.getLocationsRaw().getLast() );
                }

                ticketState |= 0x80;
            }

            // Every changed property is stored, and one named visibility also triggers
            // visibilityChanged. Then a single event with code 4194304 (0x400000) carries the
            // whole list.
            int propsNumActive = parser._properties.size();
            if( propsNumActive > 0 )
            {
                for( int ii = 0; ii < propsNumActive; ++ii )
                {
                    GDataRow prop = parser._properties.elementAt( ii );
                    _ticket.setPropertyData( prop );

                    String name = prop.getName();
                    if( name.equals( "visibility" ) )
                    {
                        _ticket.visibilityChanged();
                    }
                }

                GDataEvent ev = new DataEvent( _ticket, parser._properties );
                _ticket.eventsOccurred( _briroto, 4, 4194304, ev );
            }

            // Cleared properties are removed by partner id and name, then reported together in one
            // event with code 8388608 (0x800000).
            int propsNumCleared = parser._propertiesCleared.size();
            if( parser._propertiesCleared.size() > 0 )
            {
                for( int ii = 0; ii < propsNumCleared; ++ii )
                {
                    GDataRow prop = parser._propertiesCleared.elementAt( ii );
                    _ticket.clearProperty( prop.getPartnerId(), prop.getName() );
                }

                GDataEvent ev = new DataEvent( _ticket, parser._propertiesCleared );
                _ticket.eventsOccurred( _briroto, 4, 8388608, ev );
            }

            // A snapshot replaces the invite list, so changes are found by code. Existing codes go
            // into a table, and each snapshot code found there is taken out. A code not in the
            // table sets 0x2000, and any codes left over set 0x8000. Example: existing {a, b} and
            // snapshot {b, c} set both bits.
            if( parser._snapshot )
            {
                // Replace existing invites.
                GArray<GInvite> existing = _ticket.getInvites();
                int existingNum = existing.length();
                GArray<GInvite> snapshot = parser._ticketDiff.getInvites();
                int snapshotNum = snapshot.length();

                if( existingNum > 0 )
                {
                    if( snapshotNum > 0 )
                    {
                        GHashtable<String, GCommon> codes = new GHashtable<String, GCommon>();

                        for( int ii = 0; ii < existingNum; ++ii )
                        {
                            GInvite invTemp = (GInvite) existing.at( ii );
                            codes.put( invTemp.getCode(), invTemp );
                        }

                        for( int ii = 0; ii < snapshotNum; ++ii )
                        {
                            GInvite invTemp = (GInvite) snapshot.at( ii );
                            String code = invTemp.getCode();
                            if( codes.containsKey( code ) )
                            {
                                codes.remove( code );
                            }
                            else
                            {
                                ticketState |= 0x2000;
                            }
                        }

                        if( codes.size() > 0 )
                        {
                            ticketState |= 0x8000;
                        }
                    }
                    else
                    {
                        ticketState |= 0x8000;
                    }
                }
                else
                {
                    if( snapshotNum > 0 )
                    {
                        ticketState |= 0x2000;
                    }
                }

                // All invites are dropped here. The loop below adds the snapshot's invites back
                // from the same parsed list.
                _ticket.removeAllInvites();
            }

            GArray<GInvite> addedInvites = parser._ticketDiff.getInvites();
            int numAddedInvites = addedInvites.length();
            if( numAddedInvites > 0 )
            {
                for( int ii = 0; ii < numAddedInvites; ++ii )
                {
                    _ticket.addInviteCore( addedInvites.at( ii ) );
                }
                // For a snapshot, the add bit was already settled by the code comparison, so
                // re-adding unchanged invites counts as no change.
                if( !parser._snapshot )
                {
                    ticketState |= 0x2000;
                }
            }

            // Removals are looked up by code on the held ticket, and codes not held are skipped.
            // Bit 0x8000 is still set whenever this list is non-empty.
            int numRemovedInvites = parser._invitesToRemove.length();
            if( numRemovedInvites > 0 )
            {
                for( int ii = 0; ii < numRemovedInvites; ++ii )
                {
                    GInvite inviteTemp = (GInvite) parser._invitesToRemove.at( ii );
                    GInvite inviteRemove = _ticket.findInviteByCode( inviteTemp.getCode() );
                    if( null != inviteRemove )
                    {
                        _ticket.removeInvite( inviteRemove, false );
                    }
                }
                ticketState |= 0x8000;
            }
                    
            // Any change raises one ticket event carrying the combined mask and has the server
            // post remember events 32768.
            if( ticketState != 0 )
            {
                _ticket.eventsOccurred( _briroto, 4, ticketState, _ticket );
            }

            if( ticketState != 0 )
            {
                _briroto.getServerPost().rememberEvents( 32768 );
            }

            // Refresh the state if the ticket has already expired.
            if( _ticket.getExpireTime() < now )
            {
                // This check runs after the merge, so an expire time received in this reply
                // decides whether the state is refreshed.
                _ticket.updateState( now );
            }

            // A completed flag marks the ticket completed. Its absence does not undo an earlier
            // completion here.
            if( ticketTemp.isCompletedRaw() )
            {
                _ticket.setCompleted();
            }
        }
        
        // Returns true even when merging was skipped because the user has no briroto or the ticket
        // has no parent.
        return true;
    }

    @Override
    protected boolean processGroup()
    {
        // For a held ticket's code, a group reply (and a request reply, below) is handled as an
        // invalid code.
        return invalidCode();
    }

    @Override
    protected boolean processRequest()
    {
        return invalidCode();
    }

    @Override
    protected boolean invalidCode()
    {
        // A standalone ticket gets state 4 and event 2048 and is removed from its user. The user
        // is then removed from the user manager if no active standalone ticket remains. This
        // returns false, and unlike the base version it sends no sink event.
        if( _ticket.isStandalone() )
        {
            _ticket.setState( 4 );
            _ticket.eventsOccurred( _briroto, 4, 2048, _ticket );
            _user.removeTicket( _ticket );
            if( null == _user.getActiveStandalone() )
            {
                GUserManagerPrivate um = (GUserManagerPrivate) _briroto.getUserManager();
                um.removeStandaloneUser( _user );
            }
        }
        else
        {
            // A non-standalone ticket ends with state 4 and event 2048 only when no cursor was set
            // at construction. Otherwise it moves to state 64 with no event.
            if( 0 == _next )
            {
                _ticket.setState( 4 );
                _ticket.eventsOccurred( _briroto, 4, 2048, _ticket );
            }
            else
            {
                _ticket.setState( 64 );
            }
        }
        return false;
    }

    protected GUserPrivate _user;
    protected GTicketPrivate _ticket;
}
