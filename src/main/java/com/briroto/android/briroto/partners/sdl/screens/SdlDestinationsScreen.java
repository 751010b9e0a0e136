/*
 * Shows an SDL choice list of destinations on the head unit and applies the chosen place to the
 * shared TicketBuilder. Each show() rebuilds two parallel collections: the display and voice
 * cells, and the GPlace behind each row. This lets the row index reported by the choice set pick
 * the destination directly in onSelection. Rows start with a "no destination" entry, followed by
 * active group tickets, POIs, saved places and POIs on cards, and each helper continues the
 * numbering from the selector the previous one returned. setTicketBuilder and setModifyMode must
 * be called before show(), because getTitle and onSelection read both.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GDirections;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.PlaceBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.partners.sdl.BaseChoiceSetSelectionListener;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.briroto.android.briroto.partners.sdl.SdlConstants;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.Helpers;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.screen.choiceset.ChoiceCell;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSet;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSetLayout;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SdlDestinationsScreen extends SdlBaseScreen
{
    /**
     * One shared screen object, so the ticket builder, modify mode and choice lists of one showing
     * stay in place until the next show() or setter call.
     */
    private static SdlDestinationsScreen _instance;

    /**
     * Compared with the SdlConstants.MODIFY_MODE_* values in onSelection to decide what a
     * selection does.
     */
    private int _modifyMode;
    private TicketBuilder _ticketBuilder;
    /**
     * Cell i of this list and entry i of _choiceDestinations describe the same row, so every
     * helper appends to both together.
     */
    private List<ChoiceCell> _choiceCellList;
    private Vector<GPlace> _choiceDestinations;

    private SdlDestinationsScreen() {

    }

    /**
     * Each call replaces the stored SdlManager, so later screen calls use the manager from the
     * most recent caller.
     */
    public static SdlDestinationsScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlDestinationsScreen();
        }

        _instance._sdlManager = sdlManager;
        return _instance;
    }

    @Override
    public boolean requiresLocation() {
        return true;
    }


    public void setTicketBuilder(TicketBuilder ticketBuilder)
    {
        _ticketBuilder = ticketBuilder;
    }

    public void setModifyMode(int modifyMode)
    {
        _modifyMode = modifyMode;
    }

    /**
     * Adds one row per group member ticket that has a destination and expired no more than an hour
     * ago. Rows are numbered consecutively from selector + 1, and the method returns the last
     * number used, or the input unchanged when nothing is added.
     */
    private int addActiveChoices(int selector)
    {
        int initialSelector = selector;
        // Tickets whose expire time is at most 3,600,000 ms before the current Briroto time still
        // count as active.
        long oneHourEarlier = G.get().getBriroto().getTime() - (3600L * 1000);
        Iterable<GGroup> groups = Helpers.emptyIfNull(G.get().getBriroto().getGroupManager().getGroups());
        for (GGroup group : groups)
        {
            Iterable<GGroupMember> members = Helpers.emptyIfNull(group.getMembers());
            for (GGroupMember member : members)
            {
                // The limit is 99 cells across all helpers; this break leaves only the member
                // loop, so later groups are still visited but add nothing.
                if(_choiceCellList.size() >= 99) {
                    break;
                }

                GTicket ticket = member.getTicket();
                if(ticket != null && ticket.getExpireTime() >= oneHourEarlier)
                {
                    GPlace destination = ticket.getDestination();
                    // A ticket without a destination is skipped before selector is advanced, so it
                    // uses up no number.
                    if(destination == null)
                        continue;
                    selector++;
                    String sc = String.valueOf(selector);
                    String n = destination.getName();
                    // The head unit accepts either the bare number or the number joined to the
                    // name, e.g. "3" or "3.Home" for a place named Home.
                    List<String> vr = Arrays.asList(sc + "." + n, sc);
                    ChoiceCell cell = new ChoiceCell(sc + ". " + n, vr, null);
                    _choiceCellList.add(cell);
                    _choiceDestinations.add(destination);
                }
            }
        }

        return selector;
    }

    private int addRecentChoices(int selector)
    {
        GArray<GPlace> places = G.get().getBriroto().getPlacesManager().getPlaces();
        // Every place is listed; numbering follows the place index.
        int f;
        // The cell cap is checked before each place, so places beyond the 99th cell are dropped.
        for(f=0; f<places.length() && _choiceCellList.size() < 99; f++)
        {
            GPlace place = places.at(f);
            // With selector 3 and five places, indices 0 to 4 are listed as 4 to 8, and 3
            // + 5 = 8 is returned.
            String sc = String.valueOf(selector + f + 1);
            String n = place.getName();
            List<String> vr = Arrays.asList(sc + "." + n, sc);
            ChoiceCell cell = new ChoiceCell(sc + ". " + n, vr, null);
            _choiceCellList.add(cell);
            _choiceDestinations.add(place);
        }

        // f is the count of places added, so this returns the last number assigned.
        return selector + f;
    }

    private int addPoiChoices(int selector)
    {
        GArray<GPoi> poiList = G.get().getBriroto().getPoiManager().getPois();
        // Every POI is listed; numbering follows the POI index.
        int f;
        for(f=0; f<poiList.length() && _choiceCellList.size() < 99; f++)
        {
            GPoi poi = poiList.at(f);
            String poiName = poi.getName();
            String sc = String.valueOf(selector + f + 1);
            List<String> vr = Arrays.asList(sc + "." + poiName, sc);
            ChoiceCell cell = new ChoiceCell(sc + ". " + poiName, vr, null);
            _choiceCellList.add(cell);
            // Each POI is converted to a GPlace, so onSelection deals only with places whatever
            // list the row came from.
            _choiceDestinations.add(PoiHelpers.createPlaceFromPoi(poi));
        }

        return selector + f;
    }

    /**
     * Walks every card and adds a numbered row for each POI object on it, while card objects of
     * other kinds use up no number. As in addActiveChoices, the cap break ends only the inner
     * loop.
     */
    private int addGroupPoisChoices(int selector)
    {
        Iterator<GCard> itr = G.get().getBriroto().getCardManager().getCards().iterator();
        while (itr.hasNext()){
            GCard card = itr.next();
            Iterable<GCardObject> cardObjects = card.getObjects();
            for (GCardObject cardObject : cardObjects){
                if(_choiceCellList.size() >= 99) {
                    break;
                }

                if(cardObject instanceof GCardObjectPoi) {
                    GPoi poi = ((GCardObjectPoi) cardObject).getPoi();
                    GPlace place = PoiHelpers.createPlaceFromPoi(poi);

                    selector++;
                    String sc = String.valueOf(selector);
                    String n = place.getName();
                    List<String> vr = Arrays.asList(sc + "." + n, sc);
                    ChoiceCell cell = new ChoiceCell(sc + ". " + n, vr, null);
                    _choiceCellList.add(cell);
                    _choiceDestinations.add(place);
                }
            }
        }

        return selector;
    }

    /**
     * Replaces both lists on every call, so rows always reflect the current groups, POIs, places
     * and cards. The helper order below sets the numbering: active tickets, then POIs, saved
     * places and card POIs.
     */
    public void createDestinationsChoiceSet()
    {
        // Build the choice list.
        _choiceCellList = new LinkedList<ChoiceCell>();
        _choiceDestinations = new Vector<GPlace>(); // destination for each choice row

        int selector = 0;
        // Numbering starts at 1 for the "no destination" row.
        selector++;
        String sc = String.valueOf(selector);

        String title = loc(R.string.auto_no_destination);
        // This row also answers to its plain title, besides the number forms every row has.
        List<String> vr = Arrays.asList(sc + "." + title, sc, title);
        ChoiceCell cell = new ChoiceCell(sc + ". [" + title + "]", vr, null);
        _choiceCellList.add(cell);
        // Row 0 gets an unnamed place at 0,0, so entry 0 exists and is non-null. onSelection
        // clears the destination for this row instead of using the place.
        _choiceDestinations.add(BrirotoFactory.createPlace(0, 0, null));

        // Populate the remaining choices.
        selector = addActiveChoices(selector);
        selector = addPoiChoices(selector);
        selector = addRecentChoices(selector);
        selector = addGroupPoisChoices(selector);

        if (_choiceCellList.size() > 0)
        {
            // Preload the list.
            _sdlManager.getScreenManager().preloadChoices(_choiceCellList, null);
        }
    }

    @Override
    public void show() {
        // The list is rebuilt before the ChoiceSet is created, and the title reflects the
        // destination the builder already holds.
        super.show();
        createDestinationsChoiceSet();
        // Submit the request to present the created choice set.

        ChoiceSet choiceSet = new ChoiceSet(getTitle(), _choiceCellList, new BaseChoiceSetSelectionListener() {
            @Override
            public void onChoiceSelected(ChoiceCell choice, TriggerSource triggerSource, int rowIndex) {
                // rowIndex is the position in _choiceCellList, which is also the index into
                // _choiceDestinations.
                onSelection(rowIndex);
            }
        });

        choiceSet.setInitialPrompt(SdlHelper.buildTextTTSChunkList(loc(R.string.GRI_SDL_CHOOSE_DST_BY_SAYING)));
        choiceSet.setLayout(ChoiceSetLayout.CHOICE_SET_LAYOUT_LIST);
        // _interactionMode comes from the base screen and is also used in onSelection to pick the
        // messages delay.
        _sdlManager.getScreenManager().presentChoiceSet(choiceSet, _interactionMode);
    }

    @Override
    public void onSelection(Integer selector) {
        // Row 0 clears the destination, and any other row wraps its place in a new PlaceBuilder.
        final GPlace place = _choiceDestinations.get(selector);
        if(place != null)
        {
            // Create a place out of the user's selection.
            if(selector == 0)
                _ticketBuilder._destination = null;
            else
                _ticketBuilder._destination = new PlaceBuilder(place);

            // If we were modifying a live ticket, finish modifying now, either by sending it, or updating the ticket.
            if (_modifyMode == SdlConstants.MODIFY_MODE_NONE)
            {
                // The ETA is requested only when a real destination was picked, so the "no
                // destination" row starts no directions query.
                if(_ticketBuilder._destination != null)
                {
                    calculateEta();
                }

                // The messages screen is posted to the main thread, with no delay in manual-only
                // mode and 1000 ms otherwise.
                G.get().postToMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SdlCurrentScreenManager.instance(_sdlManager).showMessages(_interactionMode, _ticketBuilder, _modifyMode);
                    }
                }, _interactionMode == InteractionMode.MANUAL_ONLY  ? 0 : 1000);
            }
            else if (SdlConstants.MODIFY_MODE_NEW == _modifyMode)
            {
                // For a ticket still being set up, the choice goes straight to the send
                // confirmation.
                SdlCurrentScreenManager.instance(_sdlManager).showSendConfirmationScreen(_ticketBuilder);
            }
            else if (SdlConstants.MODIFY_MODE_ACTIVE == _modifyMode)
            {
                // For a live ticket, the "no destination" row removes the destination, and any
                // other row passes the new place to modify.
                if (_ticketBuilder._destination == null)
                {
                    _ticketBuilder.getTicket().clear(false, true);
                }
                else
                {
                    // The place goes in the third argument, while SdlDurationScreen passes a
                    // duration in the first.
                    _ticketBuilder.getTicket().modify(-1L, null, _ticketBuilder._destination.toPlace());
                }
                // After a live ticket is changed, control returns to the last shown screen rather
                // than to the confirmation.
                SdlCurrentScreenManager.instance(_sdlManager).popToLastShowScreen();
            }
        }
    }

    /**
     * Asks the directions manager for a route from the current location to the builder's
     * destination. ETAs from the resulting events are stored in _ticketBuilder._etaCache by travel
     * mode, which SdlDurationWithEtaScreen later reads.
     */
    private void calculateEta() {
        GBriroto briroto = G.get().getBriroto();
        GLocation origin = briroto.getLocationManager().getLocation();
        GPlace destination = _ticketBuilder._destination.toPlace();
        GEventSink sink = briroto.getDirectionsManager().queryDirections(origin, destination, 1, null);
        // This retries every 500 ms with no limit until a sink is returned or the destination is
        // cleared, re-reading the destination on each attempt.
        if (null == sink)
        {
            // No sink yet; retry after a short delay.
            G.get().postToMainThread(new Runnable()
            {
                public void run()
                {
                    // If the destination was cleared in the meantime, the retry chain stops here.
                    if (null != _ticketBuilder._destination)
                    {
                        calculateEta();
                    }
                }
            }, 500);
        }
        else
        {
            sink.addListener(new GEventListener()
            {
                public void eventsOccurred(GBriroto briroto, int code, int why, Object extra)
                {
                    // The listener stays attached, so every matching event overwrites the cached
                    // ETA for its travel mode.
                    if (19 == code && 0 != (why & 1))
                    {
                        GDirections directions = Helpers.tryCast(extra, GDirections.class);
                        // Events whose extra cannot be read as GDirections are ignored.
                        if (null != directions)
                        {
                            long eta = directions.getEta();
                            // A zero ETA is not cached, so any earlier value for that travel mode
                            // is kept.
                            if (0 != eta)
                            {
                                _ticketBuilder._etaCache.put(directions.getTravelMode(), eta);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * With no destination the title is the plain prompt. Otherwise it names the destination, or
     * shows its coordinates when the name is empty, e.g. an unnamed place at 52.5, 13.4 gives the
     * change-destination text followed by ": 52.5, 13.4".
     */
    private String getTitle() {
        String title;
        if (null == _ticketBuilder._destination) {
            title = loc(R.string.GRI_SDL_CHOOSE_DST);
        } else {
            String dstInfo = !Helpers.isEmpty(_ticketBuilder._destination.getName())
                    ? _ticketBuilder._destination.getName()
                    : _ticketBuilder._destination._latitude + ", " + _ticketBuilder._destination._longitude;
            title = loc(R.string.GRI_SDL_CHANGE_DESTINATION) + ": " + dstInfo;
        }
        return title;
    }

    @Override
    public boolean onOnButtonPress(OnButtonPress onButtonPress) {
        // Custom button 14 returns to the active outgoing screen.
        if(onButtonPress.getButtonName().equals(ButtonName.CUSTOM_BUTTON) && onButtonPress.getCustomButtonID() == 14) {
            SdlCurrentScreenManager.instance(_sdlManager).showActiveOutgoingScreen();
            // Returning true marks the press as handled, while other buttons return false and are
            // left to the caller.
            return true;
        }
        return false;
    }
}
