/*
 * Shows a list with two sections: the favorites held by the favorites manager, and calendar
 * instances in the range from now to one day later. refresh() rebuilds the whole list. It reads
 * the favorites, optionally queries the calendar, and keeps only events whose ticket builder has
 * invites. It then sorts those events by start time and wraps header, favorite and event rows in a
 * QuickAdapter. Each row is a ListItem subclass that inflates its own view and handles its own
 * click and context menu; the fragment's list callbacks find the row by position and delegate to
 * it. The fragment listens to the favorites manager between onStart and onStop and also refreshes
 * on every resume.
 */
package com.briroto.android.briroto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.coreui.ListFragmentBase;
import com.briroto.android.briroto.controls.Photo;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.GTicketPrivate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FragmentQuick extends ListFragmentBase implements GEventListener
{
	/**
	 * Context menu ids, shared by FavoriteItem when it builds the menu and when it handles the
	 * selection.
	 */
	private final static int ID_DELETE = 1;
	private final static int ID_RENAME = 2;
	private final static int ID_SHORTCUT = 3;

	// Build projection and index constants.
	private final static String[] INSTANCE_COLUMNS = new String[] { "event_id", "title",
		"begin", "eventTimezone", "eventLocation" };
	/**
	 * Column indexes into INSTANCE_COLUMNS; each must match that array's order.
	 */
	private final static int INSTANCE_EVENT_ID = 0;
	private final static int INSTANCE_TITLE = 1;
	private final static int INSTANCE_BEGIN = 2; 
	private final static int INSTANCE_EVENT_TIMEZONE = 3;
	private final static int INSTANCE_EVENT_LOCATION = 4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frag_quick, container, false);
	}

	@Override
	public void setEmptyText(CharSequence text)
	{
		// Writes the text into the android.R.id.empty view of the frag_quick layout.
		H.setText((TextView)getView().findViewById(android.R.id.empty), text.toString());
	}

	@Override
	public void onStart()
	{
		super.onStart();

		GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
		if (null != favoritesManager)
		{
			// Registered here and removed in onStop, so favorites events only trigger refreshes
			// while the fragment is started.
			favoritesManager.addListener(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		refresh();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
		if (favoritesManager != null)
		{
			favoritesManager.removeListener(this);
		}
	}

	@Override
	public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
	{
		// Only type 18 with bit 0 of code set triggers a refresh; every other event is ignored.
		if ((18 == type) && ((code & 1) != 0))
		{
			refresh();
		}
	}

	final void refresh()
	{
		// favorites stays null and count stays 0 when there is no manager or no list, so the
		// favorites section comes out empty.
		GArray<GTicket> favorites = null;
		int count = 0;
		GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
		if (null != favoritesManager)
		{
			favorites = favoritesManager.getFavorites();
			if (null != favorites)
			{
				count = favorites.length();
			}
		}

		ArrayList<EventItem> events = null;
		int eventCount = 0;
		if (G.get().isCalendarEnabled())
		{
			ContentResolver contentResolver = getListView().getContext().getContentResolver();

			// Construct the query with the desired date range.
			long now = G.get().getBriroto().getTime();
			// The query window is one day (DateUtils.DAY_IN_MILLIS, 86,400,000 ms) starting at the
			// current time.
			long tomorrow = now + DateUtils.DAY_IN_MILLIS;
			Cursor cursor = Reflection._Instances.query(contentResolver, INSTANCE_COLUMNS, now, tomorrow);

			if (null != cursor)
			{
				events = new ArrayList<EventItem>(cursor.getCount());
				// Fetched lazily inside the loop, so an empty cursor never triggers the account
				// lookup.
				ArrayList<String> accountNames = null;
				for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext())
				{
					long eventId = cursor.getLong(INSTANCE_EVENT_ID);
					String title = Helpers.safeTrim(cursor.getString(INSTANCE_TITLE));

					// Account names are looked up once and reused for every event.
					if (null == accountNames)
					{
						accountNames = Reflection._CalendarContract.GetAccountNames(contentResolver);
					}
					TicketBuilder ticketBuilder = CalendarIntegration.buildEventTicket(contentResolver, eventId, title, accountNames);
					// Events without a builder or without an invites list are dropped and never
					// reach the list.
					if ((null != ticketBuilder) && (null != ticketBuilder._invites))
					{
						long begin = cursor.getLong(INSTANCE_BEGIN);
						String eventTimezone = Helpers.safeTrim(cursor.getString(INSTANCE_EVENT_TIMEZONE));
						String eventLocation = Helpers.safeTrim(cursor.getString(INSTANCE_EVENT_LOCATION));
						// The adjusted begin time is what the rows display and what the sort
						// compares.
						begin = CalendarIntegration.getTimeAsTrueUtc(begin, eventTimezone);
						EventItem eventItem = new EventItem(ticketBuilder, title, begin, eventLocation);
						events.add(eventItem);
					}
				}
				cursor.close();
				eventCount = events.size();
			}
			// eventCount stays 0 when the calendar is disabled or the query returns no cursor,
			// which also skips the sort.
			if (eventCount > 1)
			{
				Collections.sort(events, new EventItemComparator());
			}
		}

		// Capacity covers the two headers plus all rows; with 3 favorites and 2 events this is 7,
		// with the favorites header at position 0, favorites at 1–3, the calendar header at 4 and
		// events at 5–6.
		ArrayList<ListItem> itemList = new ArrayList<ListItem>(2 + count + eventCount);
		// The header starts expanded, showing its instructions, only when there are no favorites.
		itemList.add(new HeaderItemButton(R.string.tab_favorites, R.string.quick_favorites_instructions, count <= 0, R.string.quick_favorites_new, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new favorite starts from a builder with no ticket.
				TicketBuilder ticketBuilder = new TicketBuilder(null, TicketBuilder.Type.NewFavorite, "fav");
				ActivityConfigurator.start(G.get().getWindowManager().getCurrentActivity(), ticketBuilder);
			}
		}));
		if (count > 0)
		{
			int counter = 0;
			for (GTicket ticket : favorites)
			{
				// counter gives each FavoriteItem its index in the manager's list, which delete
				// and rename use later.
				itemList.add(new FavoriteItem(ticket, counter++));
			}
		}
		// The toggle's checked state mirrors whether the calendar is enabled; the header is
		// expanded when no events were found.
		itemList.add(new HeaderItemToggle(R.string.tab_calendar, R.string.quick_calendar_instructions, eventCount <= 0, G.get().isCalendarEnabled(), new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Preferences are committed and the list rebuilt only when setCalendarEnabled
				// returns true.
				if (G.get().setCalendarEnabled(isChecked))
				{
					G.get().commitPrefs();
					refresh();
				}
			}
		}));
		if (eventCount > 0)
		{
			itemList.addAll(events);
		}

		QuickAdapter adapter = new QuickAdapter(getListView(), itemList);
		setListAdapter(adapter);
		// Registered on each rebuild; item-specific menus come from onCreateContextMenu below.
		registerForContextMenu(getListView());
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		QuickAdapter adapter = (QuickAdapter)this.getListAdapter();
		// Bounds and adapter checks guard against a click arriving before an adapter is set or
		// after the list has shrunk.
		ListItem item = (null != adapter) && (position >= 0) && (position < adapter.getCount()) ? adapter.getItem(position) : null;
		if (null != item)
		{
			item.onClick();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		QuickAdapter adapter = (QuickAdapter)this.getListAdapter();
		ListItem item = (null != adapter) && (position >= 0) && (position < adapter.getCount()) ? adapter.getItem(position) : null;
		if (null != item)
		{
			item.onCreateContextMenu(menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
		QuickAdapter adapter = (QuickAdapter)this.getListAdapter();
		ListItem listItem = (null != adapter) && (position >= 0) && (position < adapter.getCount()) ? adapter.getItem(position) : null;
		// Falls back to the superclass when no row matches or the row does not handle the item.
		return ((null != listItem) && listItem.onContextItemSelected(item)) || super.onContextItemSelected(item);
	}

	/**
	 * Base row type: context menu and click do nothing by default, and each subclass must build
	 * its own view.
	 */
	abstract class ListItem
	{
		protected void onCreateContextMenu(ContextMenu menu)
		{
		}

		protected boolean onContextItemSelected(MenuItem item)
		{
			return false;
		}

		protected void onClick()
		{
		}

		protected abstract View getView(int position, View convertView, ViewGroup parent);
	}

	class HeaderItem extends ListItem
	{
		private int _layoutResId;
		private int _headerTextResId;
		private int _messageTextResId;
		/**
		 * The widget fields hold the most recently inflated view's widgets, which the
		 * expand/collapse listener updates.
		 */
		boolean _expanded;
		TextView _textViewMessage;
		ImageView _imageView;

		public HeaderItem(int layoutResId, int headerTextResId, int messageTextResId, boolean expanded)
		{
			_layoutResId = layoutResId;
			_headerTextResId = headerTextResId;
			_messageTextResId = messageTextResId;
			// A header without a message cannot be expanded, since there would be nothing to show
			// and no toggle bar listener.
			_expanded = expanded && (0 != messageTextResId);
		}

		@Override
		protected View getView(int position, View convertView, ViewGroup parent)
		{
			View view = getLayoutInflater(null).inflate(_layoutResId, parent, false);
			if (0 != _headerTextResId)
			{
				H.setText((TextView)view.findViewById(R.id.header), _headerTextResId);
			}
			_textViewMessage = (TextView)view.findViewById(R.id.message);
			_imageView = (ImageView)view.findViewById(R.id.expander);
			if (0 != _messageTextResId)
			{
				H.setText(_textViewMessage, _messageTextResId);
				// Tapping the bar flips _expanded and updates the arrow icon and message
				// visibility in place, without rebuilding the list.
				view.findViewById(R.id.toggle_bar).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						_expanded = !_expanded;
						_imageView.setImageResource(_expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
						H.setVisibility(_textViewMessage, _expanded ? TextView.VISIBLE : TextView.GONE);
					}
				});
			}
			// Applies the current state to a newly inflated view, so expansion survives view
			// re-creation while scrolling.
			_imageView.setImageResource(_expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
			H.setVisibility(_textViewMessage, _expanded ? TextView.VISIBLE : TextView.GONE);
			return view;
		}
	}

	class HeaderItemButton extends HeaderItem
	{
		private int _buttonResId;
		private View.OnClickListener _listener;

		public HeaderItemButton(int headerTextResId, int messageTextResId, boolean expanded, int buttonResId, View.OnClickListener listener)
		{
			super(R.layout.item_header_button, headerTextResId, messageTextResId, expanded);
			_buttonResId = buttonResId;
			_listener = listener;
		}

		@Override
		protected View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			Button button = (Button)view.findViewById(R.id.button);
			if (0 != _buttonResId)
			{
				H.setText(button, _buttonResId);
			}
			// The button is shown only when a click listener was supplied.
			H.setVisibility(button, (null != _listener) ? TextView.VISIBLE : TextView.GONE);
			if (null != _listener)
			{
				button.setOnClickListener(_listener);
			}
			return view;
		}
	}

	class HeaderItemToggle extends HeaderItem implements CompoundButton.OnCheckedChangeListener
	{
		/**
		 * Kept so that each newly inflated toggle shows the last state the user chose.
		 */
		private boolean _checked;
		private CompoundButton.OnCheckedChangeListener _listener;

		public HeaderItemToggle(int headerTextResId, int messageTextResId, boolean expanded, boolean checked, CompoundButton.OnCheckedChangeListener listener)
		{
			super(R.layout.item_header_toggle, headerTextResId, messageTextResId, expanded);
			_checked = checked;
			_listener = listener;
		}

		@Override
		protected View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			ToggleButton toggle = (ToggleButton)view.findViewById(R.id.toggle);
			H.setVisibility(toggle, (null != _listener) ? TextView.VISIBLE : TextView.GONE);
			// The state is set before this object is attached as listener, so showing the stored
			// state does not forward a change.
			toggle.setChecked(_checked);
			toggle.setOnCheckedChangeListener(this);
			return view;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The new state is recorded before forwarding, so a refresh triggered by the listener
			// sees the up-to-date value.
			_checked = isChecked;
			if (null != _listener)
			{
				_listener.onCheckedChanged(buttonView, isChecked);
			}
		}
	}

	class QuickAdapter extends ArrayAdapter<ListItem>
	{
		public QuickAdapter(ListView listView, List<ListItem> list)
		{
			super(listView.getContext(), 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Out-of-range positions yield a null view.
			ListItem item = ((position >= 0) && (position < getCount())) ? getItem(position) : null;
			View view = null;
			if (null != item)
			{
				view = item.getView(position, convertView, parent);

				// Striped background
				boolean even = (0 == (position % 2));
				H.setBackgroundKeepPadding((item instanceof HeaderItem) ? view.findViewById(R.id.message) : view,
					even ? R.drawable.bg_list_single_top : R.drawable.bg_list_single_middle_dark);
			}
			return view;
		}
	}

	class FavoriteItem extends ListItem
	{
		/**
		 * Position in the favorites manager's list as of the last refresh; removeFavorite and the
		 * rename dialog receive it.
		 */
		private int _index;
		private TicketBuilder _ticketBuilder;

		public FavoriteItem(GTicket ticket, int index)
		{
			_index = index;
			_ticketBuilder = new TicketBuilder(ticket, TicketBuilder.Type.Favorite, "fav");
		}

		@Override
		protected View getView(int position, View convertView, ViewGroup parent)
		{
			View view = getLayoutInflater(null).inflate(R.layout.item_favorite, parent, false);
			// The builder now sets only an ImageViewEx: the row shows the default picture.
			((Photo)view.findViewById(R.id.photo)).setImage(R.drawable.ic_person_white_on_grey);
			H.setText((TextView)view.findViewById(R.id.title), ((GTicketPrivate)_ticketBuilder.getTicket()).getName());
			H.setText((TextView)view.findViewById(R.id.subtitle), _ticketBuilder.getInviteNames());
			// The destination name is shown only if the builder has a destination with a location;
			// otherwise the text is empty and the pushpin is hidden but still takes up space.
			String destinationName = ((null != _ticketBuilder._destination) && _ticketBuilder._destination.hasLocation()) ? _ticketBuilder._destination.getName() : null;
			H.setText((TextView)view.findViewById(R.id.destination), Helpers.safeStr(destinationName));
			H.setVisibility(view.findViewById(R.id.pushpin), Helpers.isEmpty(destinationName) ? View.INVISIBLE : View.VISIBLE);
			return view;
		}

		@Override
		public void onClick()
		{
			// Each click gets a new builder from the stored ticket rather than reusing the one
			// used for display.
			TicketBuilder ticketBuilder = new TicketBuilder(_ticketBuilder.getTicket(), TicketBuilder.Type.Favorite, "fav");
			ActivityConfigurator.start(G.get().getWindowManager().getCurrentActivity(), ticketBuilder);
		}

		@Override
		protected void onCreateContextMenu(ContextMenu menu)
		{
			menu.add(0, ID_DELETE, 0, R.string.ticket_remove_favorite);
			menu.add(0, ID_RENAME, 0, R.string.ticket_rename_favorite);
			if (H.canCreateDesktopShortcut())
			{
				menu.add(0, ID_SHORTCUT, 0, R.string.ticket_create_shortcut);
			}
		}

		@Override
		protected boolean onContextItemSelected(MenuItem item)
		{
			switch (item.getItemId())
			{
				case ID_DELETE:
				{
					GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
					if (null != favoritesManager)
					{
						// Removes by index, then refreshes so the remaining favorites get
						// renumbered indexes.
						favoritesManager.removeFavorite(_index);
						refresh();
					}
					break;
				}

				case ID_RENAME:
				{
					G.get().getWindowManager().pushDialog(DialogRenameFavorite.newInstance(_ticketBuilder.getTicket(), _index, new DialogRenameFavorite.RenameFavoriteListener()
					{
						@Override
						public void renameComplete()
						{
							refresh();
						}
					}));
					break;
				}
				case ID_SHORTCUT:
				{
					G.get().getWindowManager().pushDialog(DialogCreateShortcut.newInstance(_ticketBuilder.getTicket()));
					break;
				}
			}
			// Returns true for any id, so the fragment never passes a favorite's menu selection to
			// the superclass.
			return true;
		}
	}

	static class EventItemComparator implements Comparator<EventItem>
	{
		@Override
		public int compare(EventItem one, EventItem two)
		{
			// Orders ascending by start time; it compares rather than subtracting so that the
			// difference of two long timestamps cannot overflow an int result.
			return (one._beginTime < two._beginTime) ? -1 : ((one._beginTime > two._beginTime) ? 1 : 0);
		}
	}

	class EventItem extends ListItem
	{
		private TicketBuilder _ticketBuilder = null;
		private String _title = null;
		/**
		 * Start time after getTimeAsTrueUtc adjustment; EventItemComparator reads it directly.
		 */
		long _beginTime = 0;
		String _locationName = null;

		public EventItem(TicketBuilder ticketBuilder, String title, long begin, String locationName)
		{
			_ticketBuilder = ticketBuilder;
			_title = title;
			_beginTime = begin;
			_locationName = locationName;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = getLayoutInflater(null).inflate(R.layout.item_events, parent, false);
			Date date = new Date(_beginTime);
			// Month abbreviation and day of month come from the default locale; the time uses the
			// device's 12/24-hour time format.
			H.setText((TextView)view.findViewById(R.id.month), new SimpleDateFormat("MMM").format(date));
			H.setText((TextView)view.findViewById(R.id.day), new SimpleDateFormat("d").format(date));
			H.setText((TextView)view.findViewById(R.id.title), Helpers.isEmpty(_title) ? getString(R.string.quick_event_no_title) : _title);
			String time = DateFormat.getTimeFormat(getListView().getContext()).format(date);
			int count = ((null != _ticketBuilder) && (null != _ticketBuilder._invites)) ? _ticketBuilder._invites.size() : 0;
			// With invites the subtitle is the time followed by the plural invite count in gray
			// (for 3 invites, the time then a space and the x_invites plural for 3); without
			// invites it is just the time.
			if (count > 0)
			{
				H.setText((TextView)view.findViewById(R.id.subtitle), new FormattedTextBuilder().
					append(time).
					beginColor(getResources().getColor(R.color.gray)).
					append((count <= 0) ? "" : (" " + getResources().getQuantityString(R.plurals.x_invites, count, count))).
					endColor());
			}
			else
			{
				H.setText((TextView)view.findViewById(R.id.subtitle), time);
			}
			H.setText((TextView)view.findViewById(R.id.destination), Helpers.safeStr(_locationName));
			H.setVisibility(view.findViewById(R.id.pushpin), Helpers.isEmpty(_locationName) ? View.INVISIBLE : View.VISIBLE);
			return view;
		}

		@Override
		public void onClick()
		{
			if (!Helpers.isEmpty(_locationName))
			{
				// With a location, a dialog asks whether to use it: which 1 starts the
				// configurator with the location, which 2 starts it without, and any other value
				// does nothing.
				G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(getString(R.string.quick_event_location_title), getString(R.string.quick_event_location_msg, _locationName), getString(R.string.action_reply_button), getString(R.string.action_cancel_button), false, new DialogMsgBox.MsgBoxListener()
				{
					@Override
					public boolean onAction(DialogMsgBox dlg, int which)
					{
						if (1 == which)
						{
							startConfigurator(_locationName);
						}
						else if (2 == which)
						{
							startConfigurator(null);
						}
						return true;
					}
				}
				));
			}
			else
			{
				startConfigurator(null);
			}
		}

		final void startConfigurator(String locationName)
		{
			// Builds a new ticket of type New from the event's builder; the location is used as
			// search text only when non-empty.
			TicketBuilder ticketBuilder = new TicketBuilder(_ticketBuilder.toTicket(), TicketBuilder.Type.New, "cal");
			if (!Helpers.isEmpty(locationName))
			{
				ticketBuilder._searchText = locationName;
			}
			ActivityConfigurator.start(G.get().getWindowManager().getCurrentActivity(), ticketBuilder);
		}
	}
}
