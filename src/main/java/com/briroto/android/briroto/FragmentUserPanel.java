/*
 * Shows a bottom panel holding one swipeable page per member of the active group, each with that
 * member's name, speed, altitude, shared time, destination and action buttons. newInstance
 * attaches a tap listener to the arguments, and onCreateView reads it back and binds a ViewPager
 * and an underline indicator to PagesAdapter. The adapter follows the groups manager: it rebuilds
 * pages when the active group or its members change, moves to the active member, and sets the
 * active member on a swipe. Each UserPage refreshes itself about once a second and also on API
 * events. The panel collapses in onViewCreated and expands after the first layout.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GLocation;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.controls.BottomSheetScrollView;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.firebase.analytics.BottomSheetSummaryEvent;
import com.briroto.android.briroto.navigation.Navigation;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.PartnerUtils;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.mapfragment.Dbg;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Locale;

public class FragmentUserPanel extends GFragment {
	/**
	 * Callback that setButtonTouchListener fires when a page button is tapped, or released after a
	 * long press.
	 */
	public interface UserButtonClickListener {
		public void onClick();
	}

	/**
	 * Set in onCreateView. A single tap up on any page's user bar is forwarded to it.
	 */
	private UserPanelTapListener _tapListener;
	/**
	 * Null before onCreateView and after onDestroyView, which is why the pause and resume hooks
	 * check it.
	 */
	private PagesAdapter _pagesAdapter;

	/**
	 * Starts true so that the first collapseDetails call from onViewCreated actually shrinks the
	 * panel. Both collapseDetails and expandDetails return early when the flag already matches, so
	 * repeated calls do nothing.
	 */
	private boolean _expanded = true;

	/**
	 * Holder passed through attachFragmentObject in newInstance and read back with
	 * getFragmentObject in onCreateView.
	 */
	protected static class Data {
		UserPanelTapListener _listener;

		public Data( UserPanelTapListener listener ) {
			_listener = listener;
		}
	}

	/**
	 * Creating the fragment any other way leaves onCreateView without a listener, so it logs a
	 * warning and returns no view.
	 */
	static public FragmentUserPanel newInstance( UserPanelTapListener listener ) {
		FragmentUserPanel f = new FragmentUserPanel();
		Bundle args = new Bundle();
		FragmentBase.attachFragmentObject( args, new Data( listener ) );
		f.setArguments( args );
		return f;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// The holder may be absent, as may its listener. Both cases end in the warning below.
		Data d = getFragmentObject( Data.class );
		UserPanelTapListener listener = ( d != null ) ? d._listener : null;

		if( listener == null ) {
			Debug.log( Debug.WARNING, "FragmentUserPanel created with no UserPanelTapListener" );
			// With no view returned, onViewCreated is not called, so the collapse and expand steps
			// that use getView() never run.
			return null;
		}

		// Inflate the layout for this fragment
		_tapListener = listener;
		final View root = inflater.inflate( R.layout.fragment_user_panel, container, false );

		final ViewPager pager = (ViewPager)root.findViewById( R.id.pager );
		final UnderlinePageIndicator indicator = (UnderlinePageIndicator)root.findViewById( R.id.page_indicator );

		// The adapter sets itself on the pager and binds the active group in its constructor. It
		// must exist before indicator.setViewPager, which reads the pager's adapter.
		_pagesAdapter = new PagesAdapter( pager, indicator );
		indicator.setViewPager( pager );
		// The indicator's setViewPager replaces the page change listener the adapter put on the
		// pager. Setting the adapter here lets onPageSelected still reach it, forwarded through
		// the indicator.
		indicator.setOnPageChangeListener( _pagesAdapter );

		// expandDetails needs the decor view height, which is only known after layout, so
		// expansion waits for the first global layout. The listener removes itself first so it
		// runs only once.
		root.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				root.getViewTreeObserver().removeOnGlobalLayoutListener( this );
				expandDetails();
		}});

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the adapter from the groups manager and stops its member list before the
		// reference is dropped.
		if( _pagesAdapter != null ) {
			_pagesAdapter.destroy();
			_pagesAdapter = null;
		}
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		// Runs before the first layout pass and shrinks the panel to the bar height. The global
		// layout listener set in onCreateView then expands it.
		collapseDetails();
	}

	@Override
	public void onPauseEx() {
		// Dropping the group stops the member list and leaves getCount at 0. setGroup(null) does
		// not notify on its own, so the notify here is what removes the pages.
		if( _pagesAdapter != null ) {
			_pagesAdapter.setGroup( null );
			_pagesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResumeEx() {
		if( _pagesAdapter != null ) {
			// setGroup returns at once if the group is unchanged. Otherwise it starts a new member
			// list, notifies the pager and moves to the active member.
			_pagesAdapter.setGroup( G.get().getGroupsManager().getActiveGroup() );
		}
	}

	/**
	 * Feeds the pager from the active group's member list. It keeps pager position, active member
	 * and active group in step in both directions: manager to pager, and swipe to manager.
	 */
	public class PagesAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, GroupsManager.GroupsManagerListener, GroupMemberList.GroupMemberListListener {

		private ViewPager                     _viewPager;
		private ObservableList<GGroupMember> _members;
		private GroupMemberList               _memberList;
		private GGroup                        _group;
		private PageIndicator _indicator;

		/**
		 * setGroup runs before setAdapter so the pager sees the member count when the adapter
		 * attaches. setMember is repeated after attaching because ViewPager ignores setCurrentItem
		 * while it has no adapter.
		 */
		private PagesAdapter( ViewPager viewPager, PageIndicator indicator ) {
			_viewPager = viewPager;
			_indicator = indicator;

			setGroup( G.get().getGroupsManager().getActiveGroup() );
			viewPager.setAdapter( this );
			setMember( _memberList.getActiveMember() );

			viewPager.setOnPageChangeListener( this );
			G.get().getGroupsManager().addListener( this );
		}

		private void destroy() {
			G.get().getGroupsManager().removeListener( this );

			setGroup( null );
			_viewPager = null;
		}

		private void setGroup( GGroup group ) {
			// Identity check: resuming with the same group keeps the running member list and the
			// current pages.
			if( _group == group ) {
				return;
			}

			if( _members != null ) {
				_members = null;
			}

			if( _memberList != null ) {
				_memberList.removeListener( this );
				_memberList.stop();
				_memberList = null;
			}

			_group = group;

			if( _group != null ) {
				_memberList = new GroupMemberList();
				// The list is started before its members are read, so notifyDataSetChanged counts
				// the members of the started list.
				_memberList.start( _group );
				_memberList.addListener( this );
				_members = _memberList.getMembers();

				Dbg.log( "BEFORE notifyDataSetChanged" );
				notifyDataSetChanged();
				Dbg.log( "AFTER notifyDataSetChanged" );

				setMember( _memberList.getActiveMember() );
			}
		}

		private void setMember( GGroupMember member ) {
			// indexOf gives -1 for a null member or one not in the list, so in that case the pager
			// stays where it is.
			int index = _members.indexOf( member );

			if( index >= 0 && index < _members.size() ) {
				Dbg.log( "BEFORE setCurrentItem(" + index + ")" );
				_viewPager.setCurrentItem( index );
				Dbg.log( "AFTER setCurrentItem(" + index + ")" );
			}
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position ) {
			Dbg.log( String.format( "instantiateItem(%d)", position ) );

			// Each page inflates its own layout and binds its member at once. UserPage.setMember
			// also starts that page's once-a-second refresh.
			LayoutInflater inflater = getActivity().getLayoutInflater();
			UserPage page = new UserPage( inflater.inflate( R.layout.user_page, container, false ) );
			page.setMember( _group, _members.get( position ) );
			container.addView( page.getRootView() );
			return page;
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object ) {
			// Only UserPage objects are torn down. destroy unbinds the member and cancels the
			// pending refresh before the view leaves the container.
			UserPage page = Helpers.tryCast( object, UserPage.class );
			Dbg.log( String.format( "destroyItem(%d):", position ) + page );

			if( page != null ) {
				page.destroy();
				container.removeView( page.getRootView() );
			}
		}

		@Override
		public boolean isViewFromObject( View view, Object object ) {
			UserPage page = Helpers.tryCast( object, UserPage.class );
			return ( ( page != null ) && ( page.getRootView() == view ) );
		}

		@Override
		public int getCount() {
			// Zero while no group is bound, for example between onPauseEx and onResumeEx.
			return ( _members == null ) ? 0 : _members.size();
		}

		@Override
		public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
		}

		@Override
		public void onPageSelected( int position ) {
			// Ignores a position that no longer fits the member list.
			if( ( position < 0 ) || ( position >= _members.size() ) ) {
				return;
			}

			GGroupMember member = _members.get( position );
			Dbg.log( "onPageSelected(" + position + ") -> setActiveMember(" + member );
			// Makes the shown member active in the manager's active group and counts the sideways
			// swipe for the summary event.
			G.get().getGroupsManager().setActiveMember( G.get().getGroupsManager().getActiveGroup(), member );
			BottomSheetSummaryEvent.instance().incrementSidewaysSwipeCount();
		}

		// The pages follow the active group; the group list itself is not shown.
		@Override
		public void groupListChanged( GroupsManager manager ) { }

		@Override
		public void activeGroupChanged( GroupsManager manager, GGroup oldGroup, GGroup newGroup ) {
			Dbg.log( "activeMemberChanged() -> getActiveGroup(), notifyDataSetChanged()" );
			// Reads the active group from the manager rather than using newGroup. setGroup
			// rebuilds the pages, and the indicator is then told the page count changed.
			setGroup( G.get().getGroupsManager().getActiveGroup() );
			_indicator.notifyDataSetChanged();
		}

		@Override
		public void activeMemberChanged( GroupsManager manager, GGroup group, GGroupMember oldMember, GGroupMember newMember ) {
			// Changes in other groups are ignored. For the bound group, the pager moves to the new
			// active member's page.
			if( _group == group ) {
				setMember( newMember );
			}
		}

		@Override
		public int getItemPosition( Object object ) {
			int position = super.getItemPosition( object );

			Dbg.log( "getItemPosition(" + object + ") = " + position );

			// Reporting POSITION_NONE for every object makes each notifyDataSetChanged destroy and
			// re-instantiate all live pages, so each page is rebuilt with fresh member data. The
			// superclass value is only logged.
			return POSITION_NONE;
		}

		@Override
		public void onPageScrollStateChanged( int state ) { }

		@Override
		public void setPrimaryItem( ViewGroup container, int position, Object object ) {
			super.setPrimaryItem( container, position, object );

			Dbg.log( "setPrimaryItem: " + container + "," + position + "," + object );
		}

		@Override
		public void startUpdate( ViewGroup container ) {
			super.startUpdate( container );

			Dbg.log( "startUpdate" );
		}

		@Override
		public void finishUpdate( ViewGroup container ) {
			super.finishUpdate( container );

			Dbg.log( "finishUpdate" );
		}

		@Override
		public void memberListChanged( GroupMemberList list ) {
			Dbg.log( "memberListChanged() -> notifyDataSetChanged()" );
			// Membership changes alter the page count, so the indicator is refreshed too.
			// memberChanged below only rebuilds the pages.
			notifyDataSetChanged();
			_indicator.notifyDataSetChanged();
		}

		@Override
		public void memberChanged( GroupMemberList list, GGroupMember member ) {
			Dbg.log( "memberChanged() -> notifyDataSetChanged()" );
			notifyDataSetChanged();
		}
	}


	private boolean canReply( GGroupMember member ) {
		return false;
	}

	private void doReply( GGroupMember member ) {
	}

	/**
	 * Sets the panel height to the user bar dimension so that only the bar shows.
	 */
	private void collapseDetails() {
		if( ! _expanded ) {
			return;
		}

		_expanded = false;
		final View layout = getView().findViewById( R.id.layout_user_panel );
		ViewGroup.LayoutParams p = layout.getLayoutParams();
		p.height = getResources().getDimensionPixelSize( R.dimen.user_bar_height );
		layout.setLayoutParams( p );
	}

	/**
	 * Grows the panel to a fraction of the window height, measured from the activity's decor view.
	 */
	private void expandDetails() {
		if( _expanded ) {
			return;
		}

		_expanded = true;
		final View layout = getView().findViewById( R.id.layout_user_panel );
		ViewGroup.LayoutParams p = layout.getLayoutParams();

		View window = getActivity().getWindow().getDecorView();

		// Example: a decor view 1920 px tall gives 1920 / 2.6 = 738.46, cast down to 738 px.
		p.height = (int)( (double)window.getHeight() / 2.6 );
		layout.setLayoutParams( p );
	}

	/**
	 * Gesture handling for the user bar: any scroll expands the panel, a single tap up notifies
	 * the panel tap listener, and flings are not consumed.
	 */
	protected class UserBarGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
			return false;
		}

		@Override
		public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
			expandDetails();
			return true;
		}

		@Override
		public boolean onSingleTapUp( MotionEvent e ) {
			_tapListener.onUserPanelTap();
			return false;
		}
	}

	/**
	 * Tracks whether the current press became a long press. onDown clears the flag for each new
	 * press, and the true returned by onSingleTapUp is what setButtonTouchListener treats as a
	 * tap.
	 */
	public class TapDetector extends GestureDetector.SimpleOnGestureListener {
		public boolean _longPressed = false;

		@Override
		public boolean onDown( MotionEvent e ) {
			_longPressed = false;
			return false;
		}

		@Override
		public void onLongPress( MotionEvent e ) {
			_longPressed = true;
		}

		@Override
		public boolean onSingleTapUp( MotionEvent e ) {
			return true;
		}
	}

	/**
	 * One pager page. It holds the views for one member plus that member's user, ticket and
	 * destination, and listens for events on the user, the ticket and, for the own user, the
	 * Briroto instance.
	 */
	private class UserPage implements GEventListener, Runnable {
		private View                  _rootView;
		private GestureDetector       _gestureDetector;
		private BottomSheetScrollView _scrollView;

		private ImageViewEx _photo;
		private TextView    _textViewName;
		private TextView    _textSpeedAndLastUpdate;
		private TextView    _textTimeRemaing;
		private TextView    _textMessage;
		private TextView    _textDestName;
		private TextView    _textAltitudeLabel;
		private TextView    _textAltitude;
		private TextView    _textEta;
		private ImageView      _motImage;
		private View          _layoutEta;
		private Button _buttonRouteToDest;
		private Button _buttonPlus15;
		private Button _buttonModify;
		private Button _buttonStart;
		private Button _buttonStopSharing;

		private View _dividerReply;
		private View _dividerRouteToUser;
		private View _dividerStreetView;
		private View _dividerStopWatching;
		private View _dividerRouteToDest;
		private View _dividerPlus15;
		private View _dividerModify;
		private View _dividerStart;
		private View _dividerStopSharing;

		private GGroupMember _member;
		private GUser       _user;
		private GTicket     _ticket;
		private GPlace      _place;

		/**
		 * Each call creates a fresh detector pair and sets a new touch listener, so calling init
		 * again replaces the button's earlier listener rather than adding a second one.
		 */
		private void setButtonTouchListener( Button view, final UserButtonClickListener clickListener ) {
			final TapDetector tapDetector = new TapDetector();
			final GestureDetector gestureDetector = new GestureDetector( getActivity(), tapDetector );
			view.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch( View view, MotionEvent event ) {
					// If you need to notify that the event was handled then return true instead of false
					if ( event.getAction() == MotionEvent.ACTION_UP && tapDetector._longPressed ) {
						// An ACTION_UP after a long press fires the click directly, because the
						// gesture detector does not report a single tap up once a long press has
						// happened.
						clickListener.onClick();
					} else if ( gestureDetector.onTouchEvent( event ) ) {
						// Otherwise the detector returns true only for a single tap up, through
						// TapDetector.onSingleTapUp.
						clickListener.onClick();
					} else if ( _scrollView.getScrollY() != 0 ) {
						// Keep the parent from intercepting while not scrolled to the top,
						// so the bottom sheet isn't dragged before reaching the top.
						_scrollView.getParent().requestDisallowInterceptTouchEvent( true );
					}
					// Returning false lets the button's own touch handling, such as its pressed
					// state, still run.
					return false;
				}
			});
		}

		private UserPage( View rootView ) {
			_rootView = rootView;

			if( _rootView != null ) {
				View userBar = _rootView.findViewById( R.id.layout_user_bar );
				// The empty click listener makes the bar clickable, so its default touch handling
				// consumes ACTION_DOWN when the detector's onDown returns false. The rest of the
				// gesture then still reaches the touch listener below.
				userBar.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View view ) {
					}
				} );
				_gestureDetector = new GestureDetector( getContext(), new UserBarGestureDetector() );
				userBar.setOnTouchListener( new View.OnTouchListener() {
					@Override
					public boolean onTouch( View view, MotionEvent event ) {
						Dbg.log( "onTouch: " + event );
						return _gestureDetector.onTouchEvent( event );
				}});

				// Buttons and dividers are looked up later, in init, each time a member is bound.
				_scrollView = (BottomSheetScrollView)_rootView.findViewById( R.id.scroll_user_details );
				_photo = (ImageViewEx)_rootView.findViewById( R.id.photo );
				_textViewName = (TextView)_rootView.findViewById( R.id.text_name );
				_textSpeedAndLastUpdate = (TextView)_rootView.findViewById( R.id.text_speed_and_last_update );
				_textTimeRemaing = (TextView)_rootView.findViewById( R.id.text_time_remaining );
				_textMessage = (TextView)_rootView.findViewById( R.id.text_message );
				_textDestName = (TextView)_rootView.findViewById( R.id.text_dest_name );
				_textAltitudeLabel = (TextView)_rootView.findViewById( R.id.text_altitude_label );
				_textAltitude = (TextView)_rootView.findViewById( R.id.text_altitude );
				_textEta = (TextView)_rootView.findViewById( R.id.text_eta );
				_motImage = (ImageView)_rootView.findViewById( R.id.mot_image );
				_layoutEta = _rootView.findViewById( R.id.layout_eta );
			}
		}

		/**
		 * Rebuilds the button row for the current member. Every button is hidden first, then each
		 * is shown and wired only if its case applies. Finally run() draws the page and starts the
		 * refresh loop.
		 */
		private void init( GGroup group ) {
			Button replyButton = (Button)_rootView.findViewById( R.id.button_reply );
			Button routeToUserButton = (Button)_rootView.findViewById( R.id.button_route_to_user );
			Button streetViewButton = (Button)_rootView.findViewById( R.id.button_street_view );
			Button stopWatchingButton = (Button)_rootView.findViewById( R.id.button_stop );
			_buttonRouteToDest = (Button)_rootView.findViewById( R.id.button_route_to_dest );
			_buttonPlus15 = (Button)_rootView.findViewById( R.id.button_self_plus_15 );
			_buttonModify = (Button)_rootView.findViewById( R.id.button_self_modify );
			_buttonStart = (Button)_rootView.findViewById( R.id.button_self_start );
			_buttonStopSharing = (Button)_rootView.findViewById( R.id.button_self_stop );

			_dividerReply = _rootView.findViewById( R.id.divider_reply );
			_dividerRouteToUser = _rootView.findViewById( R.id.divider_route_to_user );
			_dividerStreetView = _rootView.findViewById( R.id.divider_street_view );
			_dividerStopWatching = _rootView.findViewById( R.id.divider_stop );
			_dividerRouteToDest = _rootView.findViewById( R.id.divider_route_to_dest );
			_dividerPlus15 = _rootView.findViewById( R.id.divider_self_plus_15 );
			_dividerModify = _rootView.findViewById( R.id.divider_self_modify );
			_dividerStart = _rootView.findViewById( R.id.divider_self_start );
			_dividerStopSharing = _rootView.findViewById( R.id.divider_self_stop );

			// Hiding everything first means a page rebound to a different member never keeps
			// buttons from the previous one.
			H.setVisibility( replyButton, View.GONE );
			H.setVisibility( routeToUserButton, View.GONE );
			H.setVisibility( streetViewButton, View.GONE );
			H.setVisibility( _buttonRouteToDest, View.GONE );
			H.setVisibility( stopWatchingButton, View.GONE );

			H.setVisibility( _dividerReply, View.GONE );
			H.setVisibility( _dividerRouteToUser, View.GONE );
			H.setVisibility( _dividerStreetView, View.GONE );
			H.setVisibility( _dividerRouteToDest, View.GONE );
			H.setVisibility( _dividerStopWatching, View.GONE );

			H.setVisibility( _buttonPlus15, View.GONE );
			H.setVisibility( _buttonModify, View.GONE );
			H.setVisibility( _buttonStart, View.GONE );
			H.setVisibility( _buttonStopSharing, View.GONE );

			H.setVisibility( _dividerPlus15, View.GONE );
			H.setVisibility( _dividerModify, View.GONE );
			H.setVisibility( _dividerStart, View.GONE );
			H.setVisibility( _dividerStopSharing, View.GONE );

			// Reply, route-to-user and street view are only considered for users other than self.
			if( ( _user != null ) && ! _user.isSelf() ) {
				if( canReply( _member ) ) {
					String name = _user.getNickname();
					H.setText( replyButton, G.getStr( R.string.user_details_reply_to_1s, Helpers.isEmpty( name ) ? getString( R.string.user_details_this_person ) : name ) );
					H.setVisibility( _dividerReply, View.VISIBLE );
					H.setVisibility( replyButton, View.VISIBLE );
					setButtonTouchListener( replyButton, new UserButtonClickListener() {
						@Override
						public void onClick() {
							doReply( _member );
						}
					} );
				}

				GLocation userLocation = H.getLocation( _member );
				// Route-to-user needs AutoState not in link mode, a known location and a selected
				// navigation app. Street view is only offered inside this case.
				if ( !AutoState.getInstance().isLink() && ( userLocation != null ) && userLocation.hasLocation() && !Navigation.instance().getSelectedApp().isNone() ) {
					String name = _user.getNickname();
					H.setText( routeToUserButton, G.getStr( R.string.user_details_route_to_1s, Helpers.isEmpty( name ) ? getString( R.string.user_details_this_person ) : name ) );
					H.setVisibility( _dividerRouteToUser, View.VISIBLE );
					H.setVisibility( routeToUserButton, View.VISIBLE );
					setButtonTouchListener( routeToUserButton, new UserButtonClickListener() {
						@Override
						public void onClick() {
							// The location is read again at tap time, since the member may have
							// moved after init.
							GLocation location = H.getLocation( _member );
							if( ( location != null ) && location.hasLocation() ) {
								BottomSheetSummaryEvent.instance().incrementRouteToUserCount();
								PartnerUtils.routeTo( getContext(), location.getLatitude(), location.getLongitude() );
							}
						}
					} );

					// Shown only when some activity can handle the street view intent built for
					// the current location.
					if( H.isActivityIntentAvailable( getStreetViewIntent( userLocation ) ) ) {
						H.setText( streetViewButton, R.string.user_details_street_view );
						H.setVisibility( _dividerStreetView, View.VISIBLE );
						H.setVisibility( streetViewButton, View.VISIBLE );
						setButtonTouchListener( streetViewButton, new UserButtonClickListener() {
							@Override
							public void onClick() {
								GLocation location = H.getLocation( _member );
								if ( ( location != null ) && location.hasLocation() ) {
									BottomSheetSummaryEvent.instance().incrementStreetViewCount();
									streetView( location );
								}
							}
						} );
					}
				}
			}

			// For the own user, whether any non-private card is active picks between the sharing
			// controls and the Start button. refresh repeats this choice every second.
			if( _user != null && _user.isSelf() ) {
				H.setText( _buttonStopSharing, R.string.dialog_viewers_expire );
				setButtonTouchListener( _buttonStopSharing, new UserButtonClickListener() {
					@Override
					public void onClick() {
						// a duration of 0 means expire
						_ticket.modify( 0, null, null );
						BottomSheetSummaryEvent.instance().incrementStopSharingCount();
					}
				} );

				H.setText( _buttonPlus15, R.string.dialog_viewers_add15 );
				H.setText( _buttonModify, R.string.history_button_modify );
				setButtonTouchListener( _buttonPlus15, new UserButtonClickListener() {
					@Override
					public void onClick() {
						_ticket.extend( /* milliseconds in 15 min */ 1000 * 60 * 15 );
						BottomSheetSummaryEvent.instance().incrementPlus15Count();
					}
				} );

				setButtonTouchListener( _buttonModify, new UserButtonClickListener() {
					@Override
					public void onClick() {
						// Opens the configurator with a Modify builder for the current ticket.
						final TicketBuilder ticketBuilder = new TicketBuilder( _ticket, TicketBuilder.Type.Modify, "map" );
						BottomSheetSummaryEvent.instance().incrementModifyCount();
						((GActivity)getActivity()).pushFragment( FragmentConfigurator.newInstance( ticketBuilder ) );
					}
				} );

				H.setText( _buttonStart, R.string.nav_share );
				setButtonTouchListener( _buttonStart, new UserButtonClickListener() {
					@Override
					public void onClick() {
						BottomSheetSummaryEvent.instance().incrementShareCount();
						// Navigation only happens inside the Briroto activity. Elsewhere the tap
						// is only counted.
						if( getActivity() instanceof Briroto ) {
							((Briroto)getActivity()).navigate( FragmentConfigurator.class );
						}
					}
				} );

				if( HelperCards.anyActiveNonPrivate() ) {
					H.setVisibility( _buttonStopSharing, View.VISIBLE );
					H.setVisibility( _dividerStopSharing, View.VISIBLE );
					H.setVisibility( _buttonPlus15, View.VISIBLE );
					H.setVisibility( _dividerPlus15, View.VISIBLE );
					H.setVisibility( _buttonModify, View.VISIBLE );
					H.setVisibility( _dividerModify, View.VISIBLE );
				} else {
					H.setVisibility( _buttonStart, View.VISIBLE );
					H.setVisibility( _dividerStart, View.VISIBLE );
				}
			}

			// Route-to-destination needs the ticket's destination with a location, no link mode
			// and a selected navigation app. _place is stored so the tap handler and refresh read
			// the same place.
			if( _ticket != null ) {
				GPlace place = _ticket.getDestination();
				if( ! AutoState.getInstance().isLink() && ( place != null ) && ( place.hasLocation() ) && ! Navigation.instance().getSelectedApp().isNone() ) {
					_place = place;
					String name = place.getName();
					H.setText( _buttonRouteToDest, G.getStr( R.string.user_details_route_to_1s, Helpers.isEmpty( name ) ? getString( R.string.user_details_this_place ) : name ) );
					H.setVisibility( _dividerRouteToDest, View.VISIBLE );
					H.setVisibility( _buttonRouteToDest, View.VISIBLE );
					setButtonTouchListener( _buttonRouteToDest, new UserButtonClickListener() {
						@Override
						public void onClick() {
							if( ( _place != null ) && _place.hasLocation() ) {
								BottomSheetSummaryEvent.instance().incrementRouteToDestinationCount();
								PartnerUtils.routeTo( getContext(), _place.getLatitude(), _place.getLongitude() );
							}
						}
					} );
				}
			}

			// Stop watching is offered only for other users, and only while the bound group is the
			// manager's null group.
			if( G.get().getGroupsManager().isNullGroup( group ) ) {
				if( ( _user != null ) && ! _user.isSelf() ) {
					H.setText( stopWatchingButton, R.string.user_details_stop_watching );
					H.setVisibility( _dividerStopWatching, View.VISIBLE );
					H.setVisibility( stopWatchingButton, View.VISIBLE );
					setButtonTouchListener( stopWatchingButton, new UserButtonClickListener() {
						@Override
						public void onClick() {
							if( _user != null ) {
								BottomSheetSummaryEvent.instance().incrementRemoveUserCount();
								_user.stopWatching();
							}
						}
					} );
				}
			}

			// Draws the page once immediately and schedules the repeating refresh.
			run();
		}

		private void destroy() {
			// Unbinding runs init, which calls run() and posts again. Cancelling afterwards
			// removes that last post, so no refresh outlives the page.
			setMember( null, null );
			G.get().cancelPost( this );
		}

		public View getRootView() { return _rootView; }

		@Override
		public void run() {
			// Cancelling first keeps at most one pending post, even when run is called from init
			// while a post is still queued.
			G.get().cancelPost( this );
			if( ! isDetached() ) {
				refresh();
				// Repeats about once per second for as long as the fragment is not detached.
				G.get().postToMainThread( this, 1000L );
			}
		}

		/**
		 * Recomputes everything on the page from the current ticket, location and API clock, then
		 * shows or hides rows and buttons to match.
		 */
		private void refresh() {
			// Nothing is shown until the Briroto API has started.
			if( ! G.get().getBriroto().isStarted() ) {
				return;
			}
			Resources resources = getContext().getResources();

			// We may not actually have a user.
			boolean isSelf = false;
			float altitude = -Float.MAX_VALUE;
			String message = null, nickname = null, destName = null;
			long defTime = 0;

			long timeRemaining = 0;
			long eta = 0;
			long now = G.get().getBriroto().getTime();

			// The ticket is resolved again on each pass. It is the member's ticket or, for the own
			// user with no member, the first history ticket not managed by a card.
			GTicket oldTicket = _ticket;
			if ( _member != null ) {
				_ticket = _member.getTicket();
			}
			else if ( ( _user != null ) && _user.isSelf() ) {
				GHistoryManager h = G.get().getBriroto().getHistoryManager();

				for( GTicket ticket : Helpers.emptyIfNull( h.getTickets() ) ) {
					com.briroto.android.core.GPrimitive cardId = HelperCards.getCardIdForTicket( ticket );
					if( cardId != null ) {
						// Card managed ticket, do not display.
						continue;
					}
					_ticket = ticket;
					break;
				}
			}
			// Moving the listener keeps this page registered on the ticket it now shows and off
			// the one that ticket replaced.
			if ( oldTicket != _ticket ) {
				if ( oldTicket != null ) {
					oldTicket.removeListener( this );
				}
				if ( _ticket != null ) {
					_ticket.addListener( this );
				}
			}
			if ( _user != null ) {
				nickname = H.clean( _user.getNickname() );
			}
			if ( _ticket != null ) {
				message = H.clean( _ticket.getMessage() );
			}
			_place = ( _ticket != null ) ? _ticket.getDestination() : null;
			if ( ( _place != null ) && _place.hasLocation() ) {
				destName = H.clean( _place.getName() );
			}

			// Example: start 1,000, expiry 5,000 and now 2,000 give timeRemaining 3,000 and
			// defTime 4,000. An expired ticket gives timeRemaining 0.
			if ( _ticket != null ) {
				long start = _ticket.getStartTime();
				long end = _ticket.getExpireTime();
				timeRemaining = 0;
				if ( end > now ) {
					timeRemaining = end - now;
				}
				if ( start > 0 ) {
					if ( end < start ) {
						defTime = timeRemaining;
					} else if ( end == start ) {
						defTime = 0;
					} else {
						defTime = end - start;
					}
				}
			}

			// The ETA is only read while the ticket still has time left.
			if ( ( timeRemaining > 0 ) && ( _ticket != null ) ) {
				eta = _ticket.getEta();
			}

			GLocation location;
			if( _user != null ) {
				// Other users also count as self here while their ticket still has time left,
				// which decides the altitude text colour below.
				isSelf = _user.isSelf() || ( timeRemaining > 0 );
				location = H.getLocation( _member );
				if( ( location != null ) && location.hasAltitude() ) {
					altitude = location.getAltitude();
				}
			}

			if( ! Helpers.isEmpty( message ) ) {
				String msg = Helpers.isEmpty( message ) ? G.getStr( R.string.user_details_no_message ) : message;
				message = G.getStr( R.string.common_quoted_1s, msg );
			}
			H.setText( _textMessage, Helpers.safeStr( message ) );
			H.setVisibility( _textMessage, Helpers.isEmpty( message ) ? View.GONE : View.VISIBLE );

			H.setText( _textDestName, Helpers.safeStr( destName ) );
			H.setVisibility( _textDestName, Helpers.isEmpty( destName ) ? View.GONE : View.VISIBLE );

			// The ETA row and travel-mode icon are hidden when there is no destination name or no
			// time left.
			boolean noEta = Helpers.isEmpty( destName ) || ( timeRemaining <= 0 );
			H.setText( _textEta, H.getFormattedTimeText( eta, resources.getColor( R.color.grey_3 ) ) );
			H.setVisibility( _layoutEta, noEta ? View.GONE : View.VISIBLE );

			final GTravelMode mot = ( _ticket != null ) ? _ticket.getTravelMode() : null;
			_motImage.setImageResource( getModeOfTransportImageRes( mot ) );
			H.setVisibility( _motImage, noEta ? View.GONE : View.VISIBLE );

			final String altitudeLabel = G.getStr( G.get().isMetric() ? R.string.user_details_altitude_meters : R.string.user_details_altitude_feet );
			H.setText( _textAltitudeLabel, altitudeLabel );

			_textAltitude.setTextColor( resources.getColor( isSelf ? R.color.briroto_grey_51 : R.color.map_user_leading_zeros ) );
			// The -Float.MAX_VALUE default, kept when the location has no altitude, falls below
			// this bound and shows the placeholder string. Example: 100 m shown in feet is 328.08,
			// cast to 328.
			if( altitude < -6.37805E07F ) {
				H.setText( _textAltitude, R.string.common_no_speed );
			} else {
				// 3.2808399 feet per meter
				H.setText( _textAltitude, String.format( "%,d", (int)( G.get().isMetric() ? altitude : altitude * 3.2808399 ) ) );
			}

			// Repeats init's choice each second, so the own user's buttons follow card changes
			// while the page stays open.
			if( ( _user != null ) && _user.isSelf() ) {
				if( HelperCards.anyActiveNonPrivate() ) {
					H.setVisibility( _buttonStart, View.GONE );
					H.setVisibility( _dividerStart, View.GONE );
					H.setVisibility( _buttonStopSharing, View.VISIBLE );
					H.setVisibility( _dividerStopSharing, View.VISIBLE );
					H.setVisibility( _buttonPlus15, View.VISIBLE );
					H.setVisibility( _dividerPlus15, View.VISIBLE );
					H.setVisibility( _buttonModify, View.VISIBLE );
					H.setVisibility( _dividerModify, View.VISIBLE );
				} else {
					H.setVisibility( _buttonStopSharing, View.GONE );
					H.setVisibility( _dividerStopSharing, View.GONE );
					H.setVisibility( _buttonPlus15, View.GONE );
					H.setVisibility( _dividerPlus15, View.GONE );
					H.setVisibility( _buttonModify, View.GONE );
					H.setVisibility( _dividerModify, View.GONE );
					H.setVisibility( _buttonStart, View.VISIBLE );
					H.setVisibility( _dividerStart, View.VISIBLE );
				}
			}

			// Same conditions as in init, checked again so the route button appears or disappears
			// as the destination changes.
			if( ! AutoState.getInstance().isLink() && ( _place != null ) && ( _place.hasLocation() ) && ! Navigation.instance().getSelectedApp().isNone() ) {
				String name = _place.getName();
				H.setText( _buttonRouteToDest, G.getStr( R.string.user_details_route_to_1s, Helpers.isEmpty( name ) ? G.getStr( R.string.user_details_this_place ) : name ) );
				H.setVisibility( _dividerRouteToDest, View.VISIBLE );
				H.setVisibility( _buttonRouteToDest, View.VISIBLE );
			} else {
				H.setVisibility( _dividerRouteToDest, View.GONE );
				H.setVisibility( _buttonRouteToDest, View.GONE );
			}

			setNickname();
			setSpeedAndLastUpdate();
			setTime();
		}

		/**
		 * A null travel mode also gives the car icon.
		 */
		private int getModeOfTransportImageRes( GTravelMode mot ) {
			int res = R.drawable.ic_car_black_18dp;
			if( mot == null ) {
				return res;
			}
			// 2 = bike, 3 = walk, 4 = plane, anything else is shown as a car
			switch( mot.getMode() ) {
				default:
					res = R.drawable.ic_car_black_18dp;
					break;
				case 2:
					res = R.drawable.ic_bike_black_18dp;
					break;
				case 3:
					res = R.drawable.ic_walk_black_18dp;
					break;
				case 4:
					res = R.drawable.ic_airplanemode_active_black_18dp;
					break;
			}
			return res;
		}

		/**
		 * Events arrive from the user, the ticket and, for the own user, the Briroto instance,
		 * since UserPage registers on each. They update single fields between the once-per-second
		 * refreshes.
		 */
		@Override
		public void eventsOccurred( GBriroto briroto, int type, int detail, Object extra ) {
			// Each event type reacts only to certain detail bits. setTime and setETA run only when
			// one of their mask bits is set.
			if( 1 == type ) {
				if( ( detail & 0x100 ) != 0 ) {
					setSpeedAndLastUpdate();
				}
			} else if( 3 == type ) {
				if( ( detail & 1 ) != 0 ) {
					setNickname();
				}
			} else if( 4 == type ) {
				if( ( detail & 0x80 ) != 0 ) {
					setSpeedAndLastUpdate();
				}
				if( ( detail & 0x531f7fa ) != 0 ) {
					setTime();
				}
				if( ( detail & 0x142 ) != 0 ) {
					setETA();
				}
			}
		}

		/**
		 * The own user gets the "me" string alone, or combined with the nickname. Other users with
		 * no nickname get an empty name when a ticket exists, and null otherwise.
		 */
		protected void setNickname() {
			String nickname = null;
			if( _user != null ) {
				nickname = _user.getNickname();
				if( _user.isSelf() ) {
					// If the user is self, prefix the nickname with 'Me' to make it more personal.
					nickname = Helpers.isEmpty( nickname ) ? G.getStr( R.string.me ) : G.getStr( R.string.me_1s, nickname );
				} else if( Helpers.isEmpty( nickname ) ) {
					// Just so it doesn't look really ugly.
					nickname = ( _ticket != null ) ? "" : null;
				}
			}
			H.setText( _textViewName, Helpers.safeStr( nickname ) );
		}

		/**
		 * Builds text made of the speed plus how long ago the location was updated, or the live
		 * string for the own user.
		 */
		protected void setSpeedAndLastUpdate() {
			float speed = -Float.MAX_VALUE;
			GLocation userLocation = H.getLocation( _member );
			if( ( userLocation != null ) && userLocation.hasSpeed() ) {
				speed = userLocation.getSpeed();
			}

			String speedInfo;
			// Negative means unknown. The -Float.MAX_VALUE default stays when the location has no
			// speed.
			if( speed < 0 ) {
				speedInfo = G.getStr( R.string.common_no_speed );
			} else {
				speedInfo = H.speedToStr( speed, true );
			}

			// get last location update time
			long firstTime = 0;
			if( ( userLocation != null ) && userLocation.hasTime() ) {
				firstTime = userLocation.getTime();
			}
			// Without a location time, the ticket's expiry time is used as the reference.
			if( ( _ticket != null ) && ( firstTime <= 0 ) ) {
				firstTime = _ticket.getExpireTime();
			}

			String lastUpdateStr = null;

			// get last location update info
			if( firstTime > 0 ) {
				long now = G.get().getBriroto().getTime();
				// A reference time in the future counts as 0 elapsed.
				long elapsed = ( now > firstTime ) ? ( now - firstTime ) : 0;
				// Within 10,000 ms, the own user sees the live string while the ticket is
				// unexpired, or an empty string so only the speed shows. Everyone else, and any
				// older update, gets the ago text, for example for 60,000 ms elapsed.
				if( elapsed < 10000 ) {
					GUser user = ( _member != null ) ? _member.getUser() : null;
					if( ( user != null ) && user.isSelf() ) {
						lastUpdateStr = ( ( _ticket != null ) && ( _ticket.getExpireTime() > now ) ) ? G.getStr( R.string.map_user_live ) : "";
					}
				}
				if( lastUpdateStr == null ) {
					lastUpdateStr = G.getStr( R.string.common_ago_1s, H.ElapsedToStr( elapsed ) );
				}
			}

			// set output into TextViews
			String speedAndLastUpdate = Helpers.isEmpty( lastUpdateStr ) ? speedInfo : speedInfo + ", " + lastUpdateStr;
			H.setText( _textSpeedAndLastUpdate, speedAndLastUpdate );
		}

		/**
		 * Reads the ETA only while the ticket has not expired by the API clock.
		 */
		protected void setETA() {
			long eta = 0;
			if( ( _ticket != null ) && ( _ticket.getExpireTime() > G.get().getBriroto().getTime() ) ) {
				eta = _ticket.getEta();
			}
		}

		/**
		 * Shows the remaining share time. The text is blank when the ticket owner's id equals the
		 * fixed literal, and shows the not-sharing string when no time is left.
		 */
		protected void setTime() {
			long timeRemaining = H.getTimeRemaining( _ticket, 0 );
			if( timeRemaining > 0 ) {
				boolean isFollow = false;
				GAppProfile owner = _ticket.getOwner();
				if( owner != null ) {
					String ownerId = owner.getId();
					isFollow = "gogo".equals( ownerId );
				}
				if( isFollow ) {
					H.setText( _textTimeRemaing, "" );
				} else {
					H.setText( _textTimeRemaing, G.getStr( R.string.auto_time_remaining_1s, Helpers.formatDuration( null, timeRemaining, true ) ) );
				}
			} else {
				H.setText( _textTimeRemaing, G.getStr( R.string.not_sharing ) );
			}
		}

		/**
		 * Listeners for the old user and ticket are removed before the fields are cleared. The
		 * Briroto listener is only ever added for the own user, so it is only removed for them.
		 */
		private void setMember( GGroup group, GGroupMember member ) {
			if( _user != null ) {
				_user.removeListener( this );
				if( _user.isSelf() ) {
					G.get().getBriroto().removeListener( this );
				}
			}
			_user = null;
			if( _ticket != null ) {
				_ticket.removeListener( this );
			}

			_ticket = null;

			if( _photo != null ) {
				_photo.attachUser( null );
			}

			_member = member;

			if( _member != null ) {
				_user = member.getUser();
				// For the own user with no member ticket, the first history ticket with no card id
				// is bound. refresh makes the same choice.
				if (_member.getUser().isSelf()) {
					if (_member.getTicket() == null) {
						GHistoryManager h = G.get().getBriroto().getHistoryManager();

						for( GTicket ticket : Helpers.emptyIfNull( h.getTickets() ) ) {

							com.briroto.android.core.GPrimitive cardId = HelperCards.getCardIdForTicket( ticket );
							if (cardId != null) {
								continue;
							} else {
								_ticket = ticket;
								break;
							}
						}
					} else {
						_ticket = _member.getTicket();
					}
				} else {
					_ticket = _member.getTicket();
				}
				// Fills the fields right away from the new binding, before listeners are
				// registered and init rebuilds the buttons.
				setNickname();
				setSpeedAndLastUpdate();
				setTime();
				setETA();

				if( _user != null ) {
					_user.addListener( this );
					_photo.attachUser( _user );
					if ( _user.isSelf() ) {
						G.get().getBriroto().addListener( this );
					}
				}

				if( _ticket != null ) {
					_ticket.addListener( this );
				}
			}
			
			// Runs even for a null member, so unbinding also resets the buttons and restarts the
			// refresh loop that destroy then cancels.
			init( group );
		}
	}

	/**
	 * Starts street view from the window manager's current activity rather than from this
	 * fragment.
	 */
	private void streetView( GLocation location ) {
		G.get().getWindowManager().getCurrentActivity().startActivity( getStreetViewIntent( location ) );
	}


	/**
	 * Builds a street view URI with 7-decimal coordinates in the US locale, so the decimal
	 * separator is a dot. Example: 10.5, 20.25 gives cbll=10.5000000,20.2500000. The bearing slot
	 * in cbp is left empty when the location has no bearing.
	 */
	private Intent getStreetViewIntent( GLocation location ) {
		return new Intent( Intent.ACTION_VIEW,
                Uri.parse( "google.streetview:cbll=" +
                        String.format( Locale.US, "%.7f,%.7f", location.getLatitude(), location.getLongitude() ) +
                        "&cbp=1," + ( location.hasBearing() ? location.getBearing() : "" ) + ",,,"
                ) );
	}

	/**
	 * Notified on a single tap up on the user bar of any page.
	 */
	public interface UserPanelTapListener {
		void onUserPanelTap();
	}
}
