/*
 * Shows one user's details and, when there is one, the ticket being shared for that user, with
 * actions to copy or route to the location, extend, modify, expire, share again or delete.
 * newInstance stores the user, optional ticket and specific-ticket flag in a FragmentViewModel
 * kept in the activity's view model store, and every method reads them back from there. onResumeEx
 * registers this fragment as a listener on the user, the resolved ticket and, for the self user,
 * the Briroto object; onPauseEx removes the same registrations and stops the countdown. refreshAll
 * redraws the whole screen, eventsOccurred maps change flags to narrower refresh helpers, and a
 * one-second CountDownTimer keeps the remaining time and ETA current until expiry.
 */
package com.briroto.android.briroto;

import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.components.InviteListView;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.briroto.partners.PartnerUtils;
import com.briroto.android.hal.GClipboard;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

/**
 * Shows the details of a GUser and its ticket.
 */
public class FragmentUserDetails extends GFragment
		implements GEventListener {

	/**
	 * Branding comes from H.brandingForUser when findGroupForTicket yields what isNullGroup
	 * accepts, otherwise from that group; null is returned when there is no branding or it has no
	 * header color.
	 */
	@Override
	public String getCustomBrandingColor() {
		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		GUser user = FragmentViewModel.getUser(viewModel);
		GTicket ticket = FragmentViewModel.getTicket(viewModel);
		GGroup group = findGroupForTicket(ticket);
		boolean isNullGroup = G.get().getGroupsManager().isNullGroup(group);
		GGroupBranding branding =  isNullGroup ? H.brandingForUser(user, ticket, FragmentViewModel.isSpecificTicket(viewModel)) : group.getBranding();
		if (branding != null && branding.getHeaderColor() != null) {
			return branding.getHeaderColor();
		} else {
			return null;
		}
	}

	@Override
	public boolean shouldShowUpButton() {
		return true;
	}

	/**
	 * A fragment made with newInstance(user) has no view model ticket, so it is titled as user
	 * details even if getTicketForUser later finds a ticket to show.
	 */
	@Override
	public String getTitle() {
		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		if (FragmentViewModel.getTicket(viewModel) == null) {
			return getString(R.string.user_details);
		} else {
			return getString(R.string.ticket_details);
		}
	}

	/**
	 * Returning a null view means no layout is inflated; the framework then does not call
	 * onViewCreated, so none of the view fields get bound.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		if (FragmentViewModel.getUser(viewModel) == null) {
			Debug.log(Debug.WARNING, "FragmentUserDetails created with no GUser");
			return null;
		}
		return inflater.inflate(R.layout.fragment_user_details, container, false);
	}

	/**
	 * Undoes onResumeEx's registrations in the same shape: the Briroto listener only for the self
	 * user, then the user, then the stored ticket.
	 */
	@Override
	public void onPauseEx() {
		super.onPauseEx();

		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		if (FragmentViewModel.getUser(viewModel) == null) {
			Debug.log(Debug.WARNING, "FragmentUserDetails paused with no User");
			return;
		}
		GUser user = FragmentViewModel.getUser(viewModel);
		if (user.isSelf()) {
			G.get().getBriroto().removeListener(this);
		}
		user.removeListener(this);
		// The ticket registered in onResumeEx is kept in _listenedTicket because getTicketForUser
		// may resolve to another ticket by now, and the removal must hit the object that was added
		// to.
		if (_listenedTicket != null) {
			_listenedTicket.removeListener(this);
			_listenedTicket = null;
		}
		cancelCountdownTimer();
	}

	/**
	 * Pops this fragment when the view model has no user, so refreshAll below can assume one.
	 */
	@Override
	public void onResumeEx() {
		super.onResumeEx();

		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		if (FragmentViewModel.getUser(viewModel) == null) {
			Debug.log(Debug.WARNING, "FragmentUserDetails created with no User");
			popFragment();
			return;
		}
		GUser user = FragmentViewModel.getUser(viewModel);
		// Only the self user also listens on the Briroto object; the type 3 events in
		// eventsOccurred arrive through that registration.
		if (user.isSelf()) {
			G.get().getBriroto().addListener(this);
		}
		user.addListener(this);
		// Remembered so onPauseEx can unregister exactly this ticket; null when the user has none.
		_listenedTicket = getTicketForUser(user);
		if (_listenedTicket != null) {
			_listenedTicket.addListener(this);
		}
		// What changed while paused is drawn now, and the countdown that onPauseEx cancelled runs again.
		refreshAll();
	}

	/**
	 * Binds every view field first, because refreshAll, called further down, writes to all of
	 * them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		_layoutMessage = view.findViewById(R.id.layout_message);
		_layoutShareDetails = view.findViewById(R.id.layout_share_details);
		_layoutDestination = view.findViewById(R.id.layout_destination);
		_layoutCopyLocation = view.findViewById(R.id.layout_copy_location);
		_layoutRouteToUser = view.findViewById(R.id.layout_route_to_user);
		_layoutRouteToDest = view.findViewById(R.id.layout_route_to_destination);
		_layoutStopWatching = view.findViewById(R.id.layout_stop_watching);
		_layout15Minutes = view.findViewById(R.id.layout_15_minutes);
		_layoutModify = view.findViewById(R.id.layout_modify);
		_layoutStopSharing = view.findViewById(R.id.layout_stop_sharing);
		_layoutShareNow = view.findViewById(R.id.layout_share_now);
		_layoutDelete = view.findViewById(R.id.layout_delete);
		
		_textMessage = view.findViewById(R.id.text_message);

		_avatar = (CircleImageViewEx)view.findViewById(R.id.avatar);
		_name = (TextView)view.findViewById(R.id.name);
		_timeRemaining = (TextView)view.findViewById(R.id.text_time_remaining);
		_speed = (TextView)view.findViewById(R.id.text_speed);
		_eta = (TextView)view.findViewById(R.id.text_eta);
		_destinationName = (TextView)view.findViewById(R.id.destination_name);
		_addressLine1 = (TextView)view.findViewById(R.id.destination_address_line1);
		_addressLine2 = (TextView)view.findViewById(R.id.destination_address_line2);
		_copyLocation = (TextView)view.findViewById(R.id.copy_location_to_clipboard);
		_routeToUser = (TextView)view.findViewById(R.id.route_to_user);
		_routeToDest = (TextView)view.findViewById(R.id.route_to_destination);

		InviteListView inviteListView = view.findViewById(R.id.invite_list_view);
		setupInviteListView(inviteListView);

		// Localize the speed label
		TextView speedLabel = (TextView)view.findViewById(R.id.speed_label);
		speedLabel.setText(getString(G.get().isMetric() ? R.string.user_details_speed_kmh : R.string.user_details_speed_mph));

		// Update all the values.
		refreshAll();

		// The view model is fetched once and captured by each click lambda, so handlers receive it
		// as a parameter.
		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		// Hookup event listeners for the layouts.
		_layoutCopyLocation.setOnClickListener(v -> onCopyLocationClick(viewModel, v));
		_layoutRouteToUser.setOnClickListener(v -> onRouteToUserClick(viewModel, v));
		_layoutRouteToDest.setOnClickListener(v -> onRouteToDestinationClick(viewModel, v));
		_layoutStopWatching.setOnClickListener(v -> onStopWatchingClick(viewModel, v));
		_layout15Minutes.setOnClickListener(v -> onExtendClick(viewModel, v));
		_layoutModify.setOnClickListener(v -> onModifyClick(viewModel, v));
		_layoutStopSharing.setOnClickListener(v -> onExpireClick(viewModel, v));
		_layoutShareNow.setOnClickListener(v -> onShareNowClick(viewModel, v));
		_layoutDelete.setOnClickListener(v -> onDeleteClick(viewModel, v));
	}

	/**
	 * The field is not cleared; updateCountdownTimer replaces it with a new timer.
	 */
	public void cancelCountdownTimer() {
		if (_countdownTimer != null) {
			_countdownTimer.cancel();
		}
	}

	// Listener types and change flags are the raw values of the Briroto API.
	@Override
	public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj) {
		// Each listener type tests its flags with separate bit masks, so one call can run several
		// refreshes; every branch fetches the view model again to get the current user.
		FragmentViewModel viewModel;
		// Both bits can be set together, e.g. events 0x3 updates the nickname and then redraws
		// everything.
		if (3 == listener) {
			if (0 != (events & 0x1)) {
				refreshNickname();
			}
			if (0 != (events & 0x2)) {
				refreshAll();
			}
		} else if (1 == listener) {
			if (0 != (events & 0x100)) {
				viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
				GUser user = FragmentViewModel.getUser(viewModel);
				refreshSpeed(user, getTicketForUser(user));
			}
		} else if (4 == listener) {
			// For a mask such as 0x30 both the 0x10 and the 0x20 blocks run, redrawing the
			// remaining time and the message.
			if (0 != (events & 0x80)) {
				viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
				GUser user = FragmentViewModel.getUser(viewModel);
				refreshSpeed(user, getTicketForUser(user));
			}
			if (0 != (events & 0x10)) {
				viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
				GUser user = FragmentViewModel.getUser(viewModel);
				GTicket ticket = getTicketForUser(user);
				// The timer is rebuilt from the ticket's current expire time, so a changed expiry
				// changes how long the countdown runs.
				refreshTimeRemaining(ticket);
				updateCountdownTimer(ticket);
			}
			if (0 != (events & 0x20)) {
				viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
				GUser user = FragmentViewModel.getUser(viewModel);
				refreshMessage(getTicketForUser(user));
			}
			if (0 != (events & 0x40)) {
				viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
				GUser user = FragmentViewModel.getUser(viewModel);
				GTicket ticket = getTicketForUser(user);
				refreshDestination(ticket);
				refreshETA(ticket);
			}
			// The mask 0x700 matches any of 0x100, 0x200 or 0x400; with events 0x240 the 0x40
			// block and this block both refresh the ETA.
			if (0 != (events & 0x700)) {
				viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
				GUser user = FragmentViewModel.getUser(viewModel);
				refreshETA(getTicketForUser(user));
			}
			// Invites created (0x1000, e.g. added by Modify), sent by the server (0x2000, an e-mail) or
			// synced (0x4000), or the share ended (0x2, no resend): the list, drawn once, is composed
			// again from the ticket's invites.
			if (0 != (events & 0x7002) && getView() != null) {
				((ComposeView) ((ViewGroup) getView().findViewById(R.id.invite_list_view)).getChildAt(0)).disposeComposition();
			}
			// refreshAll may start a new countdown while the ticket still reports active, so the
			// timer is cancelled after it, not before; swapping the two would leave a timer
			// running.
			if (0 != (events & 0x2)) {
				refreshAll();
				cancelCountdownTimer();
			}
		}
	}

	/**
	 * Only the owner's tickets are searched. The first group invite whose address resolves to
	 * a known group wins; otherwise this falls back to the active group, which callers test with
	 * isNullGroup.
	 */
	private GGroup findGroupForTicket(GTicket ticket) {
		if (ticket != null && ticket.isMine()) {
			for (GInvite invite : ticket.getInvites()) {
				if (invite.getType() == GInvite.TYPE_GROUP) {
					GBriroto briroto = G.get().getBriroto();
					String groupId = invite.getAddress();
					// An id with no matching group is skipped and the loop moves to the next
					// invite.
					GGroup group = briroto.getGroupManager().findGroupByGroupId(groupId);
					if (group != null) {
						return group;
					}
				}
			}
		}

		return G.get().getGroupsManager().getActiveGroup();
	}

	/**
	 * Resolution order is the view model's ticket, then for the self user the first ticket in
	 * history, then user.getActive(); the result is null when none of these exists.
	 */
	private GTicket getTicketForUser(GUser user) {
		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		if (FragmentViewModel.getTicket(viewModel) != null) {
			return FragmentViewModel.getTicket(viewModel);
		}
		// The length check guards at(0) against an empty history list.
		if (user.isSelf() && G.get().getBriroto().getHistoryManager().getTickets().length() > 0) {
			return (GTicket) G.get().getBriroto().getHistoryManager().getTickets().at(0);
		}
		return user.getActive();
	}

	//region Fragment Events

	void onCopyLocationClick(FragmentViewModel viewModel, View view) {
		// Only reachable when the copy layout is visible, which refreshAll allows only when
		// user.getLocation() is non-null.
		GUser user = FragmentViewModel.getUser(viewModel);
		GLatLng userCoords = user.getLocation();

		GClipboard clipboard = HalFactory.createClipboard(this.getContext());
		String lat = String.valueOf(userCoords.getLatitude());
		String lng = String.valueOf(userCoords.getLongitude());
		// String.valueOf keeps full double text, e.g. latitude 48.5 and longitude -3.25 give
		// "48.5,-3.25".
		String coordinates = lat + "," + lng;
		clipboard.copy(coordinates);


		// From API level 33 the platform shows its own clipboard confirmation, so the snack with
		// the copied text appears only on 32 and below.
		if (Build.VERSION.SDK_INT <= 32) {
			G.get().showSnack(coordinates, 2000);
		}
	}

	/**
	 * The button is visible only for another user whose location is known, so coords is non-null
	 * here.
	 */
	void onRouteToUserClick(FragmentViewModel viewModel, View view) {
		GUser user = FragmentViewModel.getUser(viewModel);
		GLatLng coords = user.getLocation();
		PartnerUtils.routeTo(getContext(), coords.getLatitude(), coords.getLongitude());
	}

	/**
	 * The button is shown only when refreshDestination found a destination on the same resolved
	 * ticket.
	 */
	void onRouteToDestinationClick(FragmentViewModel viewModel, View view) {
		GUser user = FragmentViewModel.getUser(viewModel);
		GPlace destination = getTicketForUser(user).getDestination();
		PartnerUtils.routeTo(getContext(), destination.getLatitude(), destination.getLongitude());
	}

	/**
	 * After stopWatching the screen is popped, since its subject is no longer followed.
	 */
	void onStopWatchingClick(FragmentViewModel viewModel, View view) {
		GUser user = FragmentViewModel.getUser(viewModel);
		if (user != null) {
			user.stopWatching();
			popFragment();
		}
	}

	/**
	 * The extend button is visible only for the self user with an active ticket, so
	 * getTicketForUser returns a ticket here.
	 */
	void onExtendClick(FragmentViewModel viewModel, View view) {
		GUser user = FragmentViewModel.getUser(viewModel);
		GTicket ticket = getTicketForUser(user);
		// 900000 is 15 × 60 × 1000, fifteen minutes counted in milliseconds.
		ticket.extend(900000L);
	}

	/**
	 * Opens the configurator in Modify mode on the ticket currently shown rather than creating a
	 * new one.
	 */
	void onModifyClick(FragmentViewModel viewModel, View view) {
		GUser user = FragmentViewModel.getUser(viewModel);
		GTicket ticket = getTicketForUser(user);
		TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.Modify, "map");
		pushFragment(FragmentConfigurator.newInstance(builder));
	}

	/**
	 * Shown under the same self-and-active rule as extend; the ticket comes from getTicketForUser.
	 */
	void onExpireClick(FragmentViewModel viewModel, View view) {
		GUser user = FragmentViewModel.getUser(viewModel);
		GTicket ticket = getTicketForUser(user);
		ticket.expire();
	}

	/**
	 * Uses the view model ticket directly: refreshAll shows this button only for the self user
	 * with a non-null inactive view model ticket, which becomes the base of a New ticket.
	 */
	void onShareNowClick(FragmentViewModel viewModel, View view) {
		GTicket ticket = FragmentViewModel.getTicket(viewModel);
		TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.New, "hst");
		pushFragment(FragmentConfigurator.newInstance(builder));
	}

	/**
	 * Same visibility rule as Share now; after deleting, the screen is popped since its ticket is
	 * gone.
	 */
	void onDeleteClick(FragmentViewModel viewModel, View view) {
		GTicket ticket =  FragmentViewModel.getTicket(viewModel);
		ticket.deleteTicket();
		popFragment();
	}

	//endregion

	//region View Model

	public static class FragmentViewModel extends ViewModel {
		/**
		 * _user is required by every refresh path; _ticket is null when the fragment was opened
		 * for a user only, and _isSpecificTicket is true only from newInstance(user, ticket).
		 */
		private GUser _user;
		private GTicket _ticket;
		private boolean _isSpecificTicket;

		/**
		 * The getters are static and take the instance, so callers pass the result of
		 * ViewModelProvider.get.
		 */
		public static boolean isSpecificTicket(FragmentViewModel viewModel) {
			return viewModel._isSpecificTicket;
		}

		public static GTicket getTicket(FragmentViewModel viewModel) {
			return viewModel._ticket;
		}

		public static GUser getUser(FragmentViewModel viewModel) {
			return viewModel._user;
		}

		public void setIsSpecificTicket(boolean isSpecificTicket) {
			_isSpecificTicket = isSpecificTicket;
		}

		public void setTicket(GTicket ticked) {
			_ticket = ticked;
		}

		public void setUser(GUser user) {
			_user = user;
		}
	}

	//endregion

	//============================================================================================================
	// Member Variables.
	//============================================================================================================

	private View _layoutMessage;
	private View _layoutShareDetails;
	private View _layoutDestination;
	private View _layoutCopyLocation;
	private View _layoutRouteToUser;
	private View _layoutRouteToDest;
	private View _layoutStopWatching;
	private View _layout15Minutes;
	private View _layoutModify;
	private View _layoutStopSharing;
	private View _layoutShareNow;
	private View _layoutDelete;
	private TextView _textMessage;
	private CircleImageViewEx _avatar;
	private TextView _name;
	private TextView _timeRemaining;
	private TextView _speed;
	private TextView _eta;
	private TextView _destinationName;
	private TextView _addressLine1;
	private TextView _addressLine2;
	private TextView _copyLocation;
	private TextView _routeToUser;
	private TextView _routeToDest;
	/**
	 * At most one timer is live, because updateCountdownTimer cancels the previous one before
	 * creating another.
	 */
	private CountDownTimer _countdownTimer;
	private GTicket _listenedTicket;

	//============================================================================================================
	// Helper Functions
	//============================================================================================================

	private void refreshAll() {
		// Redraws the whole screen from the view model; callers include onViewCreated, onResumeEx,
		// events and the timer's onFinish.
		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		GUser user = FragmentViewModel.getUser(viewModel);
		GTicket ticket = FragmentViewModel.getTicket(viewModel);
		boolean isSpecificTicket = FragmentViewModel.isSpecificTicket(viewModel);

		GGroup group = findGroupForTicket(ticket);
		boolean isNullGroup = G.get().getGroupsManager().isNullGroup(group);
		GGroupBranding branding =  isNullGroup ? H.brandingForUser(user, ticket, isSpecificTicket) : group.getBranding();
		GImage avatarImage = null;
		if (branding != null) {
			avatarImage = branding.getAvatar();
		}
		// The branding avatar replaces the user's picture only when the branding has one and
		// H.shouldOverrideAvatar agrees; otherwise the user's own avatar is attached.
		if (avatarImage != null && H.shouldOverrideAvatar(group, user, ticket)) {
			_avatar.attachImage(avatarImage);
		} else {
			_avatar.attachUser(user);
		}
		refreshNickname();
		// A specific ticket is used as given, even when null; otherwise it is resolved, e.g. the
		// self user with history falls back to the newest history entry.
		GTicket userTicket = isSpecificTicket ? ticket : getTicketForUser(user);
		if (userTicket != null) {
			refreshMessage(userTicket);

			// Live fields and the countdown are updated only for an active ticket; an inactive one
			// hides the share details block.
			if (userTicket.isActive()) {
				H.setVisibility(_layoutShareDetails, View.VISIBLE);
				refreshTimeRemaining(userTicket);
				refreshSpeed(user, userTicket);
				refreshETA(userTicket);
				updateCountdownTimer(userTicket);
			} else {
				H.setVisibility(_layoutShareDetails, View.GONE);
			}
			// The destination is shown for active and inactive tickets alike.
			refreshDestination(userTicket);

			if (user.getLocation() != null) {
				// The label nickname follows refreshNickname's rule, except the override check
				// uses the resolved ticket instead of the view model ticket.
				String nick = ((branding != null) && !Helpers.isEmpty(branding.getTagNickname())) ? branding.getTagNickname() : null;
				if (Helpers.isEmpty(nick) || !H.shouldOverrideNickname(group, user, userTicket)) {
					nick = (user.getNickname() != null) ? user.getNickname() : G.getStr(R.string.invite_builder_unknown_user);
				}
				_copyLocation.setText(G.getStr(R.string.user_details_copy_location_1s, nick));
				H.setVisibility(_layoutCopyLocation, View.VISIBLE);

				// Routing to yourself is not offered, so the self user never sees this row.
				if (!user.isSelf()) {
					_routeToUser.setText(G.getStr(R.string.user_details_route_to_1s, nick));
					H.setVisibility(_layoutRouteToUser, View.VISIBLE);
				} else {
					H.setVisibility(_layoutRouteToUser, View.GONE);
				}
			} else {
				H.setVisibility(_layoutCopyLocation, View.GONE);
				H.setVisibility(_layoutRouteToUser, View.GONE);
			}

			// Extend, Modify and Stop sharing need both the self user and an active ticket.
			if (user.isSelf() && userTicket.isActive()) {
				H.setVisibility(_layout15Minutes, View.VISIBLE);
				H.setVisibility(_layoutModify, View.VISIBLE);
				H.setVisibility(_layoutStopSharing, View.VISIBLE);
			} else {
				H.setVisibility(_layout15Minutes, View.GONE);
				H.setVisibility(_layoutModify, View.GONE);
				H.setVisibility(_layoutStopSharing, View.GONE);
			}
		} else {
			// With no ticket every ticket-dependent row is hidden; the rows below are decided
			// separately.
			H.setVisibility(_layoutMessage, View.GONE);
			H.setVisibility(_layoutShareDetails, View.GONE);
			H.setVisibility(_layoutDestination, View.GONE);
			H.setVisibility(_layoutRouteToDest, View.GONE);
			H.setVisibility(_layoutCopyLocation, View.GONE);
			H.setVisibility(_layoutRouteToUser, View.GONE);
			H.setVisibility(_layout15Minutes, View.GONE);
			H.setVisibility(_layoutModify, View.GONE);
			H.setVisibility(_layoutStopSharing, View.GONE);
		}
		// This tests the view model ticket, not userTicket, so Delete and Share now appear only
		// when a ticket was passed in and is inactive.
		if (user.isSelf() && ticket != null && !ticket.isActive()) {
			H.setVisibility(_layoutDelete, View.VISIBLE);
			H.setVisibility(_layoutShareNow, View.VISIBLE);
		} else {
			H.setVisibility(_layoutDelete, View.GONE);
			H.setVisibility(_layoutShareNow, View.GONE);
		}
		if (user.isSelf()) {
			H.setVisibility(_layoutStopWatching, View.GONE);
		} else {
			H.setVisibility(_layoutStopWatching, View.VISIBLE);
		}
	}

	/**
	 * The destination name shows at once; the two address lines stay INVISIBLE, keeping their
	 * space, until the background lookup returns a non-null Address.
	 */
	private void refreshDestination(final GTicket ticket) {
		final GPlace destination = ticket.getDestination();
		if (destination != null) {
			H.setVisibility(_layoutDestination, View.VISIBLE);
			H.setText(_destinationName, destination.getName());

			H.setVisibility(_addressLine1, View.INVISIBLE);
			H.setVisibility(_addressLine2, View.INVISIBLE);

			_routeToDest.setText(G.getStr(R.string.user_details_route_to_1s, destination.getName()));
			H.setVisibility(_layoutRouteToDest, View.VISIBLE);

			// The address lookup runs on the thread pool, and only its result is posted back to
			// the main thread to set the text views.
			BrirotoThreadPool.instance().submit(new Runnable() {
				@Override
				public void run() {
					final Address address = H.getClosestAddress(getContext(), destination);
					if (address != null) {
						G.get().postToMainThread(new Runnable() {
							@Override
							public void run() {
								H.setText(_addressLine1, address.getAddressLine(0));
								H.setText(_addressLine2, address.getAddressLine(1));

								H.setVisibility(_addressLine1, View.VISIBLE);
								H.setVisibility(_addressLine2, View.VISIBLE);
							}
						}, 0);
					}
				}
			});
		} else {
			H.setVisibility(_layoutDestination, View.GONE);
			H.setVisibility(_layoutRouteToDest, View.GONE);
		}
	}

	/**
	 * A positive ETA is formatted with H.getTimeText; zero or a negative value shows the
	 * common_no_speed string.
	 */
	private void refreshETA(GTicket ticket) {
		long eta = ticket.getEta();
		String etaString = (eta > 0) ? H.getTimeText(eta) : G.getStr(R.string.common_no_speed);
		H.setText(_eta, etaString);
	}

	/**
	 * An empty or missing message hides the whole message block instead of showing blank text.
	 */
	private void refreshMessage(GTicket ticket) {
		if (!Helpers.isEmpty(ticket.getMessage())) {
			H.setText(_textMessage, ticket.getMessage());
			H.setVisibility(_layoutMessage, View.VISIBLE);
		} else {
			H.setVisibility(_layoutMessage, View.GONE);
		}
	}

	/**
	 * The branding's tag nickname is used only when it is non-empty and H.shouldOverrideNickname
	 * agrees; otherwise the user's nickname, or the unknown-user string when that is null.
	 */
	private void refreshNickname() {
		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		GUser user = FragmentViewModel.getUser(viewModel);
		GTicket ticket = FragmentViewModel.getTicket(viewModel);
		boolean isSpecificTicket = FragmentViewModel.isSpecificTicket(viewModel);

		GGroup group = findGroupForTicket(ticket);
		boolean isNullGroup = G.get().getGroupsManager().isNullGroup(group);
		GGroupBranding branding =  isNullGroup ? H.brandingForUser(user, ticket, isSpecificTicket) : group.getBranding();

		String nick = ((branding != null) && !Helpers.isEmpty(branding.getTagNickname())) ? branding.getTagNickname() : null;
		if (Helpers.isEmpty(nick) || !H.shouldOverrideNickname(group, user, ticket)) {
			nick = (user.getNickname() != null) ? user.getNickname() : G.getStr(R.string.invite_builder_unknown_user);
		}
		_name.setText(nick);
	}

	/**
	 * -1 marks a missing location or speed; a reported speed of 0 is still formatted, while any
	 * negative value prints the no-speed string.
	 */
	private void refreshSpeed(GUser user, GTicket ticket) {
		GLocation location = H.getLocation(user, ticket);
		float speed = (location != null && location.hasSpeed()) ? location.getSpeed() : -1.0f;
		String speedString = (speed < 0) ? G.getStr(R.string.common_no_speed) : H.speedToStr(speed, true);
		H.setText(_speed, speedString);
	}

	/**
	 * A remaining time of zero or less shows "--" instead of a formatted duration.
	 */
	private void refreshTimeRemaining(GTicket ticket) {
		long remaining = H.getTimeRemaining(ticket, 0);
		if (remaining > 0) {
			H.setText(_timeRemaining, Helpers.formatDuration(null, remaining, true));
		} else {
			H.setText(_timeRemaining, "--");
		}
	}

	/**
	 * Only the self user sees invites; the ticket choice matches refreshAll's specific-or-resolved
	 * rule.
	 */
	private void setupInviteListView(InviteListView inviteListView) {
		FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
		GUser user = FragmentViewModel.getUser(viewModel);
		GTicket ticket = FragmentViewModel.getTicket(viewModel);
		boolean isSpecificTicket = FragmentViewModel.isSpecificTicket(viewModel);

		if (!user.isSelf()) {
			inviteListView.setVisibility(View.GONE);
			return;
		}

		inviteListView.setTicket(isSpecificTicket ? ticket : getTicketForUser(user));
	}

	/**
	 * Cancels any earlier timer, then measures time left on the Briroto clock; an expire time at
	 * or before now gives 0 and no timer is started.
	 */
	private void updateCountdownTimer(final GTicket ticket) {
		cancelCountdownTimer();
		long currentTime = G.get().getBriroto().getTime();
		long millisToComplete = (ticket.getExpireTime() > currentTime) ? (ticket.getExpireTime() - currentTime) : 0;
		if (0 == millisToComplete) {
			return;
		}
		// With 10000 ms left and a 1000 ms interval, onTick redraws time and ETA about once a
		// second, and onFinish then redraws the whole screen for the expired state.
		_countdownTimer = new CountDownTimer(millisToComplete, 1000) {
			public void onTick(long millisUntilFinished) {
				refreshTimeRemaining(ticket);
				refreshETA(ticket);
			}
			public void onFinish() {
				refreshAll();
			}
		}.start();
	}

	//============================================================================================================
	// Static Functions.
	//============================================================================================================

	public static FragmentUserDetails newInstance(GUser user) {
		// No ticket and not specific, so the ticket shown is later resolved through
		// getTicketForUser.
		return newInstance(user, null, false);
	}

	/**
	 * The given ticket is used as is by refreshAll and setupInviteListView, even when it is not
	 * the user's newest.
	 */
	public static FragmentUserDetails newInstance(GUser user, GTicket ticket) {
		return newInstance(user, ticket, true);
	}

	/**
	 * The values go into the activity-scoped view model instead of fragment arguments; a later
	 * newInstance on the same activity overwrites them in the same instance.
	 */
	private static FragmentUserDetails newInstance(GUser user, GTicket ticket, boolean isSpecificTicket) {
		FragmentUserDetails fragment = new FragmentUserDetails();

		// The view model lives in the hosting activity's store.
		FragmentViewModel viewModel = new ViewModelProvider(ManagerProvider.getCurrentActivity()).get(FragmentViewModel.class);
		viewModel.setUser(user);
		viewModel.setTicket(ticket);
		viewModel.setIsSpecificTicket(isSpecificTicket);

		return fragment;
	}
}
