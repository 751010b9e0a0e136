package com.briroto.android.api;

import android.content.Context;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.GCardInvitePrivate;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.LinkedAccountsManager;
import com.briroto.android.lib.ManualLocationProvider;

/**
 * Factory class used to create objects for use with the BrirotoService.
 */
public abstract class BrirotoFactory
{
    /**
     * Creates a GAction object for use with automatic tickets and GRemoteTrigger objects.
     *
     * @param brand           Brand to associate with action.
     * @param sender          User that sent the action, may be null.
     * @param senderId        Id that triggered the action.
     * @param operation_type  The type of operation trigggered by the action.
     * @param data            Optional data associated with the operation, may be null.
     *
     * @return a GAction object
     */
    public static GAction createAction( String brand, String sender, GPrimitive senderId, String operation_type, GPrimitive data )
    {
        // senderId and data are GPrimitive values. No argument is checked before it is handed on.
        return LibFactory.createAction( brand, sender, senderId, operation_type, data );
    }

    /**
     * Creates a simple address object using the provided address lines.
     *
     * @param address_1 First line of street address.
     * @param address_2 Second line of street address, may be null.
     * @param city      City/Town address.
     * @param state     State/Region address, may be null.
     * @param zip       Postal/Zip code address, may be null.
     * @param country   Country, may be null.
     *
     * @return a GAddress object
     */
    public static GAddress createAddress( String address_1, String address_2, String city, String state, String zip, String country )
    {
        // The six address parts are passed in the same order; nothing is trimmed or checked here.
        return LibFactory.createAddress( address_1, address_2, city, state, zip, country );
    }

    /**
     * Sets up initial feature support state.
     *
     * @param brand           Brand to associate with provider.
     */
    public static synchronized GApiStatus createApiStatus( String brand )
    {
        // Synchronized on BrirotoFactory.class, so it waits for any createBriroto call in
        // progress, and the other way round.
        return LibFactory.createApiStatus( brand );
    }

    /**
     * Creates an arrival trigger for use with a ticket. This trigger will cause the ticket to be dismissed when the given location is reached.
     *
     * @param brand                   Brand to associate with trigger and actions.
     * @param enabled                 Whether or not the trigger is enabled
     * @param arrival_ticket          Ticket to dismiss upon reaching target location.
     * @param target_ticket           Ticket that triggered the event, may be null.
     * @param ticket_to_cancel_payload Base64 encoded ticket to cancel, may be null.
     *
     * @return a GArrivalTrigger object
     */
    public static GArrivalTrigger createArrivalTrigger( String brand, boolean enabled, GTicket arrival_ticket, GTicket target_ticket, GPrimitive ticket_to_cancel_payload )
    {
        return LibFactory.createArrivalTrigger( brand, enabled, arrival_ticket, target_ticket, ticket_to_cancel_payload );
    }

    /**
     * Creates a card for use with an invite.
     *
     * @param group_name      Name of the group.
     * @param title           Title for the special instance.
     *
     * @return a GCard object
     */
    public static GCard createCard( String group_name, String title )
    {
        // Maps to LibFactory.createNewCard; group_name and title are passed on without checks.
        return LibFactory.createNewCard( group_name, title );
    }

    /**
     * Creates an invite for a new user in response to a group invite.
     *
     * @param invite   Invite used as a start point for the group card invite.
     *
     * @return a GCardInvite object
     */
    public static GCardInvite createCardInvite( GInvite invite )
    {
        // The card invite is created empty and the invite is attached afterwards. invite is not
        // checked for null here, so a null reaches setInvite as is.
        GCardInvitePrivate invite_result = LibFactory.createCardInvite();
        invite_result.setInvite( invite );
        return invite_result;
    }

    /**
     * Creates a card object for the selected brand.
     *
     * @param card_brand   The brand to use for the card.
     *
     * @return a GCardObjectInvite object
     */
    public static GCardObjectInvite createCardObjectInvite( String card_brand )
    {
        return LibFactory.createCardObjectInvite( card_brand );
    }

    /**
     * Creates a card object for a POI for the selected brand.
     *
     * @param poi   The POI to use to generate the card object.
     *
     * @return a GCardObjectPoi object
     */
    public static GCardObjectPoi createCardObjectPoi( GPoi poi )
    {
        return LibFactory.createCardObjectPoi( poi );
    }

