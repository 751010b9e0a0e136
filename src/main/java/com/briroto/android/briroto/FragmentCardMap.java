/*
 * Shows the active card on a map and keeps the map in step with that card. onViewCreated registers
 * with the active-card manager, starts tracking the card and sets up the map fragment. When the
 * map becomes available, the callback configures the map manager and adds the app layer, the card
 * layer and a marker layer of the card's saved places. The marker layer is rebuilt on resume and
 * whenever card, member or Briroto events carry certain flag bits. A card switch goes through
 * activeCardAboutToChange, which stops tracking the old card, and then activeCardChanged, which
 * sets up the new one.
 */
package com.briroto.android.briroto;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.controls.map.glympsemap.BrirotoMapFragment;
import com.briroto.android.controls.map.glympsemap.OnMapAvailableListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.controls.MapSelectionMenu;
import com.briroto.android.briroto.controls.UserDisplayCard;
import com.briroto.android.briroto.dialogs.DialogMapLayers;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.BottomSheetSummaryEvent;
import com.briroto.android.briroto.firebase.analytics.MapSummaryEvent;
import com.briroto.android.briroto.firebase.analytics.PoiTappedOnMapEvent;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.Helpers;
import com.briroto.android.map.GMapLayerApp;
import com.briroto.android.map.GMapLayerAppListener;
import com.briroto.android.map.GMapLayerCard;
import com.briroto.android.map.GMapLayerCardListener;
import com.briroto.android.map.GMapLayerMarkers;
import com.briroto.android.map.GMapLayerMarkersListener;
import com.briroto.android.map.GMapManager;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapFactory;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;

import java.util.Iterator;
import java.util.Vector;


/**
 * Shows the active card on a map with its members and saved places. Card tracking and card
 * listeners last from view creation to view destruction. Member and Briroto listeners last from
 * resume to pause.
 */
