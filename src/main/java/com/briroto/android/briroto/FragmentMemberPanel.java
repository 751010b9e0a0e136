/*
 * Shows a swipeable panel with one page per member of a card, puts the card's own member first,
 * and keeps the panel in step with the card. setCard registers this fragment as a card listener
 * and builds the member list. The card's add and remove events change that list and call
 * notifyDataSetChanged, which rebuilds every page because the adapter reports each item as
 * changed. Each MemberPage binds one member, listens to it for ticket changes, and redraws its
 * texts, icons and action buttons once a second until the adapter destroys it. Button taps go to
 * the action listener; page selection and member-bar taps report focus, and a press on the bar
 * grows the panel.
 */
package com.briroto.android.briroto;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.controls.AvatarWithStateView;
import com.briroto.android.briroto.controls.BottomSheetScrollView;
import com.briroto.android.briroto.firebase.analytics.BottomSheetSummaryEvent;
import com.briroto.android.briroto.navigation.Navigation;
import com.briroto.android.hal.Helpers;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.LinkedList;
import java.util.List;

/**
 * Display a panel with menu items for the member that was selected.
 *
 */
public class FragmentMemberPanel extends BackHandledFragment implements GEventListener
{
    /**
     * Callbacks to the host, used both for page focus and for leaving the single-member view
     * through back presses, the group view and the removal of the shown member.
     */
    public interface MemberPanelListener
    {
        /**
         * Called when a member gets focus in the member panel.
         */
        void onMemberFocused(GCardMember member);

        /**
         * Called when the whole group should be shown.
         */
        void onViewGroup();
    }

    /**
     * Carries the starting card and both listeners through the fragment arguments: newInstance
     * attaches it and onViewCreated reads it back.
     */
    protected static class Data
    {
        public Data(GCard card, MemberPanelListener listener, FragmentMemberAvatarList.MemberActionListener actionListener)
        {
            _initialCard = card;
            _panelListener = listener;
            _actionListener = actionListener;
        }

        private GCard _initialCard;

        private MemberPanelListener _panelListener;

        private FragmentMemberAvatarList.MemberActionListener _actionListener;
    }

    private ViewPager _viewPager;
    private PagesAdapter _pagesAdapter;

    private MemberPanelListener _memberPanelListener;
    private FragmentMemberAvatarList.MemberActionListener _actionListener;

    private GCard _card;
    /**
     * Member list in page order, built by sortMembers with the self member first; page position n
     * always shows element n, so every change to it must be followed by notifyDataSetChanged.
     */
    private List<GCardMember> _members;
    /**
     * Member asked for by setVisibleCardMember, kept so onResumeEx can select its page again.
     */
    private GCardMember _visibleCardMember;
    /**
     * Starts false, so the panel is taken to be at its collapsed height; expandDetails and
     * collapseDetails flip it and return early when it already has the wanted value.
     */
    private boolean _expanded;

    /**
     * Reads the member from the pager's current position instead of from _visibleCardMember, so it
     * follows swipes; gives null before the view exists or before any card was set.
     */
    public GCardMember getVisibleCardMember()
    {
        if (_viewPager == null || _members == null)
        {
            return null;
        }

        return _members.get(_viewPager.getCurrentItem());
    }

    @Override
    public boolean onBackPressed()
    {
        // Back always switches to the group view and reports the press as handled by returning
        // true.
        _memberPanelListener.onViewGroup();
        return true;
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();

        // Selects the requested member's page again on resume; nothing happens if no member was
        // ever requested.
        if (_visibleCardMember != null)
        {
            _viewPager.setCurrentItem(_members.indexOf(_visibleCardMember));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_user_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The argument object set up by newInstance supplies the initial card and both listeners.
        final Data data = getFragmentObject(Data.class);
        // A card passed to setCard before the view existed is kept instead of being replaced by
        // the initial one.
        if (_card == null)
        {
            setCard(data._initialCard);
        }

        _memberPanelListener = data._panelListener;
        _actionListener = data._actionListener;

        _viewPager = (ViewPager) view.findViewById(R.id.pager);
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) view.findViewById(R.id.page_indicator);
        // The PagesAdapter constructor attaches itself to the pager, so the adapter is in place
        // before the indicator binds to the pager on the next line.
        _pagesAdapter = new PagesAdapter(_viewPager, indicator);
        indicator.setViewPager(_viewPager);
        // Page changes reach the adapter through the indicator, which registers on the pager and
        // forwards its events.
        indicator.setOnPageChangeListener(_pagesAdapter);

        // On a first view _expanded is false and this returns at once; it only resets the height
        // when _expanded stayed true from an earlier view.
        collapseDetails();
    }