    /**
     * Creates a builder object for creating card object tickets.
     *
     * @param user_count   Number of users allowed.
     *
     * @return a GCardTicketBuilder object
     */
    public static GCardTicketBuilder createCardTicketBuilder( int user_count )
    {
        // user_count is passed on as given; a zero or negative count is not rejected here.
        return LibFactory.createCardTicketBuilder( user_count );
    }

    /**
     * Creates a chat message to send over a group instance.
     *
     * @return a GChatMessage object
     */
    public static GChatMessage createChatMessage()
    {
        return LibFactory.createChatMessage();
    }

    /**
     * Creates a chronometric trigger for use with a ticket. This trigger will cause the ticket to be dismissed at a given time.
     *
     * @param brand                   Brand to associate with trigger and actions.
     * @param enabled                 Whether or not the trigger is enabled.
     * @param chrono_ticket           Ticket to attach trigger to.
     * @param dismissal_time          Time to dismiss the ticket.
     *
     * @return a GChronoTrigger object
     */
    public static GChronoTrigger createChronoTrigger( String brand, boolean enabled, GTicket chrono_ticket, long dismissal_time )
    {
        // dismissal_time is passed unchanged as a long; no range check is made here.
        return LibFactory.createChronoTrigger( brand, enabled, chrono_ticket, dismissal_time );
    }

    /**
     * Creates a departure trigger for use with a ticket. This trigger will cause the ticket to be dismissed when the user departs a particular location.
     *
     * @param brand                   Brand to associate with trigger and actions.
     * @param enabled                 Whether or not the trigger is enabled.
     * @param departure_ticket        Ticket to dismiss upon departing target location.
     * @param target_location_or_null Target location, user must depart from this location, may be null.
     * @param ticket_to_cancel_payload Base64 encoded ticket to cancel, may be null.
     *
     * @return a GDepartureTrigger object
     */
    public static GDepartureTrigger createDepartureTrigger( String brand, boolean enabled, GTicket departure_ticket, GPlace target_location_or_null, GPrimitive ticket_to_cancel_payload )
    {
        return LibFactory.createDepartureTrigger( brand, enabled, departure_ticket, target_location_or_null, ticket_to_cancel_payload );
    }

    /**
     * Creates a linked account profile for the specified email address.
     *
     * @param email_address User's email address.
     *
     * @return a GPrimitive object
     */
    public static GPrimitive createEmailAccountProfile( String email_address )
    {
        // Account profiles go through LinkedAccountsManager rather than LibFactory and come back
        // as a GPrimitive. The email address is not checked at this layer.
        return LinkedAccountsManager.createEmailAccountProfile( email_address );
    }

    /**
     * Creates an ETA trigger for use with a ticket. This trigger will cause the ticket to be dismissed when the user approaches a target.
     *
     * @param brand                     Brand to associate with trigger and actions.
     * @param enabled                   Whether or not the trigger is enabled
     * @param etd_ticket                Ticket to dismiss upon approaching target eta.
     * @param target_eta                Time to arrival of target.
     * @param target_eta_delta          Acceptable difference in ETA between the user and the target.
     * @param ticket_to_cancel_payload  Ticket to cancel, may be null.
     *
     * @return a GEtaTrigger object
     */
    public static GEtaTrigger createEtaTrigger( String brand, boolean enabled, GTicket etd_ticket, long target_eta, int target_eta_delta, GTicket ticket_to_cancel_payload )
    {
        // Here ticket_to_cancel_payload is a GTicket, while the arrival and departure triggers
        // take a GPrimitive payload for the same role.
        return LibFactory.createEtaTrigger( brand, enabled, etd_ticket, target_eta, target_eta_delta, ticket_to_cancel_payload );
    }

    /**
     * Creates an evernote OAuth profile for the specified access token.
     *
     * @param access_token User's access token.
     *
     * @return a GPrimitive object
     */
    public static GPrimitive createEvernoteAccountProfile( String access_token )
    {
        // The access token is passed on as given; a null or empty token is not rejected here.
        return LinkedAccountsManager.createEvernoteAccountProfile( access_token );
    }

    /**
     * Creates an facebook OAuth profile for the specified access token.
     *
     * @param access_token User's access token.
     *
     * @return a GPrimitive object
     */
    public static GPrimitive createFacebookAccountProfile( String access_token )
    {
        // The access token is passed on as given; a null or empty token is not rejected here.
        return LinkedAccountsManager.createFacebookAccountProfile( access_token );
    }

