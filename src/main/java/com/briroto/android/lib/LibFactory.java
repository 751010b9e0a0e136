package com.briroto.android.lib;

import android.content.Context;

import com.briroto.android.api.GAction;
import com.briroto.android.api.GAddress;
import com.briroto.android.api.GApiStatus;
import com.briroto.android.api.GArrivalTrigger;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GCardObjectInvite;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChronoTrigger;
import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GDepartureTrigger;
import com.briroto.android.api.GEtaTrigger;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGeoTrigger;
import com.briroto.android.api.GHealthReport;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.api.GPickupArrivalDataBuilder;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GPoiBuilder;
import com.briroto.android.api.GRemoteTrigger;
import com.briroto.android.api.GRoutePlanner;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrackBuilder;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserSiteInfo;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.AppContext;

/**
 * Creates the lib implementations behind the public api interfaces (BrirotoFactory and the app
 * call it).
 */
public class LibFactory
{
    /**
     * The arguments map in order onto BrirotoImpl(context, baseUrl, apiKey, prefix): brand is the
     * API host ("host[:port]", the app's server setting, as createApiStatus takes it), developerId
     * the API key and apiKey the storage prefix (may be null).
     */
    public static GBrirotoPrivate createBriroto(Context context, String brand, String developerId, String apiKey)
    {
        return new BrirotoImpl(new AppContext(context), brand, developerId, apiKey);
    }

    public static GApiStatus createApiStatus(String brand)
    {
        return new ApiStatusChecker(brand);
    }

    public static GNotificationCenter createNotificationCenter(Context context, String preferencesName)
    {
        return new PushNotificationCenter(new AppContext(context), preferencesName);
    }

    public static GTicketPrivate createTicket(boolean watching)
    {
        return new TicketImpl(watching);
    }

    public static GInvite createInvite(int type, String name, String address)
    {
        return TicketInvite.createInviteSimple(type, name, address);
    }

    public static GInvite createInvite(int type, String subtype, String name, String address)
    {
        return TicketInvite.createInvite(type, subtype, name, address);
    }

    public static int guessInviteType(String address)
    {
        return TicketInvite.typeFromAddress(address);
    }

    public static String inviteTypeEnumToString(int type)
    {
        return TicketInvite.typeName(type);
    }

    public static String generateReturnUri(GBriroto briroto, String urlPattern, GTicket ticket, String event, String context)
    {
        return UrlGenerator.generateReturnUri(briroto, urlPattern, ticket, event, context);
    }

    public static GUserPrivate createUser()
    {
        return new UserImpl();
    }

    public static GGroupPrivate createGroup()
    {
        return new GroupImpl();
    }

    public static GGroupMemberPrivate createGroupMember(GUser user, GTicket ticket)
    {
        return new GroupMemberImpl(user, ticket);
    }

    public static GCardPrivate createCard()
    {
        return new CardImpl();
    }

    public static GCardPrivate createNewCard(String typeId, String name)
    {
        return CardImpl.create(typeId, name);
    }

    public static GCardMemberPrivate createCardMember()
    {
        return new CardMemberImpl();
    }

    public static GCardInvitePrivate createCardInvite()
    {
        return new CardInvite();
    }

    public static GCardObjectPoi createCardObjectPoi(GPoi poi)
    {
        return new PoiCardObject(poi);
    }

    public static GCardObjectInvite createCardObjectInvite(String inviteCode)
    {
        return new InviteCardObject(inviteCode);
    }

    public static GCardTicketBuilder createCardTicketBuilder(int type)
    {
        return new CardTicketBuilderImpl(type);
    }

    public static GCardMemberTicketPrivate createCardMemberTicket()
    {
        return new CardMemberTicket();
    }

    public static GCardMemberDescriptorPrivate createCardMemberDescriptor()
    {
        return new CardMemberDescriptor();
    }

    public static GImagePrivate createImage(GDrawable drawable)
    {
        return new CachedImage(null, drawable);
    }

    public static GImagePrivate createImage(String url, GDrawable drawable)
    {
        return new CachedImage(url, drawable);
    }

