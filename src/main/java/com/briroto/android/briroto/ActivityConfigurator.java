/*
 * Shows a screen for configuring one share ticket. The ticket is held in a TicketBuilder that
 * arrives through the launching intent. The screen shows a non-interactive map of the user's own
 * position and opens separate screens to edit recipients, duration, message and destination, each
 * handed the same builder. onResume re-reads the builder on every resume, so the summary rows and
 * buttons follow whatever the builder holds when those screens return. The final action depends on
 * the builder's type: save a favorite, modify an existing ticket, create a group, or send a new
 * ticket. The send and create paths first pass a chain of prerequisite dialogs whose callbacks
 * re-enter the same method.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.api.GConfig;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.dialogs.DialogSendProgress;
import com.briroto.android.briroto.partners.bosch.BoschUtils;
import com.briroto.android.briroto.partners.gogo.GogoExtension;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.Primitive;
import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapBrirotoLayer;
import com.briroto.android.mapprovider.GMapControl;

import java.util.LinkedList;

public class ActivityConfigurator extends ActivityBase implements GogoExtension.GogoStateChangeListener
{
    /**
     * When no activity is given, the window manager's current activity is used to launch this
     * screen. The builder is attached to the intent as the activity object and read back in
     * onCreate through getActivityObject.
     */
    public static void start(android.app.Activity activity, TicketBuilder builder)
    {
        if (null == activity) {
            activity = G.get().getWindowManager().getCurrentActivity();
        }

        Intent intent = new Intent(activity, ActivityConfigurator.class);
        attachActivityObject(intent, builder);
        activity.startActivity(intent);
    }

    @Override
    protected boolean wantLocation()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // tryCast yields null when no builder was attached. The screen then finishes before any
        // layout or map is set up.
        _ticketBuilder = Helpers.tryCast(getActivityObject(), TicketBuilder.class);
        if (null == _ticketBuilder) {
            Debug.log(Debug.WARNING, "ActivityConfigurator created with no TicketBuilder");
            finish();
            return;
        }

        // Set the content view
        setContentView(R.layout.activity_configurator);

        // Add in the map fragment
        _gmapFragment = GMapFragment.newInstance(this, null, BoschUtils.isConnected());
        // The map fragment is added under the tag "map_fragment" into the configurator_map
        // container.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.configurator_map, _gmapFragment, "map_fragment");
        transaction.commit();

        // Configure the map
        _gmapFragment.setLayersButtonVisible(false);
        _gmapFragment.setLockButtonVisible(false);
        _gmapFragment.setZoomButtonsVisible(false);
        BoschUtils.addOnClickOverlayButton(_gmapFragment);

        // Configure to have no interactivity and to quickly switch to satellite view
        _gmapFragment.addOnMapControlStateChanged(new GMapFragment.OnMapControlStateChanged() {
            @Override
            public void onMapControlStateChanged(GMapFragment sender, final GMapControl control, final GMapControl.State state)
            {
                // The setup runs on whichever of Initialized or Loaded arrives first. The listener
                // removes itself so the setup is not repeated. The map starts as Normal and
                // non-interactive, and any touch only toggles satellite imagery.
                if ((GMapControl.State.Initialized == state) ||
                    (GMapControl.State.Loaded      == state)) {
                    sender.removeOnMapControlStateChanged(this);
                    control.setMapType(GMapControl.MapType.Normal);
                    control.setInteractive(false);
                    control.addOnTouchListener(new GMapControl.OnTouchListener()
                    {
                        @Override
                        public void onTouchOccurred(GMapFragment sender, GMapControl control, double point_x, double point_y)
                        {
                            if (null != control) {
                                toggleSatellite(control);
                            }
                        }
                    });
                }
            }
        });

        // Create layer and add to map
        GMapBrirotoLayer layer = new GMapBrirotoLayer(this, G.get().getBriroto(), _gmapFragment);
        // The layer follows and highlights the self member only when the groups manager returns
        // one. The calls that follow leave only the self marker visible, with no trails, others,
        // destinations or labels.
        GGroupMember self = G.get().getGroupsManager().getSelfMember();
        if (null != self) {
            layer.follow(self, 1);
            layer.setActive(self);
        }
        layer.enableLockButton(false);
        layer.setMetric(G.get().isMetric());
        layer.setShowTrails(false);
        layer.setShowSelf(true);
        layer.setShowOthers(false);
        layer.setShowDestinations(false);
        layer.setShowRecentSelfDestinations(false);
        layer.setShowLabels(false);

        // Slide-in help
        H.setVisibility(
                findViewById(R.id.action_bar_help),
                G.get().getHelpFlag(1) ? View.GONE : View.VISIBLE);
        // The help banner starts visible only while help flag 1 is unset. Closing it sets the
        // flag, so the banner stays hidden on later visits.
        findViewById(R.id.action_bar_help_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                G.get().setHelpFlag(1, true);
                H.setVisibility(findViewById(R.id.action_bar_help), View.GONE);
            }
        });

        // Set button listeners
        findViewById(R.id.configurator_recipients).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each row opens its editor screen with this same builder instance, and onResume
                // refreshes the row text on return.
                ActivityRecipients.start(ActivityConfigurator.this, _ticketBuilder);
            }
        });

        findViewById(R.id.configurator_duration).setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View v)
                {
                    ActivityDuration.start(ActivityConfigurator.this, _ticketBuilder);
                }
        });

        findViewById(R.id.configurator_message).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityMessage.start(ActivityConfigurator.this, _ticketBuilder);
            }
        });

        findViewById(R.id.configurator_destination).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityDestination.start(ActivityConfigurator.this, _ticketBuilder);
            }
        });


        findViewById(R.id.configurator_favorite_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveToFavorites();
            }
        });

        findViewById(R.id.configurator_send).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In NewFavorite mode the send button is labelled Cancel, so pressing it just
                // closes the screen without sending.
                if (TicketBuilder.Type.NewFavorite == _ticketBuilder._type) {
                    finish();
                    return;
                }
                startSendOrModify();
            }
        });

        // A builder that carries a contact search or search text opens the destination screen
        // straight away, on top of this one.
        if ((_ticketBuilder._searchContacts) || (!Helpers.isEmpty(_ticketBuilder._searchText))) {
            ActivityDestination.start(this, _ticketBuilder);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Determine if we are modifying
        _isModify      = (TicketBuilder.Type.Modify      == _ticketBuilder._type);
        // The mode flags are recomputed from the builder's type on every resume.
        _isCreateGroup = (TicketBuilder.Type.CreateGroup == _ticketBuilder._type);
        boolean isForFavorite = (TicketBuilder.Type.NewFavorite == _ticketBuilder._type);

        // No duration?  Set something.
        if ((!_isModify) && (_ticketBuilder._durationMs < 0)) {
            // A new share with a negative duration gets a default of 900000 ms, which is 15
            // minutes. In modify mode a duration of -1 is kept, because doModify reads -1 as
            // "duration unchanged".
            _ticketBuilder._durationMs = 900000;
        }

        // Get display items
        TextView recipients = (TextView)findViewById(R.id.configurator_recipients_text);
        TextView duration   = (TextView)findViewById(R.id.configurator_duration_text);
        TextView message    = (TextView)findViewById(R.id.configurator_message_text);
        TextView dest       = (TextView)findViewById(R.id.configurator_destination_text);

        // Recipients
        if (_ticketBuilder._invites.size() > 0) {
            // Recipients shows the invite names when at least one invite exists, otherwise a
            // generic prompt.
            H.setText(recipients, _ticketBuilder.getInviteNames());
        } else {
            H.setText(recipients, R.string.conf_sharing_with);
        }

        // Duration
        long durationMs;
        // For an unchanged modify, the remaining time is shown instead. It is the expiry minus the
        // current Briroto time, clamped at 0 once the ticket has expired.
        if (_isModify && (-1 == _ticketBuilder._durationMs)) {
            long currTime = G.get().getBriroto().getTime();
            long timeLeft = _ticketBuilder.getTicket().getExpireTime();
            durationMs = (timeLeft > currTime) ? (timeLeft - currTime) : 0;
        } else {
            durationMs = ((_ticketBuilder._durationMs > 0) ? _ticketBuilder._durationMs : 0);
        }
        // Example: 90,000 ms plus 59,999 is 149,999, which gives 2 minutes. 25 hours (90,000,000
        // ms) plus 59,999 gives 1 day, hours 25 % 24 = 1, and minutes 1500 % 60 = 0, so the text
        // is "1 day, 1 hour". A zero duration gives all zeros.
        durationMs += 59999L;    // round up to nearest minute
        int days    = (int)(durationMs / 86400000L);
        int hours   = (int)(durationMs / 3600000L) % 24;
        int minutes = (int)(durationMs / 60000L) % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(getResources().getQuantityString(R.plurals.days, days, days));
        }
        if (hours > 0) {
            sb.append((sb.length() > 0 ? ", " : "") + getResources().getQuantityString(R.plurals.hours, hours, hours));
        }
        // In modify mode the minutes part is always appended. An expired ticket therefore reads "0
        // minutes" instead of the default duration text.
        if ((minutes > 0) || _isModify) {
            sb.append((sb.length() > 0 ? ", " : "") + getResources().getQuantityString(R.plurals.minutes, minutes, minutes));
        }
        if (sb.length() <= 0) {
            sb.append(getString(R.string.def_duration));
        }
        H.setText(duration, sb.toString());

        // Message
        if (!Helpers.isEmpty(_ticketBuilder._message)) {
            H.setText(message, _ticketBuilder._message);
        } else {
            H.setText(message, R.string.config_enabled);
        }

        // Destination
        if ((null == _ticketBuilder._destination) || (!_ticketBuilder._destination.hasLocation())) {
            H.setText(dest, R.string.no_dest);
        } else if (!Helpers.isEmpty(_ticketBuilder._destination.getName())) {
            H.setText(dest, _ticketBuilder._destination.getName());
        } else {
            H.setText(dest, R.string.configurator_location_chosen);
        }

        // Save to favorites button (if available)
        Button saveFavorites = (Button)findViewById(R.id.configurator_favorite_save);
        Button send = (Button)findViewById(R.id.configurator_send);
        // The titles and labels depend on the mode. For a favorite, the save button saves and the
        // send button cancels. Create-group hides the favorite button, recolours the send button
        // and fills the group name field from the builder through forceGroupName.
        if (isForFavorite) {
            setActionBarTitle(R.string.title_save_favorite);
            H.setText(saveFavorites, R.string.text_save);
            H.setText(send, R.string.text_cancel);
        } else if (_isModify) {
            setActionBarTitle(R.string.title_modify);
            H.setText(saveFavorites, R.string.text_done);
            H.setText(send, R.string.text_update);
        } else if (_isCreateGroup) {
            setActionBarTitle(R.string.title_create_group);
            H.setVisibility(saveFavorites, View.GONE);
            send.setBackgroundResource(R.drawable.selector_groupcolor);
            H.setText(send, R.string.text_create_group);
            EditText et = (EditText)findViewById(R.id.configurator_group_name);
            H.setText(et, H.forceGroupName(_ticketBuilder._groupName, '\0'));
        } else {
            setActionBarTitle(R.string.title_new_share);
            H.setText(saveFavorites, R.string.text_save);
            H.setText(send, R.string.text_send);
        }
        View linearLayoutGroupName = findViewById(R.id.configurator_group_name_layout);
        H.setVisibility(linearLayoutGroupName, _isCreateGroup ? View.VISIBLE : View.GONE);
        TextView destinationLabel = (TextView)findViewById(R.id.configurator_destination_label);
        H.setText(destinationLabel, _isCreateGroup ? R.string.configurator_group_default_location : R.string.configurator_destination);
        // Send is enabled only when the builder holds at least one invite. Because this runs in
        // onResume, the button updates after the recipients screen returns.
        send.setEnabled((null != _ticketBuilder._invites) && (_ticketBuilder._invites.size() > 0));

        // Determine if running under gogo
        GogoExtension instance = GogoExtension.instance();
        // The gogo listener is added here and removed in onPause, so restriction changes are
        // applied only while this screen is in the foreground.
        if (null != instance) {
            applyGogoRestrictions(instance);
            instance.addListener(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Determine if running under gogo
        GogoExtension instance = GogoExtension.instance();
        if (null != instance)
        {
            instance.removeListener(this);
        }

        // Save off group name
        if ((!_complete) && (_isCreateGroup)) {
            EditText et = (EditText)findViewById(R.id.configurator_group_name);
            _ticketBuilder._groupName = H.forceGroupName(et.getText().toString(), '\0');
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the addOnClickOverlayButton call made on the same fragment in onCreate.
        BoschUtils.removeOnClickOverlayButton(_gmapFragment);
    }

    private void applyGogoRestrictions(GogoExtension instance)
    {
        // Restrictions are read only in handoff mode; otherwise the value is 0 and every row is
        // shown. Each bit hides one row: 1 recipients, 2 duration, 4 message, 8 destination. For
        // example, 6 hides duration and message. The favorite row is shown only when some
        // restriction is set.
        int restrictions = 0;
        if (instance.isHandoffMode()) {
            restrictions = instance.getDisabledTicketFields();
        }

        H.setVisibility(findViewById(R.id.configurator_recipients), (1 == (restrictions & 1)) ? View.GONE : View.VISIBLE);
        H.setVisibility(findViewById(R.id.configurator_duration),   (2 == (restrictions & 2)) ? View.GONE : View.VISIBLE);
        H.setVisibility(findViewById(R.id.configurator_message),    (4 == (restrictions & 4)) ? View.GONE : View.VISIBLE);
        H.setVisibility(findViewById(R.id.configurator_destination),(8 == (restrictions & 8)) ? View.GONE : View.VISIBLE);
        H.setVisibility(findViewById(R.id.configurator_favorite),   (0 != restrictions) ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the gogo extension while this screen is registered, and re-applies the
     * restrictions to the visible rows.
     */
    public void gogoStateChanged(GogoExtension instance)
    {
        applyGogoRestrictions(instance);
    }

    /**
     * From Normal the map goes to Hybrid, falling back to Satellite when setMapType reports
     * failure. Any other type returns to Normal.
     */
    final void toggleSatellite(GMapControl control) {
        // Simple satellite toggle
        if (GMapControl.MapType.Normal == control.getMapType()) {
            // Try to set hybrid first
            if (!control.setMapType(GMapControl.MapType.Hybrid)) {
                control.setMapType(GMapControl.MapType.Satellite);
            }
        } else {
            control.setMapType(GMapControl.MapType.Normal);
        }
    }

    final void saveToFavorites()
    {
        // The dialog receives a ticket freshly built from the builder. Only on saveComplete is the
        // builder cleared, the screen marked complete and finished.
        G.get().getWindowManager().pushDialog(DialogSaveFavorite.newInstance(_ticketBuilder.toTicket(), new DialogSaveFavorite.SaveFavoriteListener()
        {
            public void saveComplete()
            {
                _ticketBuilder.clear();
                _complete = true;
                finish();
            }
        }));
    }

    final void startSendOrModify()
    {
        // Modify mode edits the existing ticket directly. Every other mode goes through the
        // prerequisite checks in startSendOrCreateGroup.
        if (_isModify) {
            doModify();
        } else {
            startSendOrCreateGroup();
        }
    }

    /**
     * Applies only the differences between the builder and the existing ticket. Invites, duration,
     * destination and message are each compared, and a single modify call is made only when
     * something changed.
     */
    private void doModify()
    {
        if (null == _ticketBuilder) {
            return;
        }

        // Determine which invites were added
        GTicket ticket = _ticketBuilder.getTicket();
        if (null == ticket) {
            return;
        }
        LinkedList<GInvite> invites = null;

        // Iterate each invite and create invite
        for (InviteBuilder inviteb : Helpers.emptyIfNull(_ticketBuilder._invites)) {
            // Invites flagged cannot-remove are skipped. Invites whose conversion returns null are
            // dropped. The list stays null when nothing qualifies, and that null later means "no
            // new invites".
            if (!inviteb.isCannotRemove()) {
                GInvite invite = inviteb.toInvite();
                if (null != invite) {
                    if (null == invites) {
                        invites = new LinkedList<GInvite>();
                    }

                    invites.add(invite);
                }
            }
        }

        // Show progress for new invites
        if (null != invites) {
            // The progress dialog is pushed before the new invites are attached to the ticket.
            G.get().getWindowManager().pushDialog(DialogSendProgress.newInstance(null, ticket, invites, TicketBuilder.Type.Modify));
        }

        // Attach invites
        for (GInvite invite : Helpers.emptyIfNull(invites)) {
            ticket.addInvite(invite);
        }

        // Build destination
        GPlace dest = ticket.getDestination();
        // Four cases: a destination that was removed is cleared, one that was added is sent, and
        // one present on both sides is resent only if latitude, longitude or name differ. When
        // neither side has a destination, nothing changes.
        boolean hasDestBefore = ((null != dest) && (dest.hasLocation()));
        boolean hasDestAfter = ((null != _ticketBuilder._destination) && (_ticketBuilder._destination.hasLocation()));
        boolean clearDestination = false;
        GPlace newDest = null;
        if ((hasDestBefore) && (!hasDestAfter)) {
            clearDestination = true;
        } else if ((!hasDestBefore) && (hasDestAfter)) {
            newDest = _ticketBuilder._destination.toPlace();
        } else if ((hasDestBefore) && (hasDestAfter)) {
            if ((dest.getLatitude() != _ticketBuilder._destination._latitude)
            || (dest.getLongitude() != _ticketBuilder._destination._longitude)
            || !Helpers.safeEquals(dest.getName(), _ticketBuilder._destination.getName())) {
                newDest = _ticketBuilder._destination.toPlace();
            }
        }

        // Build message
        boolean clearMessage = false;
        String msg = null;
        // msg is non-null only when the builder's message differs from the ticket's. For example,
        // ticket "Hi" and builder empty gives an empty msg. That becomes a clear request with msg
        // null, so modify does not receive it.
        if (!Helpers.safeEquals(ticket.getMessage(), _ticketBuilder._message)) {
            msg = Helpers.safeStr(_ticketBuilder._message);
        }
        if ((null != msg) && (msg.length() <= 0)) {
            clearMessage = true;
            msg = null;
        }

        // Modify
        if ((null != invites) ||                            // new invites
            (-1 != _ticketBuilder._durationMs) ||           // duration change
            (null != newDest) ||                            // destination change
            (null != msg)) {                                // message change
            // Any one of these changes triggers modify. Unchanged parts are passed as -1 or null.
            ticket.modify(_ticketBuilder._durationMs, msg, newDest);
        }

        // Clear
        if (clearDestination || clearMessage) {
            // Removals go through clear, because modify only receives new values, not removals.
            ticket.clear(clearMessage, clearDestination);
        }

        // Clear builder and finish
        _ticketBuilder.clear();
        _complete = true;
        finish();
    }

    final void startSendOrCreateGroup()
    {
        // For a group, an invalid name stops here. getGroupName has already put an error on the
        // name field.
        if ((_isCreateGroup) && (Helpers.isEmpty(getGroupName()))) {
            return;
        }

        // Check for location first
        if (DialogLocationRequired.pushDialogIfNeeded(this)) {
            return;
        }

        // Check that we're sharing location
        GConfig config = G.get().getBriroto().getConfig();
        // A missing config does not block sending. Only a config that reports sharing off pushes
        // the enable-sharing dialog.
        if ((null != config) && (!config.isSharingLocation())) {
            G.get().getWindowManager().pushDialog(DialogEnableSharing.newInstance(new DialogEnableSharing.EnableSharingListener()
            {
                public void sharingEnabled()
                {
                    startSendOrCreateGroup();
                }
            }));
            return;
        }


        // Check for a GPS issue before sending the ticket
        if ((!_shownGpsPreferredDialog) &&
            (DialogGpsPreferred.pushDialogIfNeeded(this, new DialogGpsPreferred.GpsPreferredListener()
            {
                public void onGpsPreferredSend()
                {
                    startSendOrCreateGroup();
                }
            }))) {
            _shownGpsPreferredDialog = true;
            return;
        }

        // Check for nickname
        if (!_shownNicknameDialog) {
            GUserManager userManager = G.get().getBriroto().getUserManager();
            // A missing user manager or self user counts as having a nickname, so only an empty
            // nickname on a known self triggers the dialog.
            boolean hasNickname = true;
            if (null != userManager) {
                GUser self = userManager.getSelf();
                if ((null != self) && (Helpers.isEmpty(self.getNickname()))) {
                    hasNickname = false;
                }
            }

            if (!hasNickname) {
                _shownNicknameDialog = true;
                G.get().getWindowManager().pushDialog(DialogSetNickname.newInstance(new DialogSetNickname.SetNicknameListener()
                {
                    public void onSetNicknameSend()
                    {
                        startSendOrCreateGroup();
                    }
                }));
                return;
            }
        }

        if (_isCreateGroup) {
            doCreateGroup();
        } else {
            doSend();
        }

    }

    /**
     * Trims the field and passes it through forceGroupName, then parses it as a UserCommand. Only
     * a Bang result with no error yields a name, taken from the parsed text. Any other result sets
     * an error on the field and returns null.
     */
    private String getGroupName()
    {
        EditText et = (EditText)findViewById(R.id.configurator_group_name);
        String value = et.getText().toString().trim();
        value = H.forceGroupName(value);

        UserCommand parsed = new UserCommand(value);
        String groupName;
        if (UserCommand.Type.Bang == parsed._type) {
            if (!Helpers.isEmpty(parsed._error)) {
                et.setError(parsed._error);
                groupName = null;
            } else {
                groupName = parsed._text;
            }
        } else {
            et.setError(getString(R.string.glympsee_error_empty_group_name));
            groupName = null;
        }

        return groupName;
    }

    private void doSend()
    {
        GTicket ticket = _ticketBuilder.toTicket();
        LinkedList<GInvite> invites = null;

        // The ticket's invites are copied into a list for the progress dialog; the list stays null
        // when the ticket has none.
        for (GInvite invite : Helpers.emptyIfNull(ticket.getInvites())) {
            if (null == invites) {
                invites = new LinkedList<GInvite>();
            }

            invites.add(invite);
        }

        // Pop up the dialog
        G.get().getWindowManager().pushDialog(DialogSendProgress.newInstance(null, ticket, invites, TicketBuilder.Type.New));

        // Actually send now that we've prepared the dialog
        G.get().sendTicket(ticket);

        // Add theme
        String theme = G.get().getStringPref("DebugTheme", null);
        if (!Helpers.isEmpty(theme)) {
            ((GTicketPrivate)ticket).setProperty(1L, 1L, "theme", new Primitive(theme));
        }

        DialogRate.addPoints(DialogRate.RATE_SEND);
        // The sent ticket becomes the selected history ticket, and the builder is then cleared.
        G.get()._selectedHistoryTicket = ticket;

        // Clear builder and finish
        _ticketBuilder.clear();
        _complete = true;
        finish();
    }

    /**
     * The builder's invites are replaced with one group invite, so the built ticket carries only
     * that invite. The individual invites are converted first and go only to the progress dialog,
     * after the group invite placed at the head of the list.
     */
    private void doCreateGroup()
    {
        String groupName = getGroupName();
        if (Helpers.isEmpty(groupName)) {
            return;
        }

        // Build the invites
        LinkedList<GInvite> invites = null;
        // This conversion must happen before the builder's invites are cleared below, or the
        // individual recipients would be lost.
        for (InviteBuilder inviteb : Helpers.emptyIfNull(_ticketBuilder._invites)) {
            GInvite invite = inviteb.toInvite();
            if (null != invite) {
                if (null == invites) {
                    invites = new LinkedList<GInvite>();
                }

                invites.add(invite);
            }
        }

        // Form invite for group
        _ticketBuilder._invites.clear();
        _ticketBuilder._invites.add(new InviteBuilder(true, GInvite.TYPE_GROUP, groupName, null));

        // Build ticket
        GTicket ticket = _ticketBuilder.toTicket();

        // Add group invite to top of leftover list
        GArray groupInvites = ticket.getInvites();
        // The group invite is taken from the built ticket and put first in the dialog's list.
        if ((null != groupInvites) && (groupInvites.length() > 0)) {
            if (null == invites) {
                invites = new LinkedList<GInvite>();
            }
            invites.addFirst((GInvite)groupInvites.at(0));
        }

        G.get().getWindowManager().pushDialog(DialogSendProgress.newInstance(groupName, ticket, invites, TicketBuilder.Type.CreateGroup));
        G.get().sendTicket(ticket);
        DialogRate.addPoints(DialogRate.RATE_CREATE_GROUP);
        G.get()._selectedHistoryTicket = ticket;

        // Clear the ticket builder and finish
        _ticketBuilder.clear();
        _complete = true;
        finish();
    }

    // Private Data
    private GMapFragment    _gmapFragment;
    /**
     * Package-visible, and handed to each editor screen and to the listener callbacks. Cleared
     * only when a save, send, modify or group creation completes.
     */
    TicketBuilder           _ticketBuilder;
    private boolean         _isModify;
    private boolean         _isCreateGroup;
    /**
     * Set once the GPS-preferred dialog has been pushed, so later passes through
     * startSendOrCreateGroup skip it.
     */
    private boolean         _shownGpsPreferredDialog;
    /**
     * Set before the nickname dialog is pushed, for the same reason.
     */
    private boolean         _shownNicknameDialog;
    /**
     * True once this screen has finished after a completed action. onPause uses it to skip saving
     * the group name into a builder that has already been cleared.
     */
    boolean                 _complete;
}