    /**
     * Creates a geographic trigger for use with a ticket. This trigger will cause the ticket to be dismissed when the user enters/exits a designated area.
     *
     * @param brand                   Brand to associate with trigger and actions.
     * @param enabled                 Whether or not the trigger is enabled.
     * @param geo_ticket              Ticket to attach trigger to.
     * @param dismissal_location      Location/radius to dismiss.
     * @param radius                  The radius to dismiss.
     * @param enter_or_exit           Enter/exit mode bitmask.
     *
     * @return a GGeoTrigger object
     */
    public static GGeoTrigger createGeoTrigger( String brand, boolean enabled, GTicket geo_ticket, GLatLng dismissal_location, double radius, int enter_or_exit )
    {
        // enter_or_exit is a bitmask, so enter and exit modes can be combined with bitwise OR.
        // radius is passed next to dismissal_location without a range check.
        return LibFactory.createGeoTrigger( brand, enabled, geo_ticket, dismissal_location, radius, enter_or_exit );
    }

    /**
     * Creates a Briroto object.
     *
     * @param context     Instance of a Context, used to get context information.
     * @param brand       Brand to associate with the glipmse object.
     * @param developerId Developer id.
     * @param apiKey      Api key, may be null.
     *
     * @return a GBriroto object
     */
    public static synchronized GBriroto createBriroto( Context context, String brand, String developerId, String apiKey )
    {
        // If we already have a briroto object, use it instead of creating a new one.
        GBrirotoPrivate briroto = BrirotoService._briroto;
        // A Briroto object already held by BrirotoService is returned as is, so the context,
        // brand, developerId and apiKey of this call are ignored. A caller asking for another
        // brand still gets the existing object. Only when none is held is a new one created below.
        if( briroto != null )
        {
            return briroto;
        }

        // Runs under the BrirotoFactory class lock, which createApiStatus and both createBriroto
        // overloads share, so no two of them run at the same time.
        return LibFactory.createBriroto( context, brand, developerId, apiKey );
    }

    /**
     * Creates a Briroto object.
     *
     * @param context     Instance of a Context, used to get context information.
     * @param brand       Brand to associate with the glipmse object.
     * @param developerId Developer id.
     *
     * @return A GBriroto object
     */
    public static synchronized GBriroto createBriroto( Context context, String brand, String developerId )
    {
        // Entering the synchronized overload again on the same class lock is allowed in Java, so
        // this cannot deadlock. The four-argument form is reached with a null apiKey.
        return createBriroto( context, brand, developerId, null );
    }

    /**
     * Creates a linked account profile for the specified Google account.
     *
     * @param google_plus_id User's Google+ ID.
     *
     * @return a GPrimitive object
     */
    public static GPrimitive createGoogleAccountProfile( String google_plus_id )
    {
        // The ID is passed on unchanged; no format check is made here.
        return LinkedAccountsManager.createGoogleAccountProfile( google_plus_id );
    }

    /**
     * Creates a server authorization code generated for Google Sign In
     *
     * @param server_auth_code Server authorization code.
     *
     * @return a GPrimitive object
     */
    public static GPrimitive createGoogleServerAuthorizationProfile( String server_auth_code )
    {
        // The authorization code is handed on unchanged and not checked here.
        return LinkedAccountsManager.createGoogleServerAuthorizationProfile( server_auth_code );
    }

    /**
     * Creates an empty health check report object.
     *
     * @param extended               Report kind.
     * @param static_conditions_json Static conditions to include in the report.
     *
     * @return a GHealthReport object
     */
    public static GHealthReport createHealthReport( String extended, GPrimitive static_conditions_json )
    {
        return LibFactory.createHealthReport( extended, static_conditions_json );
    }

    /**
     * Creates an image object from a drawable instance.
     *
     * @param drawable     Drawable to derive image data from, may be null.
     *
     * @return a GImage object
     */
    public static GImage createImage( GDrawable drawable )
    {
        // A null drawable is allowed by the parameter docs and is passed on unchanged.
        return LibFactory.createImage( drawable );
    }

