/*
 * Lists the user's timed calendar events in a RecyclerView and turns a tapped event into a new
 * ticket, which it hands to the configurator screen. When the view is created, the fragment asks
 * for READ_CALENDAR through Dexter and, if the permission is granted, asks the calendar manager to
 * refresh. While the fragment is started it listens to that manager. A calendar-changed event
 * rebuilds _eventsList, which the adapter reads directly because it holds the same list object.
 * Each row's view model is stored as the item view's tag, so the click handler can recover the
 * event. A click turns phone numbers found in the event description into SMS invites and geocodes
 * the event's location, if it has one, before opening the configurator.
 */
package com.briroto.android.briroto;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCalendarEvent;
import com.briroto.android.lib.GEP;
import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import unnamed.Joiner;

public class FragmentCalendar extends GRecyclerViewFragment implements GEventListener {

//- DATA -----------------------------------------------------------------------------------------------------------------------------------------

	private List<CalendarItemViewModel> _eventsList = new LinkedList();

	/**
	 * Shown by the delayed post in lookupDestinationThenConfigure and hidden when the search
	 * completes; it stays null until onViewCreated runs.
	 */
	private View _loadingView;

//------------------------------------------------------------------------------------------------------------------------------------------------
//- CREATION -------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------------------

	public static FragmentCalendar newInstance() { return new FragmentCalendar(); }

//- CUSTOM ---------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean shouldShowUpButton() { return true; }

	@Override
	public String getInfoButtonUrl() { return "https://help.example/faq/how-can-i-use-my-calendar-to-simplify-the-sharing-process/"; }

//- LIFECYCLE ------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public String getTitle() {
		return getContext().getString(R.string.create_from_calendar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_calendar, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with removal in onStop, so eventsOccurred runs only while the
		// fragment is started.
		G.get().getCalendarManager().addListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		G.get().getCalendarManager().removeListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		_loadingView = view.findViewById(R.id.loading);
		Context context = getContext();
		setRecyclerViewLayoutManager(new LinearLayoutManager(context));
		// The adapter receives the same list instance that updateCalendarEvents mutates, so the
		// adapter never has to be rebuilt later.
		setRecyclerViewAdapter(new CalendarRecyclerAdapter(_eventsList));
		// Starts the permission check; rows are added only when eventsOccurred later sees a
		// calendar change.
		refreshCalendarEvents();
	}

//- CLICKS ---------------------------------------------------------------------------------------------------------------------------------------

	private void handleRefreshClick(View view) {
		// Bound to the OK button of the denial snackbar, so pressing it runs the permission check
		// again.
		refreshCalendarEvents();
	}

//- EVENTS ---------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void eventsOccurred(GBriroto briroto, int type, int detail, Object extra) {
		// detail is a bit mask, so the change flag is tested with &, and other bits set alongside
		// it do not block the update; events of any other listener type are ignored.
		if (type == GEP.LISTENER_CALENDAR &&
			(detail & GEP.CALENDAR_CHANGED) != 0) {
			updateCalendarEvents();
		}
	}

