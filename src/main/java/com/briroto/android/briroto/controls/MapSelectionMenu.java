/*
 * Shows a floating button labelled with the chosen map and, when tapped, a list of every map the
 * user can switch to: own location, tracked users, groups, owned tags and cards. buildMapWrappers
 * gathers the entries, buildMapList inflates one row per entry, and updateFabLabel styles the
 * button from _activeMap. A row click goes through onClick to Briroto navigation and the optional
 * MapSelectionListener, while manager and event callbacks trigger rebuilds. onResumeEx registers
 * the listeners and onPauseEx removes them. The cancel view used by openMapMenu and closeMapMenu
 * is resolved only in onAttachedToWindow.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.ActiveCardManager;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.GroupsManager;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.ObservableList;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GEP;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GGroupPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.Enumeration;
import java.util.Vector;


/**
 * Implements four listener interfaces so one instance can be registered with the groups manager,
 * the active-card manager and the Briroto event sources in onResumeEx; the callbacks that have a
 * body either rebuild the entries or move the active entry.
 */
public class MapSelectionMenu extends FrameLayout
    implements View.OnClickListener,
    GroupsManager.GroupsManagerListener,
    GEventListener,
    ActiveCardManager.ActiveCardListener {

    /**
     * One selectable row. type chooses the icon and the navigate overload used in onClick,
     * navTarget is null for TYPE_SELF, and brandingColor is a string fed to Color.parseColor, or
     * null or empty to use theme colours.
     */
    public class MapWrapper {
        int type;
        String name;
        Object navTarget; // GGroup or GUser or GCard
        String brandingColor;

        public MapWrapper(int type, String name, Object obj, String color) {
            this.type = type;
            this.name = name;
            this.navTarget = obj;
            this.brandingColor = color;
        }

        /**
         * Used by rebuildMapList to find the fresh counterpart of the old active entry. Entries
         * match when type and name agree and navTarget is the same object. Premium tags skip the
         * identity check, so a TYPE_PREMIUM_TAG named "Alpha" matches any premium tag named
         * "Alpha" even when the rebuild produced a new group object.
         */
        public boolean isEqual(MapWrapper other) {
            return this.type == other.type && Helpers.safeEquals(this.name, other.name) && (this.navTarget == other.navTarget || this.type == TYPE_PREMIUM_TAG);
        }

        /**
         * TYPE_PRIVATE_GROUP is the type given to cards (GCard) in buildMapWrappers and handled as
         * a card in onClick.
         */
        static final int TYPE_SELF = 0;
        static final int TYPE_USER = 1;
        static final int TYPE_PRIVATE_GROUP = 2;
        static final int TYPE_TAG = 3;
        static final int TYPE_PREMIUM_TAG = 4;

    }

    private final ExtendedFloatingActionButton _mainFab;
    private final LinearLayout _mapList;
    private final AppCompatImageView _chevronDown;
    /**
     * Resource id from the cancelView XML attribute, 0 when absent; the view it names is looked up
     * in onAttachedToWindow.
     */
    private final int _cancelViewResId;
    private View _cancelView;
    /**
     * Entries in display order, replaced on each rebuildMapList; buildMapList compares rows to
     * _activeMap by identity, so only an _activeMap that is one of these objects gets the check
     * mark.
     */
    private Vector<MapWrapper> _mapWrappers;
    private MapWrapper _activeMap;
    /**
     * Toggled by the button and cleared by row clicks and the cancel view; updateFabLabel hides
     * the button while it is true.
     */
    private boolean _isOpen;
    private MapSelectionListener _listener;

    public interface MapSelectionListener {
        void onUserSelection(GUser selectedUser);
    }

    public MapSelectionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the cancelView attribute and recycles the TypedArray right after, as TypedArray
        // requires.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MapSelectionMenu);
        _cancelViewResId = styledAttributes.getResourceId(R.styleable.MapSelectionMenu_cancelView, 0);
        styledAttributes.recycle();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added inside this FrameLayout and the returned root
        // is this view.
        View root = inflater.inflate(R.layout.view_map_selector, this, true);

        _mainFab = root.findViewById(R.id.map_fab);
        _chevronDown = root.findViewById(R.id.chevron_down);
        _mapList = root.findViewById(R.id.map_list);

        _isOpen = false;

        _mainFab.setBackgroundTintList(ColorStateList.valueOf(H.getColorForCurrentTheme(getContext(), R.attr.floatingButtonBackgroundColor)));
        _mainFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the active group is a preview group the button is locked: it neither opens
                // nor closes the list.
                if(G.get().getGroupsManager().isPreviewGroup(G.get().getGroupsManager().getActiveGroup())) {
                    return;
                }
                if (_isOpen) {
                    closeMapMenu(true);
                } else {
                    openMapMenu();
                }

                // The flag flips after opening or closing so updateFabLabel sees the new state:
                // open hides the button, closed shows the active entry's label.
                _isOpen = !_isOpen;
                updateFabLabel();
            }
        });

        // Initial build so the button has a label before onResumeEx runs; since _activeMap is
        // still null, the last entry becomes active.
        rebuildMapList();
    }

    /**
     * Unknown types fall back to the map icon, the same one used for self and users.
     */
    private int getIconResForType(int type) {
        switch (type) {
            case MapWrapper.TYPE_TAG:
                return R.drawable.ic_tag_white_24dp;
            case MapWrapper.TYPE_PRIVATE_GROUP:
                return R.drawable.ic_group_black;
            case MapWrapper.TYPE_USER:
            case MapWrapper.TYPE_SELF:
                return R.drawable.ic_map_black_24dp;
            case MapWrapper.TYPE_PREMIUM_TAG:
                return R.drawable.ic_diamond;
            default:
                return R.drawable.ic_map_black_24dp;
        }
    }

    /**
     * Requires _mapWrappers to be non-null. Each row stores its MapWrapper as the view tag so
     * onClick can recover it, and only the row whose wrapper is the same object as _activeMap
     * shows the check.
     */
    private void buildMapList() {
        _mapList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for(MapWrapper map : _mapWrappers) {
            View item = inflater.inflate(R.layout.item_map_selection, null);
            TextView nameTextView = item.findViewById(R.id.name);
            ShapeableImageView iconView = item.findViewById(R.id.icon);
            AppCompatImageView activeCheck = item.findViewById(R.id.active_check);

            H.setText(nameTextView, map.name);
            iconView.setImageResource(getIconResForType(map.type));
            item.setTag(map);
            activeCheck.setVisibility(_activeMap == map ? View.VISIBLE : View.INVISIBLE);

            // Branded rows tint the icon background with the brand colour and pick a white or
            // black icon for contrast; unbranded rows keep the layout's defaults.
            if(!Helpers.isEmpty(map.brandingColor)) {
                int color = Color.parseColor(map.brandingColor);
                boolean isDarkColor = H.isDarkColor(color);
                iconView.setImageTintList(ColorStateList.valueOf(getContext().getColor(isDarkColor ? com.briroto.android.coreui.R.color.briroto_white_text : R.color.black)));
                iconView.setBackgroundTintList(ColorStateList.valueOf(color));
            }

            item.setOnClickListener(this);
            _mapList.addView(item);

        }

    }

    /**
     * Adds entries in a fixed order: self when a self user exists, each tracked user, each
     * non-null group, each owned tag, then each card. The order matters because rebuildMapList
     * falls back to the last element, so with no earlier choice the last card, or failing that the
     * last tag or group, becomes active.
     */
    private Vector<MapWrapper> buildMapWrappers() {
        Vector<MapWrapper> mapWrappers = new Vector<>();
        GUser selfUser = G.get().getBriroto().getUserManager().getSelf();
        if(selfUser != null) {
            mapWrappers.add(new MapWrapper(MapWrapper.TYPE_SELF, G.getStr(R.string.my_location), null, selfUser.getPrimaryColor()));

        }
        Enumeration<GUser> trackingMembers = G.get().getBriroto().getUserManager().getTracking();
        while(trackingMembers.hasMoreElements()) {
            GUser user = trackingMembers.nextElement();
            GGroupBranding brandingInfo = H.brandingForUser(user);
            // Branded users are named by tag nickname, then user nickname, then the unknown-user
            // string; an empty brand colour is stored as null.
            if(brandingInfo != null) {
                String name;
                if(!Helpers.isEmpty(brandingInfo.getTagNickname())) {
                    name = brandingInfo.getTagNickname();
                } else if(user.getNickname() != null) {
                    name = user.getNickname();
                } else {
                    name = getContext().getString(R.string.invite_builder_unknown_user);
                }
                mapWrappers.add(new MapWrapper(MapWrapper.TYPE_USER, name, user, !Helpers.isEmpty(brandingInfo.getPrimaryColor()) ? brandingInfo.getPrimaryColor() : null));
            } else {
                String name;
                if(user.getNickname() != null) {
                    name = user.getNickname();
                } else {
                    name = G.getStr(R.string.invite_builder_unknown_user);
                }
                mapWrappers.add(new MapWrapper(MapWrapper.TYPE_USER, name, user, null));
            }
        }

        ObservableList<GGroup> groups = G.get().getGroupsManager().getGroups();
        for(int i = 0; i < groups.size(); i++) {
            GGroup group = groups.get(i);
            if(!G.get().getGroupsManager().isNullGroup(group)) {
                // Groups flagged premium get the diamond icon through TYPE_PREMIUM_TAG.
                int type = group.isPremium() ? MapWrapper.TYPE_PREMIUM_TAG : MapWrapper.TYPE_TAG;
                String color = group.getBranding().getPrimaryColor() != null ? group.getBranding().getPrimaryColor() : null;
                mapWrappers.add(new MapWrapper(type, group.getName(), group, color));
            }
        }

        // Owned tags are added as premium tags without checking their own premium flag.
        GGroupManagerPrivate groupableManager = (GGroupManagerPrivate)BrirotoUtils.getGroupManager();
        GArray<GGroup> privateTags = groupableManager.getOwnedTags();

        for(int i = 0; i < privateTags.length(); i++) {
            GGroupPrivate pGroup = (GGroupPrivate)privateTags.at(i);
            mapWrappers.add(new MapWrapper(MapWrapper.TYPE_PREMIUM_TAG, pGroup.getName(), pGroup, pGroup.getBranding().getPrimaryColor()));
        }

        GArray<GCard> cards = G.get().getBriroto().getCardManager().getCards();

        for(int i = 0; i < cards.length(); i++) {
            GCard card = cards.at(i);
            // Cards carry no branding colour, so their rows and the button use theme colours.
            mapWrappers.add(new MapWrapper(MapWrapper.TYPE_PRIVATE_GROUP, card.getName(), card, null));
        }
        return mapWrappers;
    }

    /**
     * Swaps the button and chevron for the list and shows the cancel view.
     */
    private void openMapMenu() {
        _mapList.setVisibility(VISIBLE);
        _mainFab.setVisibility(GONE);
        _chevronDown.setVisibility(GONE);
        _cancelView.setVisibility(VISIBLE);
    }

    /**
     * Marks the entry whose type matches and whose navTarget is the same object as target; when
     * none matches, _activeMap keeps its previous value. Entries are built only when none exist
     * yet, so an existing list is reused as is. For TYPE_SELF the target is null, which matches
     * the self entry because its navTarget is null.
     */
    private void rebuildListAndActivateNewMap(int type, Object target) {
        if(_mapWrappers == null) {
            _mapWrappers = buildMapWrappers();
        }

        for(MapWrapper wrapper : _mapWrappers) {
            if(wrapper.type == type && wrapper.navTarget == target) {
                _activeMap = wrapper;
                break;
            }
        }

        buildMapList();
        updateFabLabel();
    }

    /**
     * Full rebuild of entries, active pointer, rows and button. If the old active entry has no
     * counterpart, _activeMap keeps the old object, so no row shows the check but the button keeps
     * its label.
     */
    private void rebuildMapList() {
        _mapWrappers = buildMapWrappers();
        if(_activeMap != null) {
            //point the active map at its counterpart in the rebuilt list, if there is one
            for(MapWrapper wrapper : _mapWrappers) {
                if(wrapper.isEqual(_activeMap)) {
                    _activeMap = wrapper;
                    break;
                }
            }
        } else {
            // With an empty list there is nothing to pick, so _activeMap stays null.
            _activeMap = _mapWrappers.isEmpty() ? null : _mapWrappers.lastElement();
        }
        buildMapList();
        // Zero or one entry hides the button and chevron; updateFabLabel below sets the button
        // visible again whenever an active entry exists and no preview group is active.
        _mainFab.setVisibility(_mapWrappers.size() <= 1 ? GONE : VISIBLE);
        _chevronDown.setVisibility(_mapWrappers.size() <= 1 ? GONE : VISIBLE);
        updateFabLabel();
    }

    /**
     * Reverse of openMapMenu; it leaves _isOpen alone, so each caller resets that flag itself.
     */
    public void closeMapMenu(boolean b) {
        _mapList.setVisibility(GONE);
        _mainFab.setVisibility(VISIBLE);
        _chevronDown.setVisibility(VISIBLE);
        _cancelView.setVisibility(GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resolved here rather than in the constructor because getRootView reaches the window's
        // hierarchy only once the view is attached.
        if(_cancelViewResId > 0) {
            _cancelView = getRootView().findViewById(_cancelViewResId);
            _cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // _isOpen is cleared before updateFabLabel so the label is refreshed instead
                    // of the button being hidden.
                    _isOpen = false;
                    updateFabLabel();
                    closeMapMenu(true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only rows carry a MapWrapper tag; any other view yields null.
        MapWrapper selectedMapWrapper = Helpers.tryCast(v.getTag(), MapWrapper.class);
        if(selectedMapWrapper != null) {
            // Navigation happens only when the current activity is Briroto. The menu state below
            // updates either way.
            Briroto brirotoActivity = Helpers.tryCast(G.get().getWindowManager().getCurrentActivity(), Briroto.class);
            if(brirotoActivity != null) {
                switch(selectedMapWrapper.type) {
                    // Self navigates with a null group and reports a null user; cards and tags
                    // navigate without notifying the listener.
                    case MapWrapper.TYPE_SELF:
                        brirotoActivity.navigate((GGroup)null);
                        if(_listener != null) {
                            _listener.onUserSelection(null);
                        }
                        break;
                    case MapWrapper.TYPE_USER:
                        brirotoActivity.navigate(null, (GUser)selectedMapWrapper.navTarget);
                        if(_listener != null) {
                            _listener.onUserSelection((GUser)selectedMapWrapper.navTarget);
                        }
                        break;
                    case MapWrapper.TYPE_PRIVATE_GROUP:
                        brirotoActivity.navigate((GCard)selectedMapWrapper.navTarget);
                        break;
                    case MapWrapper.TYPE_PREMIUM_TAG:
                    case MapWrapper.TYPE_TAG:
                        brirotoActivity.navigate((GGroup)selectedMapWrapper.navTarget);
                        break;
                    default:
                        break;
                }
            }
        }
        // The clicked entry becomes active even when no navigation happened; rows are not rebuilt
        // here, so the check mark moves only on the next buildMapList.
        _activeMap = selectedMapWrapper;
        _isOpen = false;
        updateFabLabel();
        closeMapMenu(true);
    }

    private void updateFabLabel() {
        // A preview group takes precedence: its name and the premium icon are shown whatever
        // _isOpen or _activeMap hold, and colours change only if it has a brand colour.
        if(G.get().getGroupsManager().isPreviewGroup(G.get().getGroupsManager().getActiveGroup())) {
            GGroup previewGroup = G.get().getGroupsManager().getActiveGroup();
            _mainFab.setText(previewGroup.getName());
            _mainFab.setIconResource(getIconResForType(MapWrapper.TYPE_PREMIUM_TAG));
            String brandingColor = previewGroup.getBranding().getPrimaryColor();
            if(!Helpers.isEmpty(brandingColor)) {
                int color = Color.parseColor(brandingColor);
                _mainFab.setBackgroundTintList(ColorStateList.valueOf(color));
                boolean isDarkColor = H.isDarkColor(color);
                _mainFab.setIconTintResource(isDarkColor ? com.briroto.android.coreui.R.color.briroto_white_text : R.color.black);
                _mainFab.setTextColor(isDarkColor ? Color.WHITE: Color.BLACK);
                _chevronDown.setImageTintList(ColorStateList.valueOf(isDarkColor ? Color.WHITE: Color.BLACK));
            }
            return;
        }

        // INVISIBLE rather than GONE, so the button still keeps its space in the layout.
        if(_isOpen) {
            _mainFab.setVisibility(INVISIBLE);
            return;
        }
        // _activeMap is null only when there are no entries; the button then stays as it is.
        if(_activeMap == null) {
            return;
        }
        _mainFab.setVisibility(VISIBLE);
        _mainFab.setText(_activeMap.name);
        _mainFab.setIconResource(getIconResForType(_activeMap.type));
        // Branded entries use the brand colour as background with white text, icon and chevron on
        // dark colours and black otherwise; unbranded entries take background and text colours
        // from the theme.
        if(!Helpers.isEmpty(_activeMap.brandingColor)) {
            int color = Color.parseColor(_activeMap.brandingColor);
            _mainFab.setBackgroundTintList(ColorStateList.valueOf(color));
            boolean isDarkColor = H.isDarkColor(color);
            _mainFab.setIconTintResource(isDarkColor ? com.briroto.android.coreui.R.color.briroto_white_text : R.color.black);
            _mainFab.setTextColor(isDarkColor ? Color.WHITE: Color.BLACK);
            _chevronDown.setImageTintList(ColorStateList.valueOf(isDarkColor ? Color.WHITE: Color.BLACK));
        } else {
            int color = H.getColorForCurrentTheme(getContext(), R.attr.backgroundCardColor);
            int textColor = H.getColorForCurrentTheme(getContext(), R.attr.tertiaryTextColor);
            _mainFab.setBackgroundTintList(ColorStateList.valueOf(color));
            _mainFab.setIconTint(ColorStateList.valueOf(textColor));
            _mainFab.setTextColor(textColor);
            _chevronDown.setImageTintList(ColorStateList.valueOf(textColor));
        }

    }

    @Override
    public void groupListChanged(GroupsManager manager) {
        rebuildMapList();
    }

    @Override
    public void activeGroupChanged(GroupsManager manager, GGroup previousGroup, GGroup newGroup) {

    }

    @Override
    public void activeMemberChanged(GroupsManager manager, GGroup group, GGroupMember previousMember, GGroupMember newMember) {
        // Activates the tracked-user entry whose user is the same object as the new member's user.
        rebuildListAndActivateNewMap(MapWrapper.TYPE_USER, newMember.getUser());
    }

    @Override
    public void activeCardAboutToChange(GCard activeCard) {

    }

    @Override
    public void activeCardChanged(GCard currentCard) {
        // Activates the card entry whose card is the same object as currentCard.
        rebuildListAndActivateNewMap(MapWrapper.TYPE_PRIVATE_GROUP, currentCard);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object arg) {
        // Acts only on the listed listener types, testing single bits of code with a mask, so a
        // code carrying other bits as well still matches. For added users the list is rebuilt only
        // when the user's active ticket exists and its premium invite id is 0.
        switch(type) {
            case 1: {
                if((code & 0x800) != 0) {
                    GUser invitedUser = (GUser)arg;
                    GTicketPrivate activeTicket = (GTicketPrivate)invitedUser.getActive();
                    if(activeTicket != null && activeTicket.getPremiumInviteId() == 0) {
                        rebuildMapList();
                    }
                } else if((code & 0x1000) != 0) {
                    rebuildMapList();
                }
                break;
            }
            case 21: {
                if((code & 6) != 0) {
                    rebuildMapList();
                }
                break;
            }
            case 9: {
                if((code & 0x400) != 0) {
                    rebuildMapList();
                }
                break;
            }
            case 33: {
                if((code & 0x4000) != 0) {
                    rebuildMapList();
                }
                break;
            }
            // Same rule as the first case, using the named platform flags for a standalone user
            // being added or removed.
            case GEP.LISTENER_PLATFORM: {
                if((code & GEP.PLATFORM_STANDALONE_USER_ADDED) != 0) {
                    GUser invitedUser = (GUser)arg;
                    GTicketPrivate activeTicket = (GTicketPrivate)invitedUser.getActive();
                    if(activeTicket != null && activeTicket.getPremiumInviteId() == 0) {
                        rebuildMapList();
                    }
                } else if((code & GEP.PLATFORM_STANDALONE_USER_REMOVED) != 0) {
                    rebuildMapList();
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Registers with six sources and rebuilds so changes made while paused appear; onPauseEx
     * removes the same six registrations.
     */
    public void onResumeEx() {
        G.get().getGroupsManager().addListener(this);
        G.get().getActiveCardManager().addListener(this);
        G.get().getBriroto().getCardManager().addListener(this);
        G.get().getBriroto().getGroupManager().addListener(this);
        G.get().getBriroto().getPremiumInvitesManager().addListener(this);
        G.get().getBriroto().addListener(this);

        rebuildMapList();
    }
    public void onPauseEx() {
        G.get().getGroupsManager().removeListener(this);
        G.get().getActiveCardManager().removeListener(this);
        G.get().getBriroto().getCardManager().removeListener(this);
        G.get().getBriroto().getGroupManager().removeListener(this);
        G.get().getBriroto().getPremiumInvitesManager().removeListener(this);
        G.get().getBriroto().removeListener(this);
    }

    /**
     * A null group with a non-null user selects the self or tracked-user entry; otherwise the
     * group chooses between premium and plain tag, which calls group.isPremium and so needs a
     * group.
     */
    public void setActiveUser(GGroup group, GUser user) {
        if (G.get().getGroupsManager().isNullGroup(group) && user != null) {
            if(user.isSelf()) {
                rebuildListAndActivateNewMap(MapWrapper.TYPE_SELF, null);
            } else {
                rebuildListAndActivateNewMap(MapWrapper.TYPE_USER, user);
            }
        } else {
            if(group.isPremium()) {
                // Premium Tag
                rebuildListAndActivateNewMap(MapWrapper.TYPE_PREMIUM_TAG, group);
            } else {
                rebuildListAndActivateNewMap(MapWrapper.TYPE_TAG, group);
            }
        }
    }

    /**
     * Card entries are matched by object identity, like every other target in
     * rebuildListAndActivateNewMap.
     */
    public void setActiveCard(GCard card) {
        rebuildListAndActivateNewMap(MapWrapper.TYPE_PRIVATE_GROUP, card);
    }

    public  void setListener(MapSelectionListener listener) {
        this._listener = listener;
    }
}