    /**
     * Creates an invite object.
     *
     * @param channel   Channel to user for sharing the invite.
     * @param id        Contact information for party to invite via channel.
     * @param name      Contact name of party to invite. May be null.
     *
     * @return a GInvite object
     */
    public static GInvite createInvite( int channel, String id, String name )
    {
        return LibFactory.createInvite( channel, id, name );
    }

    /**
     * Allocates a ManualLocationProvider object to return.
     */
    public static GManualLocationProvider createManualLocationProvider()
    {
        // Unlike createBriroto, this allocates a new provider on every call; nothing here keeps or
        // reuses it.
        return new ManualLocationProvider();
    }

    /**
     * Creates a parent pairing code object.
     *
     * @return a GPrimitive object
     */
    public static GPrimitive createPairingCodeProfile()
    {
        // Takes no input; the pairing code profile is built entirely by LinkedAccountsManager.
        return LinkedAccountsManager.createPairingCodeProfile();
    }

    /**
     * Creates a linked account profile for the specified phone number.
     *
     * @param phone_number User's phone number.
     *
     * @return a GPrimitive object
     */
    public static GPrimitive createPhoneAccountProfile( String phone_number )
    {
        // The phone number is passed on unchanged; no normalizing or format check is made here.
        return LinkedAccountsManager.createPhoneAccountProfile( phone_number );
    }

    /**
     * Creates a builder for automated pickup arrival tickets.
     *
     * @return a GPickupArrivalDataBuilder object
     */
    public static GPickupArrivalDataBuilder createPickupArrivalDataBuilder()
    {
        // Always passes null to LibFactory; no overload here takes a starting value.
        return LibFactory.createPickupArrivalDataBuilder( null );
    }

    /**
     * Creates a place object.
     *
     * @param lat     Latitude of place.
     * @param lng     Longitude of place.
     * @param name    Name of place.
     *
     * @return a GPlace object
     */
    public static GPlace createPlace( double lat, double lng, String name )
    {
        // lat and lng are not range-checked here.
        return LibFactory.createPlace( lat, lng, name );
    }

    /**
     * Creates a GPoiBuilder object.
     *
     * @return a GPoiBuilder
     */
    public static GPoiBuilder createPoiBuilder()
    {
        return LibFactory.createPoiBuilder();
    }

    /**
     * Creates a public invite for use with a group instance.
     *
     * @param public_brand    Public brand as defined by the groups server.
     *
     * @return a GInvite object
     */
    public static GInvite createPublicInvite( String public_brand )
    {
        // A public invite is a plain invite with channel 7, a null id and the public brand passed
        // in the name position.
        return LibFactory.createInvite( 7, null, public_brand );
    }

    /**
     * Creates a time of arrival remote trigger for use with a remote ticket.
     *
     * @param remote_brand                 Brand to associate with trigger and actions.
     * @param eta_eta                removal time.
     * @param use_live_eta            Whether or not to use user's live ETA instead of eta_eta.
     * @param use_best_when_no_live_eta    Whether or not to use the user's best ETA in the event that they don't have a live ETA.
     * @param updatable_cancel_operation Operation to attach.
     *
     * @return a GRemoteTrigger object
     */
    public static GRemoteTrigger createRemoteEtaTrigger( String remote_brand, long eta_eta, boolean use_live_eta, boolean use_best_when_no_live_eta, GAction updatable_cancel_operation )
    {
        return LibFactory.createRemoteEtaTrigger( remote_brand, eta_eta, use_live_eta, use_best_when_no_live_eta, updatable_cancel_operation );
    }

    /**
     * Creates a geo fence remote trigger for use with a remote ticket.
     *
     * @param remote_brand                 Brand to associate with trigger and actions.
     * @param geolocation             geo-fence location.
     * @param geofence_radius_in_meters  geo-fence radius, in meters.
     * @param use_live_location       Whether or not to use user's live location instead of geolocation.
     * @param use_best_when_no_live_location  Whether or not to use the user's best location in the event that they don't have a live location.
     * @param updatable_cancel_operation Operation to attach.
     *
     * @return a GGeoTrigger object
     */
    public static GGeoTrigger createRemoteGeoTrigger( String remote_brand, GLatLng geolocation, double geofence_radius_in_meters, boolean use_live_location, boolean use_best_when_no_live_location, GAction updatable_cancel_operation )
    {
        // The remote geo-fence trigger comes back as a GGeoTrigger, the same type createGeoTrigger
        // returns, while the remote ETA trigger comes back as a GRemoteTrigger.
        return LibFactory.createRemoteGeoTrigger( remote_brand, geolocation, geofence_radius_in_meters, use_live_location, use_best_when_no_live_location, updatable_cancel_operation );
    }