    @Override
    public void onDestroyView()
    {
        // Detaching the adapter destroys every page, so no page keeps refreshing a dead view.
        _viewPager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Stops card events, which would otherwise keep calling addMember and removeMember on this
        // fragment.
        if (_card != null)
        {
            _card.removeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Does nothing when the same card is passed again; otherwise it moves the listener from the
     * old card to the new one, rebuilds the member list and refreshes the pages if the adapter
     * already exists.
     */
    public void setCard(GCard card)
    {
        if (_card != card)
        {
            if (_card != null)
            {
                _card.removeListener(this);
            }
            _card = card;

            if (_card != null)
            {
                _card.addListener(this);
                _members = sortMembers(_card.getMembers());

                if (_pagesAdapter != null)
                {
                    _pagesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stores the member even before a card is set, so onResumeEx can apply it later; a pager page
     * is only selected when both the list and the pager exist.
     */
    public void setVisibleCardMember(GCardMember cardMember)
    {
        _visibleCardMember = cardMember;

        if (_members == null)
        {
            return;
        }

        if (_viewPager != null)
        {
            _viewPager.setCurrentItem(_members.indexOf(_visibleCardMember));
        }
    }

    /**
     * Puts each self member at the head and appends the others in their card order, e.g. [A, Self,
     * B] becomes [Self, A, B]; a LinkedList makes the inserts at index 0 cheap.
     */
    private List<GCardMember> sortMembers(GArray<GCardMember> members)
    {
        List<GCardMember> result = new LinkedList<>();
        for (GCardMember member : members)
        {
            if (member.isSelf())
            {
                result.add(0, member);
            }
            else
            {
                result.add(member);
            }
        }

        return result;
    }

    /**
     * Card events of type 22 are read as bit flags: bit 0x20 adds the member in object and bit
     * 0x40 removes it, checked in that order; any object that is not a GCardMember is ignored.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int event, Object object)
    {
        if (22 == type)
        {
            if ((event & 0x20) != 0)
            {
                GCardMember member = Helpers.tryCast(object, GCardMember.class);
                if (member != null)
                {
                    addMember(member);
                }
            }
            else if ((event & 0x40) != 0)
            {
                GCardMember member = Helpers.tryCast(object, GCardMember.class);
                if (member != null)
                {
                    removeMember(member);
                }
            }
        }
    }

    /**
     * New members are appended after the existing ones, so the self-first order made by
     * sortMembers is not applied to them.
     */
    private void addMember(GCardMember member)
    {
        _members.add(member);
        _pagesAdapter.notifyDataSetChanged();
    }

    /**
     * If the removed member is on the page being shown, the host is first told to show the group;
     * the member is then dropped and all pages are rebuilt.
     */
    private void removeMember(GCardMember member)
    {
        int index = _members.indexOf(member);

        if (_viewPager.getCurrentItem() == index)
        {
            if (_memberPanelListener != null)
            {
                _memberPanelListener.onViewGroup();
            }
        }

        _members.remove(index);
        _pagesAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the panel height to the window's decor height divided by 2.6, cut to an int; a
     * 1920-pixel-high window gives 1920 / 2.6 = 738.46, so 738 pixels.
     */
    private void expandDetails()
    {
        if (_expanded)
        {
            return;
        }

        _expanded = true;
        View layoutUserPanel = getView().findViewById(R.id.layout_user_panel);
        ViewGroup.LayoutParams params = layoutUserPanel.getLayoutParams();
        int screenHeight = getActivity().getWindow().getDecorView().getHeight();
        params.height = (int) (screenHeight / 2.6);
        layoutUserPanel.setLayoutParams(params);
    }

    /**
     * Restores the fixed member-bar height from resources, undoing the height set by
     * expandDetails.
     */
    private void collapseDetails()
    {
        if (!_expanded)
        {
            return;
        }

        _expanded = false;
        View layoutUserPanel = getView().findViewById(R.id.layout_user_panel);
        ViewGroup.LayoutParams params = layoutUserPanel.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.member_bar_height);
        layoutUserPanel.setLayoutParams(params);
    }

    /**
     * Creates the fragment with its card and listeners packed into the arguments for onViewCreated
     * to read.
     */
    public static FragmentMemberPanel newInstance(GCard initialCard, MemberPanelListener panelListener, FragmentMemberAvatarList.MemberActionListener actionListener)
    {
        FragmentMemberPanel fragment = new FragmentMemberPanel();
        Bundle args = new Bundle();
        FragmentBase.attachFragmentObject(args, new Data(initialCard, panelListener, actionListener));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Single callback shared by all action buttons of a page, which picks the action from the view
     * id.
     */
    public interface MemberButtonClickListener
    {
        void onClick(View button);
    }

    /**
     * Tracks whether the current touch became a long press; the flag is cleared by onDown at the
     * start of each gesture and read by the button touch listener.
     */
    public class TapDetector extends GestureDetector.SimpleOnGestureListener
    {
        public boolean _longPressed = false;

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Returning true makes GestureDetector.onTouchEvent report a single tap, which the
            // button touch listener treats as a click.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            _longPressed = false;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            _longPressed = true;
        }
    }

    /**
     * One pager page for one member; it listens to that member for ticket changes and, as a
     * Runnable, reposts itself each second to redraw its views.
     */
    private class MemberPage implements GEventListener, Runnable
    {
        private final AvatarWithStateView _avatarWithState;
        private final TextView _name;
        private final TextView _timeRemaining;
        private final TextView _speedAndLastUpdate;
        private final TextView _textMessage;
        private final TextView _textDestName;
        private final TextView _textEta;
        private final ImageView _motImage;

        private final View _rootView;
        private final View _viewGroup;
        private final View _layoutEta;
        /**
         * Sharing ticket of the bound member, read again on setCardMember and on member ticket
         * events; many update methods accept it being null.
         */
        private GTicket _ticket;

        private final Button _buttonShare;
        private final View _dividerShare;
        private final Button _buttonSelfStop;
        private final View _dividerSelfStop;
        private final Button _buttonPlus15;
        private final View _dividerPlus15;
        private final Button _buttonSelfModify;
        private final View _dividerSelfModify;
        private final Button _buttonRequest;
        private final View _dividerRequest;

        private final Button _buttonRouteToUser;
        private final View _dividerRouteToUser;
        private final Button _buttonRouteToDest;
        private final View _dividerRouteToDest;
        private final Button _buttonStreetView;
        private final View _dividerStreetView;

        private BottomSheetScrollView _scrollView;

        private GCardMember _cardMember;
        private GUser _user;
        private GestureDetector _gestureDetector;

        private MemberPage(View view)
        {
            _rootView = view;

            View memberBar = view.findViewById(R.id.layout_member_bar);
            memberBar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //Consume clicks on the member bar.
                }
            });

            // Touches on the member bar go to MemberBarGestureDetector, which expands the panel on
            // press and reports focus on tap.
            _gestureDetector = new GestureDetector(getContext(), new MemberBarGestureDetector());
            memberBar.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    return _gestureDetector.onTouchEvent(event);
                }
            });

            _scrollView = (BottomSheetScrollView) view.findViewById(R.id.scroll_user_details);

            _avatarWithState = (AvatarWithStateView) view.findViewById(R.id.avatar);
            _name = (TextView) view.findViewById(R.id.text_name);
            _speedAndLastUpdate = (TextView) view.findViewById(R.id.text_speed_and_last_update);
            _timeRemaining = (TextView) view.findViewById(R.id.text_time_remaining);
            _viewGroup = view.findViewById(R.id.view_group);
            _textMessage = (TextView) view.findViewById(R.id.text_message);
            _textDestName = (TextView) view.findViewById(R.id.text_dest_name);
            _textEta = (TextView) view.findViewById(R.id.text_eta);
            _motImage = (ImageView) view.findViewById(R.id.mot_image);
            _layoutEta = view.findViewById(R.id.layout_eta);

            _buttonShare = (Button) view.findViewById(R.id.button_share);
            _buttonPlus15 = (Button) view.findViewById(R.id.button_self_plus_15);
            _buttonSelfModify = (Button) view.findViewById(R.id.button_self_modify);
            _buttonSelfStop = (Button) view.findViewById(R.id.button_self_stop);
            _buttonRequest = (Button) view.findViewById(R.id.button_request);

            _buttonRouteToUser = (Button) view.findViewById(R.id.button_route_to_user);
            _buttonRouteToDest = (Button) view.findViewById(R.id.button_route_to_dest);
            _buttonStreetView = (Button) view.findViewById(R.id.button_street_view);

            _dividerShare = view.findViewById(R.id.divider_share);
            _dividerPlus15 = view.findViewById(R.id.divider_self_plus_15);
            _dividerSelfModify = view.findViewById(R.id.divider_self_modify);
            _dividerSelfStop = view.findViewById(R.id.divider_self_stop);
            _dividerRequest = view.findViewById(R.id.divider_request);

            _dividerRouteToUser = view.findViewById(R.id.divider_route_to_user);
            _dividerRouteToDest = view.findViewById(R.id.divider_route_to_dest);
            _dividerStreetView = view.findViewById(R.id.divider_street_view);

            // Button texts are set here once; the route buttons get their texts later in
            // updateActionButtons because those depend on the member.
            H.setText(_buttonShare, G.getStr(R.string.nav_share));
            H.setText(_buttonRequest, G.getStr(R.string.nav_request));
            H.setText(_buttonSelfStop, G.getStr(R.string.dialog_viewers_expire));
            H.setText(_buttonPlus15, G.getStr(R.string.dialog_viewers_add15));
            H.setText(_buttonSelfModify, G.getStr(R.string.history_button_modify));
            H.setText(_buttonStreetView, G.getStr(R.string.user_details_street_view));

            _viewGroup.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != _memberPanelListener)
                    {
                        _memberPanelListener.onViewGroup();
                    }
                }
            });

            // Places the avatar's state image; updateViewingState later fills that image or clears
            // it.
            _avatarWithState.setStatePosition(1);

            MemberButtonClickListener clickListener = new MemberButtonClickListener()
            {
                @Override
                public void onClick(View button)
                {
                    // Without an action listener all button taps are ignored.
                    if (_actionListener == null)
                    {
                        return;
                    }

                    switch (button.getId())
                    {
                        case R.id.button_share:
                            _actionListener.startSharing();
                            break;
                        case R.id.button_request:
                            _actionListener.startRequesting(_visibleCardMember);
                            break;
                        case R.id.button_route_to_user:
                            _actionListener.routeToMember(_cardMember);
                            break;
                        case R.id.button_route_to_dest:
                            _actionListener.routeToDest(_cardMember);
                            break;
                        case R.id.button_street_view:
                            _actionListener.streetView(_cardMember);
                            break;
                        case R.id.button_self_stop:
                            _actionListener.stopSharing();
                            break;
                        case R.id.button_self_plus_15:
                            _actionListener.add15Minutes();
                            break;
                        case R.id.button_self_modify:
                            _actionListener.modifyBriroto();
                            break;
                    }
                }
            };

            // buttons react to taps and long presses without consuming the touch
            setButtonTouchListener(_buttonShare, clickListener);
            setButtonTouchListener(_buttonPlus15, clickListener);
            setButtonTouchListener(_buttonSelfModify, clickListener);
            setButtonTouchListener(_buttonSelfStop, clickListener);
            setButtonTouchListener(_buttonRequest, clickListener);
            setButtonTouchListener(_buttonRouteToUser, clickListener);
            setButtonTouchListener(_buttonRouteToDest, clickListener);
            setButtonTouchListener(_buttonStreetView, clickListener);
        }

        /**
         * Wraps each button in its own TapDetector and GestureDetector, so a long press on one
         * button leaves the flag of another untouched.
         */
        @SuppressLint("ClickableViewAccessibility")
        private void setButtonTouchListener(final Button button, final MemberButtonClickListener clickListener)
        {
            final TapDetector tapDetector = new TapDetector();
            final GestureDetector gestureDetector = new GestureDetector(getActivity(), tapDetector);

            button.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The release after a long press fires the click directly; this check comes
                    // before the detector, so that release is not fed to it.
                    if (event.getAction() == MotionEvent.ACTION_UP && tapDetector._longPressed)
                    {
                        clickListener.onClick(v);
                    }
                    else if (gestureDetector.onTouchEvent(event))
                    {
                        clickListener.onClick(v);
                    }
                    else if (_scrollView.getScrollY() != 0)
                    {
                        // keep the parent from intercepting while the details are scrolled
                        _scrollView.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // Returning false leaves the touch unconsumed, so the button and its parents
                    // still get every event.
                    return false;
                }
            });
        }

        /**
         * Picks the icon for the travel mode: codes 2, 3 and 4 each have their own icon, while a
         * null mode or any other code falls back to the car icon.
         */
        private int getModeOfTransportImageRes(GTravelMode mode)
        {
            if (mode == null)
            {
                return R.drawable.ic_car_black_18dp;
            }

            switch (mode.getMode())
            {
                case 2:
                    return R.drawable.ic_bike_black_18dp;
                case 4:
                    return R.drawable.ic_airplanemode_active_black_18dp;
                case 3:
                    return R.drawable.ic_walk_black_18dp;
                default:
                    return R.drawable.ic_car_black_18dp;
            }
        }

        /**
         * Decides which action buttons and dividers show, from the self member's sharing ticket,
         * the number of members in the card and the shown member; every button is paired with its
         * divider so both are shown or hidden together.
         */
        private void updateActionButtons()
        {
            GCardMember cardMember = _cardMember;
            final GTicket selfSharingTicket = HelperCards.getSharingTicketForMember(_card.getSelfMember());
            boolean isMe = !cardMember.isSelf();

            boolean isSharing = selfSharingTicket != null && selfSharingTicket.isActive();
            // The request button needs more than one member on the card, e.g. a card holding only
            // its self member hides it.
            boolean allowsMultipleMembers = _card.getMembers().length() > 1;

            // Share shows only when the self member has no active sharing ticket and the shown
            // member is the self member.
            H.setVisibility(_buttonShare, !isSharing && !isMe ? View.VISIBLE : View.GONE);
            H.setVisibility(_dividerShare, !isSharing && !isMe ? View.VISIBLE : View.GONE);

            H.setVisibility(_buttonRequest, allowsMultipleMembers ? View.VISIBLE : View.GONE);
            H.setVisibility(_dividerRequest, allowsMultipleMembers ? View.VISIBLE : View.GONE);

            // Stop, plus 15 and modify show only while the self member's ticket is active and the
            // shown member is the self member, the reverse of the share button's sharing
            // condition.
            H.setVisibility(_buttonSelfStop, isSharing && !isMe ? View.VISIBLE : View.GONE);
            H.setVisibility(_dividerSelfStop, isSharing && !isMe ? View.VISIBLE : View.GONE);
            H.setVisibility(_buttonPlus15, isSharing && !isMe ? View.VISIBLE : View.GONE);
            H.setVisibility(_dividerPlus15, isSharing && !isMe ? View.VISIBLE : View.GONE);
            H.setVisibility(_buttonSelfModify, isSharing && !isMe ? View.VISIBLE : View.GONE);
            H.setVisibility(_dividerSelfModify, isSharing && !isMe ? View.VISIBLE : View.GONE);

            // When the shown member is the self member, the route-to-member and street-view
            // buttons are hidden.
            if (!isMe)
            {
                H.setVisibility(_buttonRouteToUser, View.GONE);
                H.setVisibility(_dividerRouteToUser, View.GONE);
                H.setVisibility(_buttonStreetView, View.GONE);
                H.setVisibility(_dividerStreetView, View.GONE);
            }
            else
            {
                GTicket ticket = HelperCards.getSharingTicketForMember(cardMember);
                GLatLng location = H.getLocation(ticket);
                // Routing needs a known member location and a selected navigation app; street view
                // uses the same test.
                boolean canRoute = location != null && location.hasLocation() && !Navigation.instance().getSelectedApp().isNone();

                H.setVisibility(_buttonRouteToUser, canRoute ? View.VISIBLE : View.GONE);
                H.setVisibility(_dividerRouteToUser, canRoute ? View.VISIBLE : View.GONE);

                H.setVisibility(_buttonStreetView, canRoute ? View.VISIBLE : View.GONE);
                H.setVisibility(_dividerStreetView, canRoute ? View.VISIBLE : View.GONE);

                String name = HelperCards.getDisplayNameForMember(cardMember);
                // Falls back to a generic "this person" text when the member has no display name.
                String buttonText = G.getStr(R.string.user_details_route_to_1s, Helpers.isEmpty(name) ? G.get().getString(R.string.user_details_this_person) : name);
                H.setText(_buttonRouteToUser, buttonText);

                GPlace destination = ticket != null ? ticket.getDestination() : null;

                // The destination button has its own test on the ticket's destination, with no
                // link to the member location check above.
                canRoute = destination != null && destination.hasLocation() && !Navigation.instance().getSelectedApp().isNone();
                H.setVisibility(_buttonRouteToDest, canRoute ? View.VISIBLE : View.GONE);
                H.setVisibility(_dividerRouteToDest, canRoute ? View.VISIBLE : View.GONE);

                name = destination != null ? destination.getName() : null;
                // Falls back to a generic "this place" text when the destination has no name.
                buttonText = G.getStr(R.string.user_details_route_to_1s, Helpers.isEmpty(name) ? G.get().getString(R.string.user_details_this_place) : name);
                H.setText(_buttonRouteToDest, buttonText);
            }
        }

        private void updateAvatar()
        {
            // Clearing first drops any user the avatar showed before, since the page is rebound
            // when its member changes.
            _avatarWithState.getAvatar().clear();
            _avatarWithState.getAvatar().attachUser(_user);
        }

        private void updateName()
        {
            H.setText(_name, HelperCards.getDisplayNameForMember(_cardMember));
        }

        /**
         * Shows the destination name, and the ETA and travel-mode icon only while the ticket still
         * has time left and the destination has a name.
         */
        private void updateDestinationAndEta()
        {
            long lastInTransitUpdate = 0;
            long secondsLeft = 0;
            long currentTime = G.get().getBriroto().getTime();
            GPlace destination = _ticket != null ? _ticket.getDestination() : null;
            // A destination without a location counts as no destination, so its name and ETA stay
            // hidden.
            String destinationName = destination != null && destination.hasLocation() ? H.clean(destination.getName()) : null;

            H.setText(_textDestName, Helpers.safeStr(destinationName));
            H.setVisibility(_textDestName, Helpers.isEmpty(destinationName) ? View.GONE : View.VISIBLE);

            if (_ticket != null)
            {
                // Time left is the expire time minus the current Briroto time; with no ticket it
                // stays 0 and counts as expired.
                secondsLeft = _ticket.getExpireTime() - currentTime;
            }

            // E.g. expire time 1,060 and current time 1,000 leave 60, so the ETA shows; equal
            // times leave 0 and count as expired.
            boolean hasTimeRemaining = secondsLeft > 0 ? true : false;

            if (hasTimeRemaining && _ticket != null)
            {
                // The ETA stays 0 when the ticket has run out, so the ETA text is formatted from
                // 0.
                lastInTransitUpdate = _ticket.getEta();
            }

            // Hides the ETA row and the icon when either the name or the remaining time is
            // missing.
            boolean hideDestination = Helpers.isEmpty(destinationName) || !hasTimeRemaining;

            H.setText(_textEta, H.getFormattedTimeText(lastInTransitUpdate, G.get().getResources().getColor(R.color.grey_3)));
            H.setVisibility(_layoutEta, hideDestination ? View.GONE : View.VISIBLE);

            GTravelMode tm = _ticket != null ? _ticket.getTravelMode() : null;
            _motImage.setImageResource(getModeOfTransportImageRes(tm));
            H.setVisibility(_motImage, hideDestination ? View.GONE : View.VISIBLE);
        }

        /**
         * Shows the ticket message and hides the view when there is no ticket or the message is
         * empty.
         */
        private void updateMessage()
        {
            String message = _ticket != null ? _ticket.getMessage() : null;

            H.setText(_textMessage, Helpers.safeStr(message));
            H.setVisibility(_textMessage, Helpers.isEmpty(message) ? View.GONE : View.VISIBLE);
        }

        /**
         * Builds one line made of the speed text and then, when there is one, ", " and a
         * last-update text.
         */
        private void updateSpeedAndLastUpdate()
        {
            GLocation location = H.getLocation(_user,_ticket);
            // With no speed in the location, a negative value makes the check below show the
            // no-speed text.
            float fSpeed = location != null && location.hasSpeed() ? location.getSpeed() : -1.0f;
            String speedText = (fSpeed < 0.0f) ? G.getStr(R.string.common_no_speed) : H.speedToStr(fSpeed, true);
            long lastLocationTime = location != null && location.hasTime() ? location.getTime() : 0;

            // When the location has no time, the ticket expire time is used as the reference
            // instead.
            if (_ticket != null && lastLocationTime <= 0)
            {
                lastLocationTime = _ticket.getExpireTime();
            }

            String lastUpdateText = null;

            if (lastLocationTime > 0)
            {
                long currentTime = G.get().getBriroto().getTime();
                long elapsedTime;
                if (currentTime > lastLocationTime)
                {
                    elapsedTime = currentTime - lastLocationTime;
                }
                else
                {
                    // location time is not in the past, show zero time elapsed
                    elapsedTime = 0;
                }

                // A location less than 10 * 1000 time units old counts as fresh: e.g. current
                // 50,000 and location 45,000 give 5,000.
                if (elapsedTime < 10 * 1000)
                {
                    // For the self user a fresh location shows the live text while its ticket has
                    // not expired; otherwise it shows an empty string, which blocks the "ago" text
                    // below and is then skipped when joining.
                    if (_user != null && _user.isSelf())
                    {
                        if (_ticket != null && _ticket.getExpireTime() > currentTime)
                        {
                            lastUpdateText = G.getStr(R.string.map_user_live);
                        }
                        else
                        {
                            lastUpdateText = "";
                        }
                    }
                }

                // Other users, and self users whose location is not fresh, get the elapsed-time
                // text.
                if (lastUpdateText == null)
                {
                    lastUpdateText = G.getStr(R.string.common_ago_1s, H.ElapsedToStr(elapsedTime));
                }
            }

            if (!Helpers.isEmpty(lastUpdateText))
            {
                speedText = speedText + ", " + lastUpdateText;
            }

            H.setText(_speedAndLastUpdate, speedText);
        }

        /**
         * Shows the formatted remaining time when the ticket has some left, and the not-sharing
         * text otherwise.
         */
        private void updateTimeRemaining(GCardMember cardMember)
        {
            long timeRemaining = H.getTimeRemaining(_ticket, 0);
            if (timeRemaining > 0)
            {
                H.setText(_timeRemaining, G.getStr(R.string.auto_time_remaining_1s, Helpers.formatDuration(null, timeRemaining, true)));
            }
            else
            {
                H.setText(_timeRemaining, G.getStr(R.string.not_sharing));
            }
        }

        /**
         * Shows the watching icon only when the self member is sharing and this member is viewing
         * the self member; otherwise the state image is cleared.
         */
        private void updateViewingState()
        {
            boolean isViewingMe = HelperCards.isSharing(_card.getSelfMember()) && HelperCards.isMemberCurrentlyViewingMe(_cardMember);
            if (isViewingMe)
            {
                _avatarWithState.getStateImage().setImageResource(R.drawable.watching_icon);
            }
            else
            {
                _avatarWithState.getStateImage().setImageDrawable(null);
            }
        }

        /**
         * Redraws all changing views and then reposts itself one second later; cancelling first
         * keeps at most one pending post per page when run is also called from setCardMember.
         */
        @Override
        public void run()
        {
            G.get().cancelPost(this);

            // The loop stops once the fragment is detached, and destroy stops it when the page
            // goes away.
            if (!isDetached())
            {
                updateName();
                updateTimeRemaining(_cardMember);
                updateSpeedAndLastUpdate();
                updateViewingState();
                updateMessage();
                updateDestinationAndEta();
                updateActionButtons();

                G.get().postToMainThread(this, 1000);
            }
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int event, Object object)
        {
            // Events of type 24 with bit 4 set fetch this member's sharing ticket again; the next
            // run tick draws the new values.
            if (24 == type)
            {
                if ((event & 4) != 0)
                {
                    _ticket = HelperCards.getSharingTicketForMember(_cardMember);
                }
            }
        }

        /**
         * Does nothing for the same member; otherwise it moves the member listener, looks up the
         * user and ticket, and calls run to draw the page at once and start the refresh loop.
         */
        public void setCardMember(GCardMember cardMember)
        {
            if (_cardMember == cardMember)
            {
                return;
            }

            if (_cardMember != null)
            {
                _cardMember.removeListener(this);
            }

            _cardMember = cardMember;
            // A null member is not accepted here, since the member is dereferenced right away.
            _cardMember.addListener(this);
            _user = G.get().getBriroto().getUserManager().findUserByUserId(_cardMember.getUserId());
            _ticket = HelperCards.getSharingTicketForMember(_cardMember);

            updateAvatar();
            updateName();
            run();
        }

        public View getRootView()
        {
            return _rootView;
        }

        /**
         * Stops the one-second refresh and stops listening to the member; the adapter calls this
         * before removing the page's view.
         */
        public void destroy()
        {
            G.get().cancelPost(this);
            if (_cardMember != null)
            {
                _cardMember.removeListener(this);
            }
        }

        /**
         * Handles touches on the member bar routed in the MemberPage constructor.
         */
        protected class MemberBarGestureDetector extends GestureDetector.SimpleOnGestureListener
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Reports this page's member as focused; returning false leaves the tap
                // unconsumed.
                _memberPanelListener.onMemberFocused(_cardMember);
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                // Expands on every press on the bar; returning true from onDown is needed for
                // GestureDetector to go on and report the single tap.
                expandDetails();
                return true;
            }
        }
    }

    /**
     * Supplies one MemberPage per member and also receives page changes forwarded by the
     * indicator.
     */
    public class PagesAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {
        private PageIndicator _indicator;
        private ViewPager _viewPager;

        private PagesAdapter(ViewPager viewPager, PageIndicator indicator)
        {
            _viewPager = viewPager;
            _indicator = indicator;
            viewPager.setAdapter(this);
        }

        @Override
        public int getCount()
        {
            // No pages before a card has been set.
            return _members != null ? _members.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // A page object belongs to a view only when it is a MemberPage whose root view is that
            // view.
            MemberPage memberPage = Helpers.tryCast(object, MemberPage.class);
            return memberPage != null && memberPage.getRootView() == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Each page inflates its own layout, and setCardMember below binds the member and
            // starts that page's refresh loop.
            View rootView = inflater.inflate(R.layout.view_single_member, container, false);
            MemberPage memberPage = new MemberPage(rootView);
            GCardMember cardMember = _members.get(position);
            memberPage.setCardMember(cardMember);
            container.addView(memberPage.getRootView());
            return memberPage;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all
            // pages, so positions always match _members after adds and removes.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            MemberPage memberPage = Helpers.tryCast(object, MemberPage.class);
            if (memberPage != null)
            {
                // Stops the refresh loop and the member listener before the view is removed, so
                // nothing keeps updating a removed page.
                memberPage.destroy();
                container.removeView(memberPage.getRootView());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // The bounds check ignores positions that no longer exist in _members.
            if (position >= 0 && position < _members.size())
            {
                GCardMember member = _members.get(position);
                // Each valid selection reports focus to the host and counts one sideways swipe for
                // the bottom-sheet summary.
                _memberPanelListener.onMemberFocused(member);
                BottomSheetSummaryEvent.instance().incrementSidewaysSwipeCount();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }
}