//- INVITE SEARCH --------------------------------------------------------------------------------------------------------------------------------

	// Creates an SMS invite for each phone number found in the text
	private Vector<GInvite> findNumbersInText(String text) {
		// Text that Helpers.isEmpty rejects yields an empty vector rather than null, so the caller
		// can loop without a check.
		Vector<GInvite> result = new Vector<GInvite>();
		if (!Helpers.isEmpty(text)) {
			PhoneNumberUtil util = PhoneNumberUtil.getInstance();

			// The matcher's default region is a constant the build dropped; "US" is a guess.
			Iterator<PhoneNumberMatch> matches = util.findNumbers(text, "US").iterator();
			while (matches.hasNext()) {
				PhoneNumberMatch match = (PhoneNumberMatch) matches.next();
				// NATIONAL format renders the number as it is dialed inside its own region,
				// without the international prefix. Each occurrence is added, so a number written
				// twice gives two invites.
				String phone = PhoneNumberUtil.getInstance().format(match.number(), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
				// The same formatted string is passed as both of createInvite's text arguments.
				GInvite invite = BrirotoFactory.createInvite(GInvite.TYPE_SMS, phone, phone);
				result.add(invite);
			}
		}
		return result;
	}

//- DESTINATION LOOKUP ---------------------------------------------------------------------------------------------------------------------------

	private void lookupDestinationThenConfigure(final TicketBuilder builder, final String address) {
		//* Only display the spinner if the lookup takes awhile
		final Handler handler = new Handler();
		// new Handler() binds to the calling thread's looper, here the thread that ran the click.
		// If the search finishes within 250 ms, this runnable is removed before it runs, so fast
		// lookups never flash the spinner.
		handler.postDelayed(new Runnable() {
			public void run() {
				H.setVisibility(_loadingView, View.VISIBLE);
			}
		}, 250);
		// Only the address text is searched. The lambda carries the handler and the builder
		// through to completion, so the same builder is pushed whatever the outcome.
		G.get().getPlaceSearchEngineManager().startSearch(address, 0, (status, results) -> onDestinationSearchCompleted(handler, builder, address, status, results));
	}

	private void onDestinationSearchCompleted(Handler handler, TicketBuilder builder, String address, int status, GArray results) {
		// Passing null removes every pending callback on this handler, including the delayed
		// show-spinner runnable. Hiding the view afterwards covers the case where that runnable
		// had already run.
		handler.removeCallbacksAndMessages(null);
		H.setVisibility(_loadingView, View.GONE);
		// status 3: configure without a destination
		if (status == 3) {
			pushFragment(FragmentConfigurator.newInstance(builder));
			return;
		}
		// Only the first result is used, and its coordinates are paired with the original address
		// text. Null or empty results fall to the else branch and open the configurator without a
		// destination.
		if (results != null && results.length() > 0) {
			GPlaceSearchResult result = (GPlaceSearchResult) results.at(0);
			GPlace place = BrirotoFactory.createPlace(result.getLocation().getLatitude(),
					result.getLocation().getLongitude(), address);
			// Mutates the builder passed in from onClick, so the configurator receives it with the
			// destination set.
			builder._destination = new PlaceBuilder(place);
			pushFragment(FragmentConfigurator.newInstance(builder));
		} else {
			// No usable result; configure without a destination
			pushFragment(FragmentConfigurator.newInstance(builder));
		}
	}

//------------------------------------------------------------------------------------------------------------------------------------------------
//- INTERNALS ------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------------------

	private void refreshCalendarEvents() {
		// Dexter checks READ_CALENDAR and prompts if needed. On grant, the composite listener
		// refreshes the calendar manager; on denial, it shows a 5-second snackbar whose OK button
		// calls handleRefreshClick. getView() must be non-null here, which holds when this is
		// called from onViewCreated.
		Dexter.withContext(getActivity())
			.withPermission(Manifest.permission.READ_CALENDAR)
			.withListener(
					new CompositePermissionListener(
							new BasePermissionListener() {
								@Override
								public void onPermissionGranted(PermissionGrantedResponse response) {
									G.get().getCalendarManager().refresh();
								}
							},
							SnackbarOnDeniedPermissionListener.Builder
									.with(getView(), R.string.calendar_permission_rationale)
									.withDuration(5000)
									.withButton(android.R.string.ok, this::handleRefreshClick)
									.build()
					)
			)
			.check();
	}

	private void updateCalendarEvents() {
		Iterable<GCalendarEvent> calEvents = G.get().getCalendarManager().getEvents();
		// Cleared and refilled in place because the adapter holds this same list.
		_eventsList.clear();
		for (GCalendarEvent calEvent : calEvents) {
			// All-day events are skipped, so a calendar holding only all-day entries shows the
			// empty row.
			if (!calEvent.isAllDay()) {
				_eventsList.add(new CalendarItemViewModel(calEvent, CalendarItemViewModel.TYPE_EVENT));
			}
		}
		// After the rebuild the list is never empty. Zero timed events give [EMPTY, LOOKAHEAD];
		// two give [EVENT, EVENT, LOOKAHEAD].
		if (_eventsList.isEmpty()) {
			_eventsList.add(new CalendarItemViewModel(null, CalendarItemViewModel.TYPE_EMPTY));
		}
		_eventsList.add(new CalendarItemViewModel(null, CalendarItemViewModel.TYPE_LOOKAHEAD));
		// A full notify is used because one pass can remove, add and reorder rows.
		getRecyclerViewAdapter().notifyDataSetChanged();
	}

//------------------------------------------------------------------------------------------------------------------------------------------------
//- CLASS: PAYLOAD -------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------------------

	public class CalendarItemViewModel {
		/**
		 * Returned by getViewType to the adapter. TYPE_EVENT rows get the event layout; the other
		 * two share the label layout.
		 */
		public static final int TYPE_EVENT = 0;
		public static final int TYPE_EMPTY = 1;
		public static final int TYPE_LOOKAHEAD = 2;

		public String title;
		public String time;
		public String participants;
		public String location;
		public GCalendarEvent event;

		public int type;

		/**
		 * A non-null event always yields TYPE_EVENT, whatever the type argument. With null, only
		 * type is set and the text fields stay null, and label rows never read them. As an inner
		 * class it uses the fragment's resources, so it must be built while the fragment is
		 * attached.
		 */
		public CalendarItemViewModel(GCalendarEvent event, int type) {
			if (event != null) {
				this.event = event;
				title = event.getTitle();
				time = getTimeLabel(BrirotoUtils.currentTime(), event.getStartTime());
				int attendeesLength = event.getAttendees().length();
				// The count is passed twice: once to choose the plural form and once as the format
				// argument, e.g. 1 attendee selects the "one" form filled with 1.
				participants = getResources().getQuantityString(R.plurals.calendar_participants_1d, attendeesLength, attendeesLength);
				location = event.getLocation();
				this.type = TYPE_EVENT;
				return;
			}

			this.type = type;
		}

		private String getTimeLabel(long currentTime, long eventTime) {
			String timeStr;

			// Adding the zone offset at each instant, daylight saving included, shifts UTC millis
			// to local wall time, so dividing by a day length counts local calendar days. For
			// example, in UTC+2 an event at 23:30 UTC gets the next day number, matching its 01:30
			// local date.
			long eventTimeGMT = eventTime + TimeZone.getDefault().getOffset(eventTime);
			long nowGMT = currentTime + TimeZone.getDefault().getOffset(currentTime);

			int daysSinceEventDate = (int) (eventTimeGMT / DateUtils.DAY_IN_MILLIS);
			int daysSinceNow = (int) (nowGMT / DateUtils.DAY_IN_MILLIS);

			Date eventDate = new Date(eventTime);
			// Cases by d = event day minus today: d = 0 gives today, d = -1 gives yesterday,
			// -6..-2 and +2..+6 give the weekday name, and every other d uses the locale's short
			// date format.
			if (daysSinceEventDate == daysSinceNow) {
				timeStr = getString(R.string.common_today);
			} else if (daysSinceEventDate == daysSinceNow - 1) {
				timeStr = getString(R.string.common_yesterday);
			} else if (daysSinceEventDate > daysSinceNow - 7 && daysSinceEventDate < daysSinceNow - 1) {
				// "EEEE" is the full weekday name in the default locale and time zone, e.g. an
				// event three days back shows the name of that weekday.
				SimpleDateFormat format = new SimpleDateFormat("EEEE");
				timeStr = format.format(eventDate);
			} else if (daysSinceEventDate < daysSinceNow + 7 && daysSinceEventDate > daysSinceNow + 1) {
				SimpleDateFormat format = new SimpleDateFormat("EEEE");
				timeStr = format.format(eventDate);
			} else {
				java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(getContext());
				timeStr = format.format(eventDate);
			}

			// The label starts from Joiner.concat of the day text and the separator; the clock
			// time is then appended in the device's 12- or 24-hour format.
			StringBuilder label = new StringBuilder(Joiner.concat(timeStr, " - "));
			java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(getContext());
			label.append(format.format(eventDate));

			return label.toString();
		}

		/**
		 * Feeds getItemViewType; event rows always return TYPE_EVENT because the constructor
		 * forces it.
		 */
		public int getViewType() {
			return type;
		}
	}

//------------------------------------------------------------------------------------------------------------------------------------------------
//- CLASS: RECYCLER ADAPTER ----------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------------------

	public class CalendarRecyclerAdapter extends RecyclerView.Adapter {
		/**
		 * Holds the fragment's _eventsList without copying it, so once notified it sees every
		 * rebuild.
		 */
		private List<CalendarItemViewModel> _calendarItems;

		public CalendarRecyclerAdapter(List<CalendarItemViewModel> calendarItems) {
			_calendarItems = calendarItems;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Only TYPE_EVENT gets the event layout. TYPE_EMPTY and TYPE_LOOKAHEAD both get the
			// label layout and are told apart at bind time.
			if (viewType == CalendarItemViewModel.TYPE_EVENT) {
				Context context = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.item_calendar_event, parent, false);
				return new CalendarItemViewHolder(view);
			}
			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.item_calendar_lookahead_label, parent, false);
			return new LabelViewHolder(view);
		}

		@Override
		public int getItemViewType(int position) {
			CalendarItemViewModel viewModel = _calendarItems.get(position);
			return viewModel.getViewType();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CalendarItemViewModel viewModel = _calendarItems.get(position);
			// CalendarItemViewHolder.onClick finds the bound model through this tag. The tag is
			// reset on every bind, so a recycled view always refers to its current row.
			holder.itemView.setTag(viewModel);
			if (holder instanceof LabelViewHolder) {
				((LabelViewHolder) holder).replaceView(viewModel.type);
			} else if (holder instanceof CalendarItemViewHolder) {
				((CalendarItemViewHolder) holder).replaceView(viewModel);
			}
		}

		@Override
		public int getItemCount() {
			return _calendarItems.size();
		}
	}