    /**
     * Creates an empty request object with an associated invite. sends a request to another user for location.
     *
     * @param request_ticket   Ticket object in which the requesting user's GTO is hosted.
     * @param invite           Invite to attach to the request ticket.
     *
     * @return a GTicket object
     */
    public static GTicket createRequest( GTicket request_ticket, GInvite invite )
    {
        // The caller's invite is changed in place before the request ticket exists, so every other
        // holder of this invite sees the new request ticket. A null invite throws here, before any
        // ticket is created.
        invite.setRequestTicket( request_ticket );

        // The carrier ticket gets zero duration, no message and no destination. Only the invite
        // added next gives it content.
        GTicket request = createTicket( 0, null, null );
        request.addInvite( invite );

        return request;
    }

    /**
     * Creates a route planner for a given briroto object.
     *
     * @param briroto  Briroto object to make route requests with.
     */
    public static GRoutePlanner createRoutePlanner( GBriroto briroto )
    {
        return LibFactory.createRoutePlanner( briroto );
    }

    /**
     * Creates an empty ticket object.
     *
     * @param duration    Lifetime of ticket.
     * @param message     Message to associate with ticket.
     * @param destination Destination to associate with ticket, may be null.
     */
    public static GTicket createTicket( long duration, String message, GPlace destination )
    {
        // Create a new ticket object.
        GTicketPrivate ticket = LibFactory.createTicket( false );
        // No value is checked here: a zero duration and a null message or destination go straight
        // to the setters, and createRequest relies on that.
        ticket.setDuration( duration );
        ticket.setMessage( message );
        ticket.setDestination( destination );
        return ticket;
    }

    /**
     * Creates a GTrackBuilder object.
     *
     * @return a GTrackBuilder
     */
    public static GTrackBuilder createTrackBuilder()
    {
        return LibFactory.createTrackBuilder();
    }

    /**
     * Creates a linked account profile for the specified Twitter account.
     *
     * @param access_token     User's Twitter access token.
     * @param secret           User's Twitter secret.
     * @param user_id          User's Twitter ID.
     * @param screen_name      User's Twitter screen name.
     *
     * @return a GPrimitive object
     */
    public static GPrimitive createTwitterAccountProfile( String access_token, String secret, String user_id, String screen_name )
    {
        // All four Twitter values are passed in this order; none is checked here.
        return LinkedAccountsManager.createTwitterAccountProfile( access_token, secret, user_id, screen_name );
    }

    /**
     * Creates a user site info object containing information for a site the user
     * belongs to.
     *
     * @param site_guid           GUID to associate with site.
     * @param site_display_name   Display name of the site.
     * @param site_short_name     Short name of the site.
     * @param site_team_id        Team ID of the site.
     * @param site_logo_url       URL of the side's logo.
     * @param site_email_url      URL of the site's collaborative email.
     *
     * @return a GUserSiteInfo object
     */
    public static GUserSiteInfo createUserSiteInfo( String site_guid, String site_display_name, String site_short_name, String site_team_id, String site_logo_url, String site_email_url )
    {
        return LibFactory.createUserSiteInfo( site_guid, site_display_name, site_short_name, site_team_id, site_logo_url, site_email_url );
    }

    /**
     * Creates an invite object.
     *
     * @param channel             Channel to user for sharing the invite.
     * @param id                  Contact information for party to invite via channel.
     * @param name                Contact name of party to invite. May be null.
     * @param forwardurl_or_null  Forward URL to use, may be null.
     *
     * @return an GInvite object
     */
    public static GInvite createInvite( int channel, String id, String name, String forwardurl_or_null )
    {
        // Differs from the three-argument createInvite only by the forward URL, which may be null.
        return LibFactory.createInvite( channel, id, name, forwardurl_or_null );
    }

    /**
     * Creates a new POI builder using an existing POI object.
     *
     * @param poi      POI object.
     *
     * @return a GPoiBuilder object
     */
    public static GPoiBuilder createPoiBuilder( GPoi poi )
    {
        // Overload of the no-argument createPoiBuilder that starts the builder from the given POI.
        return LibFactory.createPoiBuilder( poi );
    }
}