public class FragmentCardMap extends GFragment
	implements GMapLayerCardListener, GEventListener, ActiveCardManager.ActiveCardListener, GMapLayerMarkersListener, GMapLayerAppListener
{
	/**
	 * The factory sets no arguments; the card to show is read from the active-card manager in
	 * onViewCreated.
	 */
	public static FragmentCardMap newInstance()
	{
		FragmentCardMap fragment_map = new FragmentCardMap();

		return fragment_map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_card_map, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		G briroto_app = G.get();
		ActiveCardManager card_manager = briroto_app.getActiveCardManager();
		// The listener is registered before the null-card check, which is why onDestroyView
		// removes it unconditionally.
		card_manager.addListener(this);

		_card = card_manager.getActiveCard();
		// With no active card the fragment pops itself before any map setup, so _manager stays
		// null and the later null checks skip map work.
		if(_card == null)
		{
			popFragment();
			return;
		}
		// Tracking started here is stopped in onDestroyView or activeCardAboutToChange, whichever
		// comes first for this card.
		briroto_app.getBriroto().getCardManager().startTracking(_card);
		_card.addListener(this);

		_mapSelectionMenu = (MapSelectionMenu)view.findViewById(R.id.map_selection_menu);
		_mapSelectionMenu.setActiveCard(_card);

		_userDisplayCard = (UserDisplayCard)view.findViewById(R.id.user_display_card);

		_mapFragment = (BrirotoMapFragment)getChildFragmentManager().findFragmentById(R.id.map_fragment);
		// _manager is only assigned inside this callback, so code that checks _manager does no
		// layer work until the map is available.
		_mapFragment.setOnMapAvailableListener(new OnMapAvailableListener()
		{
			@Override
			public void onMapAvailable()
			{
				_manager = _mapFragment.getMapManager();
				if(H.isNightMode() == true)
				{
					_manager.setMapStyle(1);
				}
				// The speed unit follows G.isMetric, and a nested logo primitive with packed size
				// 0 goes under the logo key.
				GPrimitive map_config = CoreFactory.createPrimitive(2);
				map_config.put(MapConstants.CONFIGURATION_SPEED_KEY(), G.get().isMetric() ? MapConstants.CONFIGURATION_SPEED_KPH() : MapConstants.CONFIGURATION_SPEED_MPH());
				GPrimitive logo_config = CoreFactory.createPrimitive(2);
				logo_config.put(MapConstants.LOGO_PACKED_SIZE_KEY(), 0L);
				map_config.put(MapConstants.CONFIGURATION_LOGO_KEY(), logo_config);
				_manager.setConfiguration(map_config);

				_mapLayerApp = MapFactory.createMapLayerApp();
				_mapLayerApp.setMapLayerAppListener(FragmentCardMap.this);
				_manager.addMapLayer(_mapLayerApp);
				// addCardMapLayer and rebuildCardPoiLayer both need _manager, which is assigned at
				// the top of this callback.
				runAddCardMapLayer(FragmentCardMap.this);
				runRebuildCardPoiLayer(FragmentCardMap.this);
			}
		});
		// The availability listener is registered before the provider and Briroto are attached.
		_mapFragment.setMapProvider(_mapFragment.createMapProviderGoogle());
		_mapFragment.attachBriroto(briroto_app.getBriroto());

		_userDisplayCard.setListener(new UserDisplayCard.UserDisplayCardListener()
		{
			@Override
			public void onCardPressed(GUser user, GTicket ticket)
			{
				pushFragment(FragmentUserDetails.newInstance(user, ticket));
			}
		});

		final View button_layers = view.findViewById(R.id.btn_layers);
		button_layers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MapSummaryEvent.instance().incrementLayersCount();
				G.get().getWindowManager().pushDialog(DialogMapLayers.newInstance(_manager));
			}
		});

		askLocationPermission();

		// Post sharing or invites for the active card after a short delay.
		Handler send_handler = new Handler();
		send_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				G.get().getActiveCardManager().shareOrSendInvites();
			}
		}, 200);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		MapSummaryEvent.instance().saveEvent();

		// Undo the tracking and listeners from onViewCreated. The active-card listener is always
		// removed; the rest only when a card was actually set up.
		G.get().getActiveCardManager().removeListener(this);
		if(_card != null)
		{
			// Bottom-sheet stats are taken from the card before tracking stops and its listener is
			// removed.
			saveBottomSheetLocalytics(_card);
			G briroto_app = G.get();
			GCardManager card_manager = G.get().getBriroto().getCardManager();
			card_manager.stopTracking(_card);
			_card.removeListener(this);
		}

		// A null _manager means onMapAvailable never ran, so no layers were added to the map.
		if(_manager != null)
		{
			_manager.removeMapLayer(_mapLayerApp);
			_manager.removeMapLayer(_mapLayerPois);
			_manager.removeMapLayer(_mapLayer);
		}

		_mapFragment = null;
		_mapSelectionMenu = null;
		_userDisplayCard = null;
	}

	// GFragment (GActivity Lifecycle)
	@Override
	public boolean wantKeepAwake()
	{
		return true;
	}

	@Override
	public boolean wantLocation()
	{
		return true;
	}

	@Override
	public boolean canShowAds()
	{
		return true;
	}

	@Override
	public void onResumeEx()
	{
		// The bottom-sheet scope is reset on every resume.
		BottomSheetSummaryEvent.instance().setScope("Private group");

		if(_mapSelectionMenu != null)
		{
			_mapSelectionMenu.onResumeEx();
		}
		if(_card != null)
		{
			// Each member listener added here is removed again in onPauseEx.
			for(GCardMember member : _card.getMembers())
			{
				member.addListener(FragmentCardMap.this);
			}
		}
		G briroto_app = G.get();
		briroto_app.getBriroto().addListener(this);
		if(_manager != null)
		{
			// The speed unit is reapplied, so a change to G.isMetric made while paused takes
			// effect, and the place markers are rebuilt.
			final GPrimitive glympseprop = CoreFactory.createPrimitive(2);
			glympseprop.put(MapConstants.CONFIGURATION_SPEED_KEY(), briroto_app.isMetric() ? MapConstants.CONFIGURATION_SPEED_KPH() : MapConstants.CONFIGURATION_SPEED_MPH());
			_manager.setConfiguration(glympseprop);
			rebuildCardPoiLayer();
		}
		super.onResumeEx();
	}

	@Override
	public void onPauseEx()
	{
		if(_mapSelectionMenu != null)
		{
			_mapSelectionMenu.onPauseEx();
		}
		if(_card != null)
		{
			for(GCardMember member : _card.getMembers())
			{
				member.removeListener(FragmentCardMap.this);
			}
		}
		G briroto_app = G.get();
		briroto_app.getBriroto().removeListener(this);
		super.onPauseEx();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.card_map, menu);

		MenuItem details_item = menu.findItem(R.id.card_details);
		H.recolorMenuItem(getContext(), details_item);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroyOptionsMenu()
	{
		super.onDestroyOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();

		// Only the card-details item is handled here; every other item goes to the superclass.
		if(id != R.id.card_details)
		{
			return super.onOptionsItemSelected(item);
		}
		pushFragment(new FragmentCardDetail());
		return true;
	}

	private void rebuildCardPoiLayer()
	{
		// The previous marker layer is taken off the map first, so repeated rebuilds do not stack
		// duplicate markers.
		if((_manager != null) && (_mapLayerPois != null))
		{
			_manager.removeMapLayer(_mapLayerPois);
		}
		if(_manager != null)
		{
			_mapLayerPois = MapFactory.createMapLayerMarkers();
			_mapLayerPois.setMapLayerMarkersListener(this);
			_manager.addMapLayer(_mapLayerPois);

			// Determine which destinations are being used as sharing tickets
			Vector<GPlace> sharing_destinations = new Vector<GPlace>();
			for(GCardMember member : _card.getMembers())
			{
				if(HelperCards.isSharing(member) == true)
				{
					GTicket ticket = HelperCards.getSharingTicketForMember(member);
					GPlace destination = ticket.getDestination();
					if(destination != null)
					{
						sharing_destinations.add(destination);
					}
				}
			}

			for(GCardObject obj : _card.getObjects())
			{
				if(obj instanceof GCardObjectPoi)
				{
					GCardObjectPoi poi_object = (GCardObjectPoi)obj;
					GPlace place = PoiHelpers.createPlaceFromPoi(poi_object.getPoi());

					boolean ignore_due_to_sharing = false;
					// A saved place that equals any sharing destination gets no marker. For
					// example, if a member shares a ticket whose destination equals the card's
					// "home" place, that place is skipped.
					for(GPlace destination : sharing_destinations)
					{
						if(PoiHelpers.arePlacesEqual(destination, place) == true)
						{
							ignore_due_to_sharing = true;
						}
					}

					if(ignore_due_to_sharing == false)
					{
						GPoi poi = poi_object.getPoi();
						int poi_res_id = getPoiResForLabel(poi);
						// A bitmap is decoded for each marker, turned into a drawable and recycled
						// after addMarker.
						Bitmap icon_bitmap = BitmapFactory.decodeResource(getResources(), poi_res_id);
						GDrawable icon = CoreFactory.createDrawable(icon_bitmap);
						_mapLayerPois.addMarker(place, icon);
						icon_bitmap.recycle();
					}
				}
			}
		}
	}

	/**
	 * The icon is chosen from the POI label: an empty label gives the custom icon, "home" and
	 * "work" get their own icons, and any other label, such as "gym", also falls back to the
	 * custom icon.
	 */
	private int getPoiResForLabel(GPoi poi)
	{
		String poi_label = poi.getLabel();
		if(Helpers.isEmpty(poi_label) == true)
		{
			return R.drawable.poi_custom;
		}

		if(Helpers.safeEquals(poi_label, "home") == true)
		{
			return R.drawable.poi_home;
		}
		else if(Helpers.safeEquals(poi_label, "work") == true)
		{
			return R.drawable.poi_work;
		}

		return R.drawable.poi_custom;
	}

	/**
	 * A new card layer is created on every call, so callers first remove any previous one, as
	 * activeCardAboutToChange does.
	 */
	private void addCardMapLayer()
	{
		if(_manager == null)
		{
			return;
		}

		_mapLayer = MapFactory.createMapLayerCard();
		_mapLayer.setMapLayerCardListener(this);
		_manager.addMapLayer(_mapLayer);

		// These route, trail and user-display styles are passed together with the card to setCard.
		GPrimitive glympseprop = CoreFactory.createPrimitive(2);
		glympseprop.put(MapConstants.STYLE_ROUTE_COLOR_KEY(), "#A086b58f");
		glympseprop.put(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY(), "#A068A9EA"); 		// blueish
		glympseprop.put(MapConstants.STYLE_ROUTE_WIDTH_KEY(), 8.0);

		glympseprop.put(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY(), "#DC1166F7");
		glympseprop.put(MapConstants.STYLE_TRAIL_COLOR_KEY(), "#DC2F9C46");
		glympseprop.put(MapConstants.STYLE_TRAIL_WIDTH_KEY(), 8.0);
		glympseprop.put(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY(), 8.0);

		glympseprop.put(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY(), true);
		glympseprop.put(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY(), false);
		glympseprop.put(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY(), true);

		glympseprop.put(MapConstants.STYLE_ALLOW_BRANDING_KEY(), false);
		_mapLayer.setCard(_card, glympseprop);
		_mapLayer.setFollowingMode(3);
		_mapLayer.setUserVisualAdjustmentEnabled(false);
	}

	/**
	 * Tapping empty map clears the user card and shows the selection menu again; memberWasSelected
	 * does the reverse.
	 */
	@Override
	public void locationWasTapped(GLatLng glatlng)
	{
		_userDisplayCard.setUserAndTicket(null, null);
		_mapSelectionMenu.setVisibility(View.VISIBLE);
	}

	@Override
	public void locationWasLongPressed(GLatLng glatlng)
	{
	}

	@Override
	public void userWasSelected(GMapLayerApp layer, GUser user)
	{
	}

	@Override
	public void userDestinationWasSelected(GMapLayerApp layer, GUser user)
	{
	}

	@Override
	public void appLayerLockWasBroken(GMapLayerApp layer)
	{
	}

	@Override
	public void memberWasSelected(GMapLayerCard layer, GCardMember member)
	{
		// The ticket is unwrapped from the member's ticket holder and is null when the member has
		// none.
		GUser user = G.get().getBriroto().getUserManager().findUserByUserId(member.getUserId());
		GTicket ticket = (member.getTicket() != null) ? member.getTicket().getTicket() : null;
		_userDisplayCard.setUserAndTicket(user, ticket);
		_mapSelectionMenu.setVisibility(View.GONE);
	}

	/**
	 * Tapping a member's destination reuses the marker-tap dialog, passing the POI layer and the
	 * ticket's destination place.
	 */
	@Override
	public void memberDestinationWasSelected(GMapLayerCard layer, GCardMember member)
	{
		GTicket ticket = HelperCards.getSharingTicketForMember(member);
		if(ticket != null)
		{
			GPlace place = ticket.getDestination();
			if(place != null)
			{
				markerWasTapped(_mapLayerPois, place);
			}
		}
	}

	@Override
	public void cardLayerLockWasBroken(GMapLayerCard layer)
	{
	}

	@Override
	public void markerWasTapped(GMapLayerMarkers layer, final GPlace place)
	{
		// The tapped place becomes the selected marker before the dialog opens.
		_mapLayerPois.setFollowingMode(6);
		_mapLayerPois.setSelectedMarker(place);
		PoiTappedOnMapEvent.instance().setIsGroup(true);

		DialogMsgBox msg_box = DialogMsgBox.newInstance(
				place.getName(),
				G.getStr(R.string.msg_use_poi),
				G.getStr(R.string.share_location),
				G.getStr(R.string.request_location),
				G.getStr(R.string.delete_place_title),
				false, new DialogMsgBox.MsgBoxListener()
		{
			@Override
			public boolean onAction(DialogMsgBox msg_box, int result)
			{
				// Both the share and the request paths get a ticket builder whose destination is
				// built from the tapped place.
				TicketBuilder ticket_builder = new TicketBuilder();
				final PlaceBuilder destination = new PlaceBuilder(place);
				ticket_builder._destination = destination;
				// Result 1 opens the share configurator, 2 opens the request configurator, 3
				// deletes the place, and any other result counts as a cancel.
				if(1 == result)
				{
					PoiTappedOnMapEvent.instance().setShare(true);
					FragmentConfigurator configurator = FragmentConfigurator.newInstance(ticket_builder, _card);
					pushFragment(configurator);
				}
				else if(2 == result)
				{
					PoiTappedOnMapEvent.instance().setRequest(true);
					FragmentRequestConfigurator configurator = FragmentRequestConfigurator.newInstance(_card, null, ticket_builder);
					pushFragment(configurator);
				}
				else if(3 == result)
				{
					GCardObject object = PoiHelpers.findCardPoiForPlace(_card, place);
					if(object != null)
					{
						// The marker is not removed here; a one-shot card listener waits for an
						// event with code bit 0x400, then removes itself and rebuilds the marker
						// layer.
						_card.removeObject(object);
						_card.addListener(new GEventListener()
						{
							@Override
							public void eventsOccurred(GBriroto source, int type, int code, Object object)
							{
								if((code & 0x400) != 0)
								{
									_card.removeListener(this);
									runRebuildCardPoiLayer(FragmentCardMap.this);
								}
							}
						});
					}
					PoiTappedOnMapEvent.instance().setCancel(true);
				}
				else
				{
					PoiTappedOnMapEvent.instance().setCancel(true);
				}
				// The tap event is saved whatever the outcome, and returning true lets the dialog
				// handle it as done.
				PoiTappedOnMapEvent.instance().saveEvent();
				return true;
			}
		});
		G.get().getWindowManager().pushDialog(msg_box);
	}

	private void askLocationPermission()
	{
		// The snackbar is attached to the fragment's view, so both the view and the activity must
		// exist.
		if((getView() != null) && (getActivity() != null))
		{
			SnackbarOnAnyDeniedMultiplePermissionsListener listener = SnackbarOnAnyDeniedMultiplePermissionsListener
					.Builder
					.with(getView(), R.string.map_location_rationale)
					.withDuration(5000)
					.withButton(android.R.string.ok, new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							if(getActivity() == null)
							{
								return;
							}
							// If Android will still show a rationale, permission is requested
							// again; otherwise the user is sent to the app-info screen.
							if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == true)
							{
								runAskLocationPermission(FragmentCardMap.this);
							}
							else
							{
								// go to app info
								G.get().showAppInfo();
							}
						}
					})
					.build();

			// Fine and coarse location are requested together, and the snackbar listener reacts if
			// any of them is denied.
			Dexter.withContext(getActivity())
					.withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
					.withListener(listener)
					.check();
		}
	}

	/**
	 * Receives events from Briroto, the card and its members. Each case tests flag bits in code,
	 * and only the listed bits trigger work.
	 */
	@Override
	public void eventsOccurred(GBriroto briroto, int type, int code, Object object)
	{
		switch(type)
		{
			case 1:
			{
				// For type 1, any bit in this mask triggers an immediate marker rebuild.
				if((code & 0x178020) != 0)
				{
					rebuildCardPoiLayer();
				}
				break;
			}

			case 22:
			{
				// For type 22, bit 8 refreshes the hosting activity's title.
				if((code & 8) != 0)
				{
					((GActivity)getActivity()).updateTitleText();
				}
				break;
			}

			case 24:
			{
				// For type 24, bit 1 schedules a rebuild on the main thread after 2000 ms. Bit 2
				// rebuilds at once, but only when bit 1 is clear.
				if((code & 1) != 0)
				{
					G.get().postToMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							runRebuildCardPoiLayer(FragmentCardMap.this);
						}
					}, 2000);
				}
				else
				{
					if((code & 2) != 0)
					{
						rebuildCardPoiLayer();
					}
				}
			}
		}
	}

	@Override
	public void activeCardAboutToChange(GCard card)
	{
		// Stats are saved for the outgoing card. Only the card layer is removed here, because the
		// marker layer is replaced by rebuildCardPoiLayer in activeCardChanged.
		MapSummaryEvent.instance().saveEvent();
		saveBottomSheetLocalytics(card);
		if(_manager != null)
		{
			_manager.removeMapLayer(_mapLayer);
		}
		if(_card != null)
		{
			G.get().getBriroto().getCardManager().stopTracking(_card);
			_card.removeListener(this);
			for(GCardMember member : _card.getMembers())
			{
				member.removeListener(this);
			}
		}
	}

	@Override
	public void activeCardChanged(GCard card)
	{
		// With no new card, the fragment stops listening to the active-card manager; tracking of
		// the old card already stopped in activeCardAboutToChange.
		if(card == null)
		{
			G briroto_app = G.get();
			ActiveCardManager card_manager = briroto_app.getActiveCardManager();
			card_manager.removeListener(this);
			return;
		}
		_card = card;
		// The new card gets a fresh card layer and marker layer. Its tracking, card listener and
		// member listeners are restored right away instead of waiting for resume.
		addCardMapLayer();
		rebuildCardPoiLayer();
		G.get().getBriroto().getCardManager().startTracking(_card);
		_card.addListener(this);
		for(GCardMember member : _card.getMembers())
		{
			member.addListener(this);
		}
	}

	private void saveBottomSheetLocalytics(GCard card)
	{
		// members counts every member. exterior_tickets counts sharing tickets not yet expired,
		// and the destination count ignores expiry. For example, with 3 members where one ticket
		// is expired with a destination and one is active without one, the counts are 3, 1 and 1.
		// A null card saves 0, 0, 0.
		int members = 0;
		int exterior_tickets = 0;
		int exterior_tickets_with_destination = 0;
		if(card != null)
		{
			members = card.getMembers().length();
			long now = BrirotoUtils.currentTime();
			Iterator<GCardMember> iter = Helpers.emptyIfNull(card.getMembers()).iterator();
			while(iter.hasNext())
			{
				GCardMember card_member = iter.next();
				GTicket ticket = HelperCards.getSharingTicketForMember(card_member);
				if(ticket != null)
				{
					if(ticket.getExpireTime() > now)
					{
						exterior_tickets++;
					}
					if(ticket.getDestination() != null)
					{
						exterior_tickets_with_destination++;
					}
				}
			}
		}
		BottomSheetSummaryEvent.instance().saveEvent(members, exterior_tickets, exterior_tickets_with_destination);
	}

	/**
	 * These static helpers let the anonymous callbacks call the private instance methods through
	 * an explicit fragment reference.
	 */
	private static void runAddCardMapLayer(FragmentCardMap thiz)
	{
		thiz.addCardMapLayer();
	}

	private static void runAskLocationPermission(FragmentCardMap thiz)
	{
		thiz.askLocationPermission();
	}

	private static void runRebuildCardPoiLayer(FragmentCardMap thiz)
	{
		thiz.rebuildCardPoiLayer();
	}

	private MapSelectionMenu _mapSelectionMenu;
	private UserDisplayCard _userDisplayCard;
	private BrirotoMapFragment _mapFragment;
	/**
	 * Null until onMapAvailable runs; the other map-layer fields depend on it being set.
	 */
	private GMapManager _manager;
	private GMapLayerApp _mapLayerApp;
	private GMapLayerCard _mapLayer;
	/**
	 * Replaced with a new layer object on each call to rebuildCardPoiLayer.
	 */
	private GMapLayerMarkers _mapLayerPois;
	/**
	 * Set in onViewCreated and replaced in activeCardChanged; it stays null if there was no active
	 * card.
	 */
	private GCard _card;
}