    public static GPlace createPlace(double latitude, double longitude, String name)
    {
        return new PlaceImpl(latitude, longitude, name);
    }

    public static GPoiBuilder createPoiBuilder()
    {
        return new PoiBuilder(null);
    }

    public static GPoiBuilder createPoiBuilder(GPoi poi)
    {
        return new PoiBuilder(poi);
    }

    public static GTrackBuilder createTrackBuilder()
    {
        return new TrackBuilder();
    }

    public static GRoutePlanner createRoutePlanner(GBriroto briroto)
    {
        return new RoutePlanner(briroto);
    }

    public static GDefinedRoute createDefinedRoute(String name, String path, GBriroto briroto, GArray<GLocation> route, GArray<GPlace> stops)
    {
        DefinedRouteImpl definedRoute = new DefinedRouteImpl(name, path, (GBrirotoPrivate) briroto);
        definedRoute.applyRouteAndPlaces(route, stops);
        return definedRoute;
    }

    public static GCalendarEvent createCalendarEvent(String title, String description, boolean allDay, long startTime, String location, GInvite organizer, GArray<GInvite> attendees)
    {
        return new CalendarEventData(title, description, allDay, startTime, location, organizer, attendees);
    }

    public static GMemoryCache createMemoryCache(int trimSize, int capacity)
    {
        return new LruMemoryCache(trimSize, capacity);
    }

    public static GEventSink createEventSink(String label)
    {
        return new EventSinkWrapper(label);
    }

    public static GAction createAction(String brand, String sender, GPrimitive senderId, String operationType, GPrimitive data)
    {
        return new ServerAction(brand, sender, senderId, operationType, data);
    }

    public static GAddress createAddress(String line1, String line2, String city, String state, String zip, String country)
    {
        return new AddressImpl(line1, line2, city, state, zip, country);
    }

    public static GArrivalTrigger createArrivalTrigger(String brand, boolean enabled, GTicket arrivalTicket, GTicket targetTicket, GPrimitive payload)
    {
        return new TicketArrivalTrigger(brand, enabled, arrivalTicket, targetTicket, payload);
    }

    public static GChronoTrigger createChronoTrigger(String brand, boolean enabled, GTicket ticket, long time)
    {
        return new TimedTrigger(brand, enabled, ticket, time);
    }

    public static GDepartureTrigger createDepartureTrigger(String brand, boolean enabled, GTicket ticket, GPlace location, GPrimitive payload)
    {
        return new DepartureTrigger(brand, enabled, ticket, location, payload);
    }

    public static GEtaTrigger createEtaTrigger(String brand, boolean enabled, GTicket ticket, long threshold, int transition, GTicket etaTicket)
    {
        return new EtaTrigger(brand, enabled, ticket, threshold, transition, etaTicket);
    }

    public static GGeoTrigger createGeoTrigger(String brand, boolean enabled, GTicket ticket, GLatLng center, double radius, int transition)
    {
        return new RegionTrigger(brand, enabled, ticket, center, radius, transition);
    }

    public static GRemoteTrigger createRemoteEtaTrigger(String inviteCode, long threshold, boolean initial, boolean recurring, GAction action)
    {
        return new EtaRemoteTrigger(inviteCode, threshold, initial, recurring, action);
    }

    public static GGeoTrigger createRemoteGeoTrigger(String inviteCode, GLatLng center, double radius, boolean initial, boolean recurring, GAction action)
    {
        return new InviteGeoTrigger(inviteCode, center, radius, initial, recurring, action);
    }

    public static GHealthReport createHealthReport(String name, GPrimitive value)
    {
        return new HealthReportImpl(name, value);
    }

    public static GPickupArrivalDataBuilder createPickupArrivalDataBuilder(GPickupArrivalData data)
    {
        return new PickupArrivalDataBuilder(data);
    }

    public static GUserSiteInfo createUserSiteInfo(String fName, String lName, String email, String phone, String license, String company)
    {
        return new UserSiteInfo(fName, lName, email, phone, license, company);
    }

    public static GChatMessagePrivate createChatMessage()
    {
        return new ChatMessage();
    }

    public static GUri createUri(String uri)
    {
        return ParsedUri.parse(uri);
    }
}
