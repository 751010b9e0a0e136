/*
 * Extends FloatingGMenu with rows for saved "home" and "work" places next to the share and request
 * rows. The constructor seeds a TicketBuilder per label from the POI manager and gives the action
 * list a bottom margin. refreshItems rebuilds the menu in a fixed order. It fetches the active
 * card, clears _actions and adds the defaults. It then saves both builders' destinations and adds
 * one row per label found, or an "add" row where none exists. The add handlers swap in an empty
 * builder and push a destination screen to fill it; the choice is saved on the next refreshItems.
 * The home and work handlers set a message on their builder and push a configurator for the
 * current card.
 */
package com.briroto.android.briroto.controls.gmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GPoi;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentDestination;
import com.briroto.android.briroto.FragmentRequestConfigurator;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.PlaceBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.Helpers;

public class FloatingGMenuGroup extends FloatingGMenu
{
    /**
     * Assigned only in refreshItems; the request, share, home and work handlers pass it on and see
     * null before the first refresh.
     */
    private GCard _card;
    private GPoi _homePoi;
    /**
     * The home and work builders are shared by the add handlers, saveMyPlaces and the trip
     * handlers, so replacing one changes what the next save writes.
     */
    private TicketBuilder _homeTicketBuilder;
    private GPoi _workPoi;
    private TicketBuilder _workTicketBuilder;

    public FloatingGMenuGroup(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initializeMyPlaces();
        // The cast requires the action list's layout params to be RelativeLayout.LayoutParams; any
        // other parent type throws ClassCastException here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_actionList.getLayoutParams();
        lp.bottomMargin = H.dpToPx(16);
        _actionList.setLayoutParams(lp);
    }

    private void initializeMyPlaces() {
        _homeTicketBuilder = new TicketBuilder();
        _workTicketBuilder = new TicketBuilder();
        Iterable<GPoi> pois = G.get().getBriroto().getPoiManager().getPois();
        // When several POIs share a label, the last one wins here, while setupMyPlaces keeps the
        // first.
        for (GPoi poi : pois) {
            if (Helpers.safeEquals("home", poi.getLabel())) {
                _homeTicketBuilder._destination = new PlaceBuilder(PoiHelpers.createPlaceFromPoi(poi));
                _homePoi = poi;
            } else if (Helpers.safeEquals("work", poi.getLabel())) {
                _workTicketBuilder._destination = new PlaceBuilder(PoiHelpers.createPlaceFromPoi(poi));
                _workPoi = poi;
            }
        }
    }

    /**
     * Called before setupMyPlaces so that a destination picked through onAddHome or onAddWork is
     * saved before the rows are rebuilt from the POI manager.
     */
    private void saveMyPlaces() {
        PoiHelpers.savePlace(_homeTicketBuilder._destination, _homePoi, "home");
        PoiHelpers.savePlace(_workTicketBuilder._destination, _workPoi, "work");
    }

    private void setupMyPlaces() {
        boolean hasHomePlace = false;
        boolean hasWorkPlace = false;
        Iterable<GPoi> pois = G.get().getBriroto().getPoiManager().getPois();
        for (GPoi poi : pois) {
            // Only the first POI per label adds a row. It also resets that builder's destination,
            // replacing whatever initializeMyPlaces() picked, and records that POI for saving.
            if (!hasHomePlace && Helpers.safeEquals(poi.getLabel(), "home")) {
                _actions.add(new ActionItemViewModel(G.getStr(R.string.home), R.drawable.ic_home, MENU_ACTION_HOME));
                _homeTicketBuilder._destination = new PlaceBuilder(PoiHelpers.createPlaceFromPoi(poi));
                _homePoi = poi;
                hasHomePlace = true;
            } else if (!hasWorkPlace && Helpers.safeEquals(poi.getLabel(), "work")) {
                _actions.add(new ActionItemViewModel(G.getStr(R.string.work), R.drawable.ic_briefcase, MENU_ACTION_WORK));
                _workTicketBuilder._destination = new PlaceBuilder(PoiHelpers.createPlaceFromPoi(poi));
                _workPoi = poi;
                hasWorkPlace = true;
            }
        }

        if (!hasHomePlace) {
            _actions.add(new ActionItemViewModel(G.getStr(R.string.add_home), R.drawable.ic_add_black_24dp, MENU_ACTION_ADD_HOME));
        }

        // The rows end up in this order: share, request, then home and work in POI order, then any
        // add rows; the reversed layout puts share at the bottom.
        if (!hasWorkPlace) {
            _actions.add(new ActionItemViewModel(G.getStr(R.string.add_work), R.drawable.ic_add_black_24dp, MENU_ACTION_ADD_WORK));
        }
    }

    @Override
    protected void onAddHome() {
        // A fresh builder makes the destination screen start empty; the previous destination is
        // dropped and the new one is saved on the next refreshItems.
        _homeTicketBuilder = new TicketBuilder();
        FragmentDestination fragment = FragmentDestination.newInstance(_homeTicketBuilder,
                G.getStr(R.string.home), false);

        G.get().getWindowManager().getCurrentActivity().pushFragment(fragment);
    }

    @Override
    protected void onAddWork() {
        _workTicketBuilder = new TicketBuilder();
        FragmentDestination fragment = FragmentDestination.newInstance(_workTicketBuilder,
                G.getStr(R.string.work), false);

        G.get().getWindowManager().getCurrentActivity().pushFragment(fragment);
    }

    @Override
    protected void onHome() {
        // The message is written onto the shared builder, so it stays there for later trips from
        // the same builder.
        _homeTicketBuilder._message = G.getStr(R.string.heading_home);
        FragmentConfigurator configurator = FragmentConfigurator.newInstance(_homeTicketBuilder, _card);
        G.get().getWindowManager().getCurrentActivity().pushFragment(configurator);
    }

    @Override
    protected void onRequest()
    {
        G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentRequestConfigurator.newInstance(_card, null, null));
    }

    @Override
    protected void onShare()
    {
        // Sharing uses a new empty builder each time, unlike the home and work rows.
        G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentConfigurator.newInstance(new TicketBuilder(), _card));
    }

    @Override
    protected void onWork() {
        _workTicketBuilder._message = G.getStr(R.string.heading_to_work);
        FragmentConfigurator configurator = FragmentConfigurator.newInstance(_workTicketBuilder, _card);
        G.get().getWindowManager().getCurrentActivity().pushFragment(configurator);
    }

    @Override
    public void refreshItems()
    {
        // The card must be read before rows are built, and saveMyPlaces must run before
        // setupMyPlaces; notifyDataSetChanged comes last because the list was cleared and rebuilt.
        _card = G.get().getActiveCardManager().getActiveCard();
        _actions.clear();
        setupDefaultActions();
        saveMyPlaces();
        setupMyPlaces();
        _actionAdapter.notifyDataSetChanged();
    }
}
