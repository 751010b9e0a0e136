/*
 * Links invites to person records in a background job. onProcess keeps invites that have no person
 * and are of type 3 or 2. It then scans the people given by setPeople, matching contact type 1 to
 * invite type 3 and contact type 2 to invite type 2 by address. onComplete gives type 11 invites
 * an application person and type 1 invites a cached user, applies the contact matches and sends
 * the optional event. setPeople supplies the list performSearch reads, so it has to run before
 * onProcess whenever any invite qualifies.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class InvitesToPeopleJob extends BaseJob implements GPeopleHolder
{
    public InvitesToPeopleJob( GBrirotoPrivate briroto, GArray<GInvite> invites, GEvent ev )
    {
        _briroto    = briroto;
        _invitesAll = invites;
        _event      = ev;
    }
    
    private void performSearch()
    {
        // Reduce the list down to those we care about.
        int inviteNum = _invitesAll.length();
        // _invites is a working list that shrinks as invites are matched.
        _invites = new GVector<GInvite>( inviteNum );
        for( int ii = 0; ii < inviteNum; ++ii )
        {
            GInvitePrivate invite = (GInvitePrivate) _invitesAll.at( ii );
            int type = invite.getType();
            if( ( null == invite.getPerson() ) && ( (3 == type) || (2 == type) ) )
            {
                _invites.addElement( invite );
            }
        }
        
        inviteNum = _invites.size();
        if( 0 != inviteNum )
        {
            _matchedInvites = new GVector<GInvite>( inviteNum );
            _foundPeople = new GVector<GPerson>( inviteNum );
            
            int numPeople = _peopleAll.size();
            // The abort flag is checked before each person, so an abort stops the scan between
            // people.
            for( int ii = 0; ( ii < numPeople )&&( false == _aborted ); ++ii )
            {
                GPerson person = _peopleAll.elementAt( ii );
                GArray<GContact> contacts = person.getContacts();
                int numContacts = contacts.length();
                for( int jj = 0; jj < numContacts; ++jj )
                {
                    GContact contact = contacts.at( jj );

                    // Check for match.
                    GInvite match = null;
                    int type = contact.getType();
                    if( 1 == type )
                    {
                        // Only the first inviteNum entries are searched. inviteNum is refreshed
                        // after each person, because a match removes an invite from the list.
                        match = findMatchingInvite( contact, inviteNum, 3 );
                    }
                    else if( 2 == type )
                    {
                        match = findMatchingInvite( contact, inviteNum, 2 );
                    }
                    if( null != match )
                    {
                        // Track the match.
                        _invites.removeElement( match );
                        _matchedInvites.addElement( match );
                        _foundPeople.addElement( person );
                        // Leaving the contact loop gives each person at most one invite. Removing
                        // the invite keeps it from matching another person.
                        break;
                    }
                }
                
                // See if we can bail early.
                inviteNum = _invites.size();
                // Scanning stops as soon as every candidate invite has been matched.
                if( 0 == inviteNum )
                {
                    // Bail.
                    break;
                }
            }
        }
    }
    
    private GInvite findMatchingInvite( GContact contact, int inviteNum, int type )
    {
        GInvite result = null;
        // The first invite of the wanted type whose address equals the contact's, compared with
        // safeEquals, is returned, or null if none matches.
        String address = contact.getAddress();
        for( int ii = 0; ii < inviteNum; ++ii )
        {
            GInvite invite = _invites.at( ii );
            if( ( invite.getType() == type )&&( Helpers.safeEquals( address, invite.getAddress() ) ) )
            {
                result = invite;
                break;
            }
        }
        return result;
    }

    @Override
    public void setPeople( GVector<GPerson> people ) 
    {
        _peopleAll = people;
    }

    @Override
    public void onProcess()
    {
        // Kick off the search.
        performSearch();
        // Pauses for RELAX_TIME (10) after the search.
        Concurrent.sleep( RELAX_TIME );
    }
    
    @Override
    public void onComplete()
    {
        // If the briroto has stopped or the job was aborted, no person is attached and the event
        // is not sent.
        if( ( _briroto.isStarted() )&&( false == _aborted ) )
        {
            // Fill in the people for applications and users.
            int invitesNum = _invitesAll.length();
            for( int ii = 0; ii < invitesNum; ++ii )
            {
                GInvitePrivate invite = (GInvitePrivate) _invitesAll.at( ii );
                int type = invite.getType();
                if( 11 == type )
                {
                    GApplicationsManagerPrivate am = (GApplicationsManagerPrivate) _briroto.getApplicationsManager();
                    GPerson person = am.createApplicationPerson( invite );
                    invite.setPerson( person );
                }
                else if( 1 == type )
                {
                    GUserManagerPrivate um = (GUserManagerPrivate) _briroto.getUserManager();
                    String id = invite.getAddress();
                    // A type 1 invite's address is used as the user id for the cache lookup.
                    GUserPrivate user = um.extractFromCache( id, true );
                    GPerson person = new PersonUser( user );
                    invite.setPerson( person );
                }
            }
            
            // Match People of type contact for MIL/SMS.
            if( null != _matchedInvites )
            {
                // _matchedInvites is null when no invite qualified. Otherwise it and _foundPeople
                // are parallel, so index ii pairs an invite with its person.
                invitesNum = _matchedInvites.length();
                for( int ii = 0; ii < invitesNum; ++ii )
                {
                    GInvitePrivate invite = (GInvitePrivate) _matchedInvites.at( ii );
                    GPerson person = _foundPeople.at( ii );
                    invite.setPerson( person );
                }
            }
            
            if( null != _event )
            {
                _event.send( _briroto );
            }
        }
    }
    
    @Override
    public boolean useHandler()
    {
        return true;
    }
    
    private GBrirotoPrivate _briroto;
    private GArray<GInvite> _invitesAll;
    private GEvent _event;
    
    private GVector<GPerson> _peopleAll;
    private GVector<GInvite> _invites;
    private GVector<GInvite> _matchedInvites;
    private GVector<GPerson> _foundPeople;

    public static final long RELAX_TIME = 10L;
}