//------------------------------------------------------------------------------------------------------------------------------------------------
//- CLASS: VIEW HOLDER --------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------------------

	public class CalendarItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final TextView _title;
		private final TextView _time;
		private final TextView _location;

		public CalendarItemViewHolder(View view) {
			super(view);
			// The holder is its own click listener and reads the model from the item view's tag
			// instead of storing it.
			view.setOnClickListener(this);
			_title = view.findViewById(R.id.event_title);
			_time = view.findViewById(R.id.event_time);
			_location = view.findViewById(R.id.event_location);
		}

		@Override
		public void onClick(View view) {
			CalendarItemViewModel viewModel = (CalendarItemViewModel) itemView.getTag();
			// event is non-null here: only TYPE_EVENT rows use this holder, and every such row is
			// built from an event.
			GTicket ticket = viewModel.event.toTicket();

			// add invites from text
			Vector<GInvite> invites = findNumbersInText(viewModel.event.getDescription());
			for (GInvite invite : invites) {
				ticket.addInvite(invite);
			}

			// The "cal" argument and the fixed 30-minute duration are set before any lookup, so
			// both reach the configurator on every path.
			TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.New, "cal");
			builder._durationMs = 1800000; // 30 min

			// Without a location the configurator opens at once; otherwise
			// onDestinationSearchCompleted opens it after the search.
			if (Helpers.isEmpty(viewModel.location)) {
				pushFragment(FragmentConfigurator.newInstance(builder));
			} else {
				lookupDestinationThenConfigure(builder, viewModel.location);
			}
		}

		public void replaceView(CalendarItemViewModel viewModel) {
			H.setText(_title, viewModel.title);
			H.setText(_location, viewModel.location);
			// INVISIBLE keeps the location's space, so rows with and without a location have the
			// same height.
			H.setVisibility(_location, (Helpers.isEmpty(viewModel.location)) ? View.INVISIBLE : View.VISIBLE);

			// One bold span holds the time in the theme's blue text color plus a trailing space,
			// then the participant count in the secondary text color.
			FormattedTextBuilder builder = new FormattedTextBuilder()
				.beginBold()
					.beginColor(H.getColorForCurrentTheme(getContext(), R.attr.blueTextColor))
					.append(viewModel.time)
					.append(' ')
					.endColor()
					.beginColor(H.getColorForCurrentTheme(getContext(), R.attr.secondaryTextColor))
					.append(viewModel.participants)
					.endColor()
				.endBold();

			H.setText(_time, builder);
		}
	}

//------------------------------------------------------------------------------------------------------------------------------------------------
//- CLASS: Label View Holder ---------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------------------

	public class LabelViewHolder extends RecyclerView.ViewHolder {
		private final ImageView _icon;
		private final TextView _text;

		public LabelViewHolder(View view) {
			super(view);
			_icon = view.findViewById(R.id.icon);
			_text = view.findViewById(R.id.text);
		}

		public void replaceView(int viewType) {
			// TYPE_EMPTY shows the no-events text with the icon hidden; TYPE_LOOKAHEAD shows the
			// time note.
			if (viewType == CalendarItemViewModel.TYPE_EMPTY) {
				_text.setText(getString(R.string.no_calendar_events_to_display));
				_icon.setVisibility(View.GONE);
			} else if (viewType == CalendarItemViewModel.TYPE_LOOKAHEAD) {
				_text.setText(R.string.calendar_time_note);
			}
		}
	}
}
