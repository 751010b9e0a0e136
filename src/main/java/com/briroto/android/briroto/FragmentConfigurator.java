/*
 * Hosts the screen where a location-share ticket is set up before it is sent, modified, or kept as
 * a favorite. The TicketBuilder and optional GCard live in FragmentViewModel: newInstance fills it
 * through the current activity, and the other methods look it up through viewModelStoreOwner().
 * The fragment itself keeps only view references and flags. Lifecycle methods check for the
 * builder, wire the controls and apply URL-driven locks, then refresh every row from the builder
 * on each resume, because pushed editors such as FragmentRecipients change that same builder. The
 * send action goes through startSendOrModify, then a chain of dialog gates in startSend, then a
 * permission check, and ends in doSend or doModify. ETAs come from the ticket, a per-mode cache,
 * or a directions query answered through eventsOccurred, and getBufferedDuration pads them before
 * the timers show them.
 */
package com.briroto.android.briroto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GConfig;
import com.briroto.android.api.GDirections;
import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.controls.CurvedGTimer;
import com.briroto.android.briroto.controls.CurvedGTimerDisplay;
import com.briroto.android.briroto.controls.TimerControl;
import com.briroto.android.briroto.dialogs.DialogBatteryWhitelistExplanation;
import com.briroto.android.briroto.dialogs.DialogEnableSharing;
import com.briroto.android.briroto.dialogs.DialogGpsPreferred;
import com.briroto.android.briroto.dialogs.DialogLocationRequired;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.dialogs.DialogRate;
import com.briroto.android.briroto.dialogs.DialogRenameFavorite;
import com.briroto.android.briroto.dialogs.DialogSaveFavorite;
import com.briroto.android.briroto.dialogs.DialogSelectPremiumShare;
import com.briroto.android.briroto.dialogs.DialogSendProgress;
import com.briroto.android.briroto.dialogs.DialogSetNickname;
import com.briroto.android.briroto.dialogs.DialogViewerNotificationSettings;
import com.briroto.android.briroto.firebase.analytics.BatteryWhitelistEvent;
import com.briroto.android.briroto.firebase.analytics.ShareSendEvent;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GRecipientsManager;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.Primitive;
import com.briroto.android.lib.UrlGenerator;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Receives duration changes from two timer controls, only one of which is visible depending on
 * isGTimerEnabled. It also receives directions ETA events through eventsOccurred once fetchEta has
 * registered it on a query sink.
 */
public class FragmentConfigurator extends GFragment
        implements CurvedGTimer.CurvedGTimerChangeListener, GEventListener, TimerControl.TimerListener
{
    /**
     * Reports a sent ticket's progress to a caller by opening return URIs for the states creating,
     * created, failed_to_create and done_sending. doSend attaches one only for NewFromUrl tickets
     * that carry a return URL, and the listener detaches itself on failure, when sending is done,
     * or on a terminal code.
     */
    public static class TicketListener implements GEventListener
    {
        private final String _returnUrl;
        private final String _ticketContext;

        /**
         * Set once the created state has been reported, so created goes out at most once per
         * listener even when several events carry the created bit.
         */
        private boolean _created;

        public TicketListener(final String returnUrl, final String ticketContext)
        {
            _returnUrl = returnUrl;
            _ticketContext = ticketContext;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object object)
        {
            // Only type 4 events whose payload is a GTicket are handled; any other event is
            // ignored.
            if (4 == type && object instanceof GTicket)
            {
                GTicket ticket = (GTicket)object;
                boolean terminal = 0 != (code & 2);
                // A terminal code that arrives before created was reported first re-enters with
                // code 1, so the caller still sees created. That inner call sets _created and
                // returns, and this call then goes on testing the original code. Example: code 2
                // with _created false sends created, skips the created branch because _created is
                // now true, and detaches at the terminal check.
                if (terminal && !_created)
                {
                    eventsOccurred(briroto, type, 1, object);
                }
                // Returning here means no other bit in the same code is examined during this call.
                if (0 != (code & 1) && !_created)
                {
                    _created = true;
                    sendEvent(ticket, "created");
                    return;
                }
                // On the failure bit the caller gets failed_to_create and the listener detaches,
                // so no done_sending or terminal handling follows for this ticket.
                if (0 != (code & 0x100000))
                {
                    sendEvent(ticket, "failed_to_create");
                    ticket.removeListener(this);
                    return;
                }
                // Any bit in this mask prompts a check of the invites. done_sending goes out only
                // when none of them is still in state 1, and with no invites at all it goes out at
                // once.
                if (0 != (code & 0x1b000) && doneCreatingInvites(ticket))
                {
                    sendEvent(ticket, "done_sending");
                    ticket.removeListener(this);
                }
                // A terminal code detaches the listener even when neither failure nor done was
                // reported, which ends reporting for the ticket.
                if (terminal)
                {
                    ticket.removeListener(this);
                }
            }
        }

        /**
         * doSend calls this right after attaching the listener, before the ticket reports any
         * event, so creating precedes the other states.
         */
        public void sendCreating(GTicket ticket)
        {
            sendEvent(ticket, "creating");
        }

        /**
         * Returns false at the first invite in state 1 and true otherwise, including for an empty
         * invite list.
         */
        private boolean doneCreatingInvites(GTicket ticket)
        {
            for (GInvite invite : ticket.getInvites())
            {
                if (1 == invite.getState())
                {
                    return false;
                }
            }
            return true;
        }

        private void sendEvent(GTicket ticket, final String event)
        {
            // The URI is composed from the return URL, ticket, event name and ticket context; a
            // null result sends nothing.
            String eventUri = UrlGenerator.generateReturnUri(G.get().getBriroto(), _returnUrl, ticket, event, _ticketContext);
            if (eventUri != null)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eventUri));
                // The intent starts only if some activity can handle it, so an unhandled URI is
                // dropped instead of being launched.
                if (intent.resolveActivity(G.get().getPackageManager()) != null)
                {
                    // The new-task flag lets the activity start outside the configurator's task.
                    // doSend finishes the hosting activity right after attaching this listener, so
                    // later events can arrive after that activity is gone.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    G.get().startActivity(intent);
                }
            }
        }
    }

    /**
     * Destination last seen by onResumeEx. It is compared by reference to detect that a new place
     * was picked, and a change clears the ETA cache.
     */
    private PlaceBuilder _previousDestination;
    /**
     * First destination onResumeEx sees; while it is null it is replaced on the next resume. For a
     * favorite being sent, an ETA is fetched only when the current destination differs from it by
     * value.
     */
    private PlaceBuilder _originalDestination;
    private View _premiumSharesLayout;
    private TextView _textPremiumShare;
    /**
     * Circle-style timer used when isGTimerEnabled is true; _timer is the curved timer used
     * otherwise. Both receive durations and ETAs, so either one can be the visible control.
     */
    private TimerControl _circleTimer;
    private CurvedGTimer _timer;
    private CurvedGTimerDisplay _timerDisplay;
    private ImageView _travelModeCar;
    private ImageView _travelModeBike;
    private ImageView _travelModeWalk;
    private View _xoaLayout;
    private TextView _xoaToggle;
    private View _favoriteLayout;
    private View _alertText;
    /**
     * Read from the builder's ticket in onCreateView. It decides which rows are locked, deletable
     * or hidden, and it supplies the return and cancel URLs.
     */
    private UrlParameterHolder _urlParameters;
    /**
     * Position of the ticket in the favorites list, or -1 when it is not a favorite.
     * establishFavoriteIndex sets it, and the favorite row uses it to choose between rename and
     * save.
     */
    private int _favoriteIndex = -1;
    private TextView _textDuration;
    /**
     * Limits the empty-nickname prompt in startSend to one showing per fragment, so the retry that
     * follows the dialog moves past it.
     */
    private boolean _shownNicknameDialog;
    /**
     * Set after the system battery-optimization request is launched. On the next resume, if the
     * app is still optimized, the explanation dialog shows instead of another request.
     */
    private boolean _showExplanationIfNeeded;
    /**
     * True for TicketBuilder.Type.Favorite. For these tickets automatic ETA fetches are skipped
     * unless the user picks a travel mode or a destination that differs by value.
     */
    private boolean _isSendingFavorite;
    /**
     * This flag and the two favorite flags below are recomputed from the builder type on each
     * resume that finds a builder.
     */
    private boolean _isModify;
    /**
     * Set once the ticket is sent, modified or saved as a new favorite; onDestroy reports a cancel
     * only while this is false.
     */
    private boolean _complete;
    private boolean _isNewFavorite;
    private boolean _isEditFavorite;
    /**
     * Index of the favorite being edited, found by reference in onCreateView, or -1 when it is not
     * in the list. saveEditedFavorite writes the new ticket at this index.
     */
    private int _editedFavoriteIndex;
    /**
     * Keeps the GPS-preferred prompt to a single push, so startSend, when re-entered from that
     * dialog, can proceed past it.
     */
    private boolean _shownGpsPreferredDialog;

    /**
     * Creates a new instance of FragmentConfigurator for the specified ticket builder.
     */
    public static FragmentConfigurator newInstance(TicketBuilder ticketBuilder, GCard card) {
        // The fragment carries no arguments. The builder and card are stored in a
        // FragmentViewModel owned by the current activity, where the lifecycle methods find them
        // again. Because the provider returns the existing model for the same key, a later call
        // from the same activity overwrites the earlier builder and card.
        FragmentConfigurator fragment = new FragmentConfigurator();

        GActivity currentActivity = BrirotoUtils.requireCurrentActivity();

        ViewModelProvider viewModelProvider = new ViewModelProvider(currentActivity);
        // This key has the form ViewModelProvider.get(Class) builds by default, so the lookup
        // reaches the same model the single-argument form would.
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName) {
            // getQualifiedName is null only for local or anonymous classes. FragmentViewModel is a
            // static nested class, so this branch is not expected to run.
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        FragmentViewModel viewModel = (FragmentViewModel) viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        viewModel.setTicketBuilder(ticketBuilder);
        viewModel.setCard(card);

        return fragment;
    }

    /**
     * Holds the builder and card across configuration changes. The enclosing fragment reads and
     * writes the fields directly, and onResumeEx rebuilds _card from the invites each time it
     * runs.
     */
    public static class FragmentViewModel extends ViewModel {
        private TicketBuilder _ticketBuilder;
        private GCard _card;

        public void setTicketBuilder(TicketBuilder ticketBuilder) {
            _ticketBuilder = ticketBuilder;
        }

        public void setCard(GCard card) {
            _card = card;
        }
    }

    /**
     * Same as newInstance with no card; the view model's card is then set to null.
     */
    public static FragmentConfigurator newInstance(TicketBuilder ticketBuilder) {
        return newInstance(ticketBuilder, null);
    }

    @Override
    public String getTitle()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // The title depends on the builder type. New, Favorite, NewFromUrl and any other type fall
        // through to the share prompt text.
        if (TicketBuilder.Type.Modify == viewModel._ticketBuilder._type)
        {
            return getContext().getString(R.string.briroto_configurator_title_modify);
        }
        else if (TicketBuilder.Type.NewFavorite == viewModel._ticketBuilder._type)
        {
            return getContext().getString(R.string.briroto_configurator_title_favorite);
        }
        else if (TicketBuilder.Type.ModifyFavorite == viewModel._ticketBuilder._type)
        {
            return getContext().getString(R.string.edit_favorite);
        }
        else
        {
            return getContext().getString(R.string.share_prompt_button);
        }
    }

    @Override
    public boolean wantLocation()
    {
        return true;
    }

    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Without a view the menu is left untouched; this return also skips the superclass call.
        if (null == getView())
        {
            return;
        }

        // Favorites get no send action; only editing one offers a save action.
        if (_isNewFavorite || _isEditFavorite)
        {
            // A new favorite gets no action item, because it is saved through the favorite row,
            // whose dialog callback pops the fragment. Only editing a favorite shows save.
            if (_isEditFavorite)
            {
                // Inflate the menu; this adds items to the action bar if it is present.
                inflater.inflate(R.menu.save, menu);
                MenuItem item = menu.findItem(R.id.menuitem_save);
                H.recolorMenuItem(getContext(), item);
            }
        }
        else
        {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.share, menu);
            MenuItem item = menu.findItem(R.id.menuitem_send);
            H.recolorMenuItem(getContext(), item);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Send covers both new shares and modifications; startSendOrModify chooses between them
        // with _isModify.
        if (item.getItemId() == R.id.menuitem_send)
        {
            startSendOrModify();
            return true;
        }
        else if (item.getItemId() == R.id.menuitem_save)
        {
            saveEditedFavorite();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // Without a builder there is nothing to configure. The fragment pops itself and returns no
        // view, and the framework then skips onViewCreated.
        if (viewModel._ticketBuilder == null)
        {
            Debug.log(Debug.WARNING, "FragmentConfigurator created with no TicketBuilder");
            popFragment();
            return null;
        }

        // If this is an edit favorite, track the index of the original for persistence.
        if (TicketBuilder.Type.ModifyFavorite == viewModel._ticketBuilder._type)
        {
            // Starts at -1 so that an edited favorite no longer in the list stays unmatched.
            // Matching is by reference only, unlike establishFavoriteIndex, which also tries value
            // equality.
            _editedFavoriteIndex = -1;
            GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
            if (null != favoritesManager)
            {
                GArray<GTicket> favorites = Helpers.emptyIfNull(favoritesManager.getFavorites());
                final int count = favorites.length();
                for (int ii = 0; ii < count; ++ii)
                {
                    GTicket favorite = favorites.at(ii);
                    if (favorite == viewModel._ticketBuilder.getTicket())
                    {
                        // Found it.
                        _editedFavoriteIndex = ii;
                        break;
                    }
                }
            }
        }

        // Built on each view creation from the builder's ticket. applyConfiguratorFlags reads it,
        // and so do the URL return paths in onDestroy and doSend.
        _urlParameters = new UrlParameterHolder(viewModel._ticketBuilder.getTicket());

        // If sharing to a card, add it to the invite list.
        if (null != viewModel._card)
        {
            // The card becomes an invite built from its id and name and is appended to the
            // builder's invite list with the other recipients.
            InviteBuilder inviteBuilder = new InviteBuilder(
                    true,
                6,
                viewModel._card.getId(),
                viewModel._card.getName(),
                    false,
                    true);
            viewModel._ticketBuilder._invites.add(inviteBuilder);
        }

        return inflater.inflate(R.layout.fragment_configurator, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // Nothing to record without a ticket builder.
        if (null == viewModel._ticketBuilder)
        {
            return;
        }

        // A new share that is neither completed nor a modification counts as cancelled. The
        // builder's current ticket and travel mode go into the cancel event.
        if (!_isModify && !_complete)
        {
            ShareSendEvent.instance().setTicket(viewModel._ticketBuilder.toTicket());

            ShareSendEvent.instance().setTravelMode(viewModel._ticketBuilder._travelMode);
            ShareSendEvent.instance().saveShareCancelEvent();
        }

        // The battery whitelist event is saved on every destroy that has a builder, whether or not
        // the request was shown.
        BatteryWhitelistEvent.instance().saveEvent();

        // If the active card has a pending ticket builder, send its invites to the card.
        TicketBuilder draftBuilder = G.get().getActiveCardManager().getTicketBuilder();
        // A pending draft builder and an active card must both be present. Each draft invite is
        // converted, recorded as a recipient, and sent to the card as a card invite.
        GCard activeCard = G.get().getActiveCardManager().getActiveCard();
        if (null != draftBuilder && null != activeCard)
        {
            GRecipientsManager recipientsManager = G.get().getBriroto().getRecipientsManager();
            final LinkedList<InviteBuilder> invites = draftBuilder._invites;
            for (InviteBuilder invite : invites)
            {
                // Done editing the invite; send it to the group.
                final GInvite finished = invite.toInvite();
                recipientsManager.addRecipient(finished);
                activeCard.sendCardInvite(BrirotoFactory.createCardInvite(finished));
            }
            // Clearing the draft keeps its invites from being sent to the card again on a later
            // destroy.
            G.get().getActiveCardManager().setTicketBuilder(null);
        }

        // If this ticket came from a "share by url" and was not sent, notify the cancel url.
        if (!_complete && TicketBuilder.Type.NewFromUrl == viewModel._ticketBuilder._type && !Helpers.isEmpty(_urlParameters.getReturnCancelUrl()))
        {
            // The cancel URL opens only when some activity resolves it; otherwise the cancel goes
            // unreported.
            Uri eventUri = Uri.parse(_urlParameters.getReturnCancelUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, eventUri);
            final PackageManager packageManager = getContext().getPackageManager();
            if (intent.resolveActivity(packageManager) != null)
            {
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // onViewCreated runs only after onCreateView returned a view, which requires a builder, so
        // the builder is present here.
        _isSendingFavorite = TicketBuilder.Type.Favorite == viewModel._ticketBuilder._type;

        view.findViewById(R.id.layout_recipients).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The recipients editor receives the same builder object; its changes show when
                // onResumeEx refreshes the rows.
                FragmentRecipients fragmentRecipients = FragmentRecipients.newInstance(viewModel._ticketBuilder, false);
                pushFragment(fragmentRecipients);
            }
        });

        _premiumSharesLayout = view.findViewById(R.id.layout_premium_share);
        _premiumSharesLayout.setOnClickListener(v -> openPremiumShareMenu());
        _textPremiumShare = view.findViewById(R.id.text_premium_share);

        _timer = view.findViewById(R.id.g_timer);
        _circleTimer = view.findViewById(R.id.circle_timer);
        _timerDisplay = view.findViewById(R.id.timer_display);
        _travelModeCar = view.findViewById(R.id.car);
        _travelModeBike = view.findViewById(R.id.bike);
        _travelModeWalk = view.findViewById(R.id.walk);
        _xoaLayout = view.findViewById(R.id.layout_xoa);
        _xoaToggle = view.findViewById(R.id.xoa_toggle);
        _favoriteLayout = view.findViewById(R.id.layout_favorite);
        _alertText = view.findViewById(R.id.alert_text);
        // This fragment listens to both timers. The curved timer reports through the
        // three-argument onDurationChanged, and the circle timer reports through the one-argument
        // form.
        _timer.setCurvedGTimerChangeListener(this);
        _circleTimer.setListener(this);

        _travelModeCar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The buttons pass true, so the ETA is fetched even for a favorite and the change
                // is logged. Modes 1, 2 and 3 match the car, bike and walk images in
                // setTravelMode.
                setTravelMode(1, true);
            }
        });

        _travelModeBike.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setTravelMode(2, true);
            }
        });

        _travelModeWalk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setTravelMode(3, true);
            }
        });

        _xoaLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleXoa();
            }
        });

        _favoriteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // _favoriteIndex stays -1 until establishFavoriteIndex, run here or after a
                // completed save, finds the ticket among the favorites.
                if (_favoriteIndex >= 0)
                {
                    // Already a favorite; let the user rename it.
                    renameFavorite();
                }
                else
                {
                    // Not a favorite yet.  Save it and immediately give it a name.
                    saveToFavorites();
                }
            }
        });

        View messageLayout = view.findViewById(R.id.layout_message);
        messageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The message and destination editors also edit the shared builder. A new
                // destination object makes the next resume clear the ETA cache and possibly fetch
                // a new ETA.
                pushFragment(FragmentMessage.newInstance(viewModel._ticketBuilder));
            }
        });
        View destinationLayout = view.findViewById(R.id.layout_destination);
        destinationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushFragment(FragmentDestination.newInstance(viewModel._ticketBuilder));
            }
        });

        // Exactly one timer is visible; the other still receives durations and ETAs.
        _circleTimer.setVisibility((G.get().isGTimerEnabled()) ? View.VISIBLE : View.GONE);
        _timer.setVisibility((!G.get().isGTimerEnabled()) ? View.VISIBLE : View.GONE);

        _textDuration = view.findViewById(R.id.text_duration);

        // Default to driving when there is no directions manager.
        int travelMode = 1;
        GDirectionsManager directionsManager = G.get().getBriroto().getDirectionsManager();
        if (null != directionsManager)
        {
            travelMode = directionsManager.getTravelMode();
        }
        // The starting mode comes from the directions manager and replaces the builder's mode.
        // Passing false keeps this from being logged and, for a favorite, keeps it from fetching
        // an ETA.
        setTravelMode(travelMode, false);

        // If we have a pending search text, immediately push the destination picker.
        if (!Helpers.isEmpty(viewModel._ticketBuilder._searchText))
        {
            // Pending search text means a destination is wanted first, so the picker is pushed on
            // top of this screen right away.
            FragmentDestination fragmentDestination = FragmentDestination.newInstance(viewModel._ticketBuilder);
            pushFragment(fragmentDestination);
        }

        // Establish the favorite index up front.
        establishFavoriteIndex();

        // The flags are applied after the click listeners above, so locked rows can be made
        // unclickable.
        applyConfiguratorFlags();
    }

    private void applyConfiguratorFlags()
    {
        View rootView = getView();
        if (null == rootView)
        {
            return;
        }

        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        View recipientsLayout = rootView.findViewById(R.id.layout_recipients);
        // Read-only and delete-only both lock the recipients row, but only when invites exist;
        // with no invites the row stays editable.
        if (_urlParameters.isRecipientsReadOnly() || _urlParameters.isRecipientDeleteOnly())
        {
            if (viewModel._ticketBuilder._invites.size() > 0)
            {
                recipientsLayout.setClickable(false);
                final ImageView deleteButton = rootView.findViewById(R.id.recipient_secondary_action);
                H.setVisibility(deleteButton, View.VISIBLE);
                // Delete-only swaps the lock for a delete button. Tapping it drops every invite,
                // blanks the text and restores the lock icon, while the row stays unclickable.
                if (_urlParameters.isRecipientDeleteOnly())
                {
                    deleteButton.setImageResource(R.drawable.btn_delete_field);
                    deleteButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View onClickView)
                        {
                            deleteButton.setImageResource(com.briroto.android.mapfragment.R.drawable.btn_lock_normal);
                            viewModel._ticketBuilder._invites.clear();
                            TextView recipientsTextField = rootView.findViewById(R.id.text_recipients);
                            H.setText(recipientsTextField, "");
                        }
                    });
                }
            }
        }

        View messageLayout = rootView.findViewById(R.id.layout_message);
        // Unlike recipients, the message row is locked whether or not a message is present.
        if (_urlParameters.isMessageReadOnly() || _urlParameters.isMessageDeleteOnly())
        {
            messageLayout.setClickable(false);
            final ImageView deleteButton = rootView.findViewById(R.id.message_secondary_action);
            H.setVisibility(deleteButton, View.VISIBLE);
            if (_urlParameters.isMessageDeleteOnly())
            {
                deleteButton.setImageResource(R.drawable.btn_delete_field);
                deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View onClickView)
                    {
                        deleteButton.setImageResource(com.briroto.android.mapfragment.R.drawable.btn_lock_normal);
                        viewModel._ticketBuilder._message = null;
                        TextView messageTextField = rootView.findViewById(R.id.text_message);
                        H.setText(messageTextField, "");
                    }
                });
            }
        }

        // Hiding is independent of locking; a hidden row may still have been locked above.
        H.setVisibility(messageLayout, _urlParameters.isMessageHidden() ? View.GONE : View.VISIBLE);

        View destinationLayout = rootView.findViewById(R.id.layout_destination);
        if (_urlParameters.isDestinationReadOnly() || _urlParameters.isDestinationDeleteOnly())
        {
            destinationLayout.setClickable(false);
            final ImageView deleteButton = rootView.findViewById(R.id.destination_secondary_action);
            H.setVisibility(deleteButton, View.VISIBLE);
            if (_urlParameters.isDestinationDeleteOnly())
            {
                deleteButton.setImageResource(R.drawable.btn_delete_field);
                deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View onClickView)
                    {
                        deleteButton.setImageResource(com.briroto.android.mapfragment.R.drawable.btn_lock_normal);
                        viewModel._ticketBuilder._destination = null;
                        TextView destinationTextField = rootView.findViewById(R.id.text_destination);
                        H.setText(destinationTextField, "");
                    }
                });
            }
        }
        H.setVisibility(destinationLayout, _urlParameters.isDestinationHidden() ? View.GONE : View.VISIBLE);

        if (_urlParameters.isDurationReadOnly())
        {
            // Read-only duration disables touch on the curved timer and shows the lock icon.
            _timer.setIsTouchEnabled(false);
            View timerLock = rootView.findViewById(R.id.duration_secondary_action);
            H.setVisibility(timerLock, View.VISIBLE);
        }
    }

    /**
     * Expire-time changes need no handling; only durations feed the builder.
     */
    @Override
    public void onExpireTimeChanged(long expireTime) {
        // Pass
    }

    /**
     * Circle timer callback. Only the builder and the label update here; the long-duration alert
     * and the timer analytics are handled only in the curved-timer callback.
     */
    @Override
    public void onDurationChanged(long duration) {
        updateDuration(duration);
    }

    @Override
    public void onStartTrackingTouch(CurvedGTimer timer)
    {
        _timerDisplay.onStartTrackingTouch(timer);
    }

    @Override
    public void onStopTrackingTouch(CurvedGTimer timer)
    {
        _timerDisplay.onStopTrackingTouch(timer);
    }

    @Override
    public void onDurationChanged(CurvedGTimer timer, long duration, boolean byUser)
    {
        _timerDisplay.onDurationChanged(timer, duration, byUser);
        updateDuration(duration);

        // Only changes made by the user count for analytics.
        if (byUser)
        {
            ShareSendEvent.instance().didMoveTimer();
        }

        int alertVisibility = View.INVISIBLE;
        long time = duration;

        // The threshold is 4 × 60 × 60 × 1000 = 14,400,000 ms. INVISIBLE, unlike GONE, keeps the
        // alert's space, so the layout does not shift.
        if (time >= 4 * 60 * 60 * 1000)
        {
            // Four hours or longer
            alertVisibility = View.VISIBLE;
        }
        _alertText.setVisibility(alertVisibility);
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();

        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // Without a builder the screen has nothing to show. Unlike onCreateView, this path does
        // not pop the fragment.
        if (viewModel._ticketBuilder == null)
        {
            Debug.log(Debug.WARNING, "FragmentConfigurator resumed with no TicketBuilder");
            return;
        }

        _isModify = TicketBuilder.Type.Modify == viewModel._ticketBuilder._type;
        _isNewFavorite = TicketBuilder.Type.NewFavorite == viewModel._ticketBuilder._type;
        _isEditFavorite = TicketBuilder.Type.ModifyFavorite == viewModel._ticketBuilder._type;

        // If we don't have an explicit duration set and this isn't a
        // modification attempt, set it.
        if (!_isModify && viewModel._ticketBuilder._durationMs < 0)
        {
            // Negative means no duration was set, and a new share defaults to 1,800,000 ms, which
            // is 30 minutes. A modification leaves the value alone, so -1 still means "no change"
            // for doModify.
            viewModel._ticketBuilder._durationMs = 1800000L;
        }

        // Lock in a private group for sharing if one was specified.
        viewModel._card = null;
        // The card is rebuilt from the invites on each resume. The first private-group invite's
        // raw address is looked up as a card id, and the card stays null when there is no such
        // invite or no matching card.
        for (InviteBuilder invite : viewModel._ticketBuilder._invites)
        {
            if (invite.isPrivateGroup())
            {
                viewModel._card = G.get().getBriroto().getCardManager().findCardByCardId(invite.getRawAddress());
                break;
            }
        }

        final View rootView = getView();
        if (null == rootView)
        {
            return;
        }

        // A modified private-group share cannot change its recipients, so the row stops responding
        // to taps.
        if (_isModify && (null != viewModel._card))
        {
            // Can't un-share a private group.
            View destinationView = rootView.findViewById(R.id.layout_recipients);
            destinationView.setClickable(false);
        }

        // Only allow "add to favorites" for the general ticket case.
        rootView.findViewById(R.id.layout_favorite).setVisibility((null == viewModel._card) ? View.VISIBLE : View.GONE);

        TextView recipientsTextField = rootView.findViewById(R.id.text_recipients);
        TextView messageTextField = rootView.findViewById(R.id.text_message);
        TextView destinationTextField = rootView.findViewById(R.id.text_destination);

        // Recipients List
        if (null == viewModel._card)
        {
            // Non-private group cases.
            if (!viewModel._ticketBuilder._invites.isEmpty())
            {
                H.setText(recipientsTextField, viewModel._ticketBuilder.getInviteNames());
            }
            else
            {
                H.setText(recipientsTextField, "");
            }
        }
        else
        {
            // Private group case.
            H.setText(recipientsTextField, viewModel._card.getName());
        }

        // Duration
        long duration = _isModify && (-1L == viewModel._ticketBuilder._durationMs) ?
                Math.max(0, viewModel._ticketBuilder.getTicket().getExpireTime() - BrirotoUtils.currentTime()) :
                Math.max(viewModel._ticketBuilder._durationMs, 0);

        // For a modification with no new duration, the timers show the time left on the ticket,
        // clamped at 0. Example: an expiry 2,700,000 ms from now shows 45 minutes. Otherwise the
        // builder's duration is shown, with negatives shown as 0.
        _timer.setDuration(duration);
        _circleTimer.setDurationMode(duration);

        // Message
        if (!Helpers.isEmpty(viewModel._ticketBuilder._message))
        {
            H.setText(messageTextField, viewModel._ticketBuilder._message);
        }
        else
        {
            H.setText(messageTextField, "");
        }

        // Destination
        if (null != viewModel._ticketBuilder._destination && viewModel._ticketBuilder._destination.hasLocation())
        {
            // A destination without a location counts as none. One with a location but no name
            // gets a placeholder label.
            if (!Helpers.isEmpty(viewModel._ticketBuilder._destination.getName()))
            {
                H.setText(destinationTextField, viewModel._ticketBuilder._destination.getName());
            }
            else
            {
                H.setText(destinationTextField, R.string.briroto_configurator_destination_no_name);
            }
        }
        else
        {
            H.setText(destinationTextField, "");
        }

        // Assigned whenever it is still null, so it stays null only while the builder has no
        // destination.
        if (_originalDestination == null)
        {
            _originalDestination = viewModel._ticketBuilder._destination;  // set the original destination so that we can know if it changed
        }

        // This is a reference comparison. Any new PlaceBuilder object counts as a change, even for
        // the same place, and clears the cached ETAs.
        if (_previousDestination != viewModel._ticketBuilder._destination)
        {
            _previousDestination = viewModel._ticketBuilder._destination;
            invalidateEtaCache();

            // For a favorite, the ETA is fetched only when the destination differs by value from
            // the one it came with, so the favorite's own duration is kept otherwise.
            if (!_isSendingFavorite || !PoiHelpers.arePlaceBuildersEqual(_originalDestination, viewModel._ticketBuilder._destination))
            {
                // Fetch ETA if we have a destination and a travel mode.
                // Don't use downloaded duration from favorites.
                if (null != viewModel._ticketBuilder._destination && 0 != viewModel._ticketBuilder._travelMode)
                {
                    // Mode 0 means no travel mode and skips the fetch.
                    fetchEta(viewModel._ticketBuilder._travelMode);
                }
            }
        }

        // Select the correct premium group; a new selection may have been made via the
        // secondary popup menu.
        updateSelectedPremiumShare();

        // The XOA row shows only with a located destination. The toggle text reflects the config
        // value, which carries over between shares.
        updateXoaVisibility();
        updateXoaToggle();

        // Whitelist Method
        if (!showBatteryWhiteListExplanationIfNeeded())
        {
            // The explanation helper returns true when it has dealt with the case, either by an
            // opt-out or by showing its dialog. Only on false is the system request made directly.
            showBatteryWhitelistIfNeeded();
        }

        updateFavoriteName();
        // Runs on each resume but shows its dialog at most once, guarded by a stored flag.
        showViewerNotificationSettingsIfNeeded();
    }

    private boolean showBatteryWhiteListExplanationIfNeeded()
    {
        boolean showExplanation = true;

        // Opting out skips both the explanation and the system request, because returning true
        // keeps the caller from requesting.
        if (G.get().getBoolPref("dont_show_whitelist_explanation", false))
        {
            // Opted out; the whitelist request is skipped as well.
            return true;
        }
        else if (_showExplanationIfNeeded && H.isBatteryOptimized())
        {
            // Cleared before the dialog is pushed, so a later resume cannot push a second one.
            _showExplanationIfNeeded = false;
            G.get().getWindowManager().pushDialog(DialogBatteryWhitelistExplanation.newInstance(new DialogBatteryWhitelistExplanation.ExplanationResponseListener()
            {
                @Override
                public void onResponse(boolean accepted)
                {
                    if (accepted)
                    {
                        showBatteryWhitelistIfNeeded();
                    }
                }
            }));
        }
        else
        {
            // Trace: on the first resume the flag starts false, so this returns false and the
            // caller requests directly. That request sets the flag. If the user comes back still
            // optimized, the next resume shows the explanation, and accepting it requests again.
            showExplanation = false;
        }

        return showExplanation;
    }

    private void showBatteryWhitelistIfNeeded()
    {
        // Any exception here, for example when no settings activity handles the intent, is
        // swallowed and nothing is requested.
        try
        {
            Context context = getContext();
            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            String packageName = G.get().getPackageName();

            // Nothing is requested once the app is already exempt from battery optimizations.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName))
            {
                Intent intent = new Intent();

                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request action needs the package URI to name this app.
                intent.setData(Uri.parse("package:" + packageName));

                startActivity(intent);
                // Set only after the request has started, so the explanation shows only on a
                // resume that follows a request.
                _showExplanationIfNeeded = true;

                BatteryWhitelistEvent.instance().setDialogDisplayed();
            }
        }
        catch(Exception e)
        {
            // No Op
        }
    }

    @Override
    public void onUserActionComplete()
    {
        // pass
    }

    private void openPremiumShareMenu()
    {
        DialogSelectPremiumShare dialog = DialogSelectPremiumShare.newInstance(new DialogSelectPremiumShare.DialogSelectPremiumShareListener() {
            @Override
            public void shareSelected(GPremiumInvite invite) {
                // A null selection is stored as id 0. The mru_premium_share value is what
                // updateSelectedPremiumShare falls back to when the ticket names no live premium
                // group.
                long iid = 0;
                if (null != invite)
                {
                    iid = invite.getId();
                }

                // Remember this for next time.
                G.get().putPref("mru_premium_share", iid);
                G.get().commitPrefs();

                ViewModelStoreOwner owner = viewModelStoreOwner();

                ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String modelName = modelClass.getQualifiedName();
                if (null == modelName)
                {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
                // The id goes on the builder and on every invite, so updateSelectedPremiumShare
                // finds it whichever path it checks.
                viewModel._ticketBuilder._premiumInviteId = iid;
                if (!viewModel._ticketBuilder._invites.isEmpty())
                {
                    for(InviteBuilder invitation : viewModel._ticketBuilder._invites)
                    {
                        invitation.getInvite().setPremiumInviteId(iid);
                    }
                }
                updateSelectedPremiumShare();
            }
        });
        G.get().getWindowManager().pushDialog(dialog);
    }

    // Returns true if there are no private groups or tags associated
    // with the current ticket builder.
    private boolean isPremiumShareAllowed()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return false;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // Any private-group or group-type invite disables premium sharing; an empty invite list
        // allows it.
        for (InviteBuilder invitation : viewModel._ticketBuilder._invites)
        {
            // Group invites are the ones checkReshareToActiveTag treats as tags.
            if (invitation.isPrivateGroup() || invitation.getType() == GInvite.TYPE_GROUP)
            {
                return false;
            }
        }
        return true;
    }

    // Updates the UI confirming the user's selected Premium Share value.
    private void updateSelectedPremiumShare()
    {
        // Remove the view if the user is not a premium share member.
        if (!G.get().getBriroto().getPremiumInvitesManager().isPremiumShareMember())
        {
            // For a non-member the remembered choice is dropped, the row is hidden, and nothing
            // below runs.
            G.get().removePref("mru_premium_share");
            G.get().commitPrefs();
            _premiumSharesLayout.setVisibility(View.GONE);
            return;
        }

        // Disable if premium sharing is not allowed for these invites.
        if (!isPremiumShareAllowed())
        {
            // Disallowed invites show none in the tertiary color; the builder's premium id is left
            // as is.
            _premiumSharesLayout.setEnabled(false);
            _textPremiumShare.setTextColor(H.getColorForCurrentTheme(getContext(), R.attr.tertiaryTextColor));
            _textPremiumShare.setText(getString(R.string.common_none));
            return;
        }

        _textPremiumShare.setTextColor(H.getColorForCurrentTheme(getContext(), R.attr.primaryTextColor));
        _premiumSharesLayout.setEnabled(true);

        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // The current ticket may have a premium group assigned if it came from
        // history or favorites.
        long iid = 0;
        boolean found = false;
        // History and favorite tickets first try the builder's own premium id, then the ids on its
        // invites. The first id that still resolves is shown and remembered.
        if (Helpers.safeEquals("hst", viewModel._ticketBuilder._source) ||
                Helpers.safeEquals("fav", viewModel._ticketBuilder._source))
        {
            // Make sure the builder's value is valid before using it.
            iid = viewModel._ticketBuilder._premiumInviteId;
            if (iid > 0)
            {
                GPremiumInvite invite = G.get().getBriroto().getPremiumInvitesManager().findPremiumInviteById(iid);
                if (null != invite)
                {
                    // Still an active live premium group.
                    found = true;

                    // Remember this for more immediate use next time.
                    G.get().putPref("mru_premium_share", iid);
                    G.get().commitPrefs();

                    // Present it.
                    _textPremiumShare.setText(invite.getName());
                }
            }

            // Check the invites.
            if (!found && viewModel._ticketBuilder._invites.isEmpty() == false)
            {
                for (InviteBuilder invitation : viewModel._ticketBuilder._invites)
                {
                    if (invitation.getInvite() == null)
                    {
                        continue;
                    }

                    // iid keeps the last id read, so after the loop it belongs to the last invite
                    // that had a GInvite.
                    iid = invitation.getInvite().getPremiumInviteId();
                    if (iid > 0)
                    {
                        GPremiumInvite invite = G.get().getBriroto().getPremiumInvitesManager().findPremiumInviteById(iid);
                        if (null != invite)
                        {
                            // Still an active live premium group.
                            found = true;

                            // Remember this for more immediate use next time.
                            G.get().putPref("mru_premium_share", iid);
                            G.get().commitPrefs();

                            // Present it.
                            _textPremiumShare.setText(invite.getName());

                            // We're all done.
                            break;
                        }
                    }
                }

                // If the invites carry no premium group, prompt for one.
                if (!found && 0 == iid)
                {
                    // Remember this for more immediate use next time.
                    G.get().putPref("mru_premium_share", iid);
                    // Reached when no id resolved and the last id read was 0. Example: builder id
                    // 0 and two invites with id 0 give iid 0, so the remembered value becomes 0
                    // and the select prompt shows. A stale nonzero id falls through to the
                    // remembered-value fallback instead.
                    G.get().commitPrefs();

                    // Present it.
                    _textPremiumShare.setText(R.string.select_premium_share);
                    found = true;
                }
            }
        }

        // From a shortcut, the builder may already carry the premium group.
        if (Helpers.safeEquals("shortcut", viewModel._ticketBuilder._source))
        {
            // Shortcut tickets use only the builder's id; their invites are not checked.
            iid = viewModel._ticketBuilder._premiumInviteId;
            if (iid > 0)
            {
                GPremiumInvite invite = G.get().getBriroto().getPremiumInvitesManager().findPremiumInviteById(iid);
                if (null != invite)
                {
                    G.get().putPref("mru_premium_share", iid);
                    G.get().commitPrefs();
                    _textPremiumShare.setText(invite.getName());
                    found = true;
                }
            }
        }

        // Otherwise fall back to the premium group from last use.
        if (!found)
        {
            // With no match from the ticket, the remembered id is looked up, defaulting to 0. An
            // id that no longer resolves shows the select prompt.
            iid = G.get().getLongPref("mru_premium_share", 0L);
            GPremiumInvite invite = G.get().getBriroto().getPremiumInvitesManager().findPremiumInviteById(iid);
            if (null != invite)
            {
                _textPremiumShare.setText(invite.getName());
            }
            else
            {
                // Initial default.
                _textPremiumShare.setText(R.string.select_premium_share);
            }
        }
    }

    private void renameFavorite()
    {
        // Without consent, the consent dialog is shown, and on grant this method runs again from
        // the start; a denial does nothing. saveEditedFavorite, saveToFavorites and
        // startSendOrModify follow the same pattern.
        if(!G.get().getBriroto().getConsentManager().hasConsent())
        {
            G.get().showConsentDialog(new FragmentConsent.ConsentListener()
            {
                @Override
                public void onConsentDenied()
                {
                    // No Op
                }

                @Override
                public void onConsentGranted()
                {
                    renameFavorite();
                }
            });
        }
        else
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();

            ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
            String modelName = modelClass.getQualifiedName();
            if (null == modelName)
            {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

            // The dialog gets the builder's ticket and the current index. After a rename, the
            // label is re-read from the favorites list at that index.
            DialogRenameFavorite dialog = DialogRenameFavorite.newInstance(new DialogRenameFavorite.RenameFavoriteListener() {
                @Override
                public void renameComplete()
                {
                    // Log the event.
                    ShareSendEvent.instance().didRenameFavorite();
                    // Show the new name.
                    updateFavoriteName();
                }
            }, viewModel._ticketBuilder.getTicket(), _favoriteIndex);
            G.get().getWindowManager().pushDialog(dialog);
        }
    }

    // Saves to the edited favorite and closes the configurator.
    private void saveEditedFavorite()
    {
        if(!G.get().getBriroto().getConsentManager().hasConsent())
        {
            G.get().showConsentDialog(new FragmentConsent.ConsentListener()
            {
                @Override
                public void onConsentDenied()
                {
                    // No Op
                }

                @Override
                public void onConsentGranted()
                {
                    saveEditedFavorite();
                }
            });
        }
        else
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();

            ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
            String modelName = modelClass.getQualifiedName();
            if (null == modelName)
            {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

            // Pull the current ticket data upon which to base the favorite.
            GTicket ticket = viewModel._ticketBuilder.toTicket();
            // A snapshot of the builder replaces the favorite at the index found in onCreateView,
            // and then the screen closes.
            G.get().getBriroto().getFavoritesManager().updateFavorite(ticket, _editedFavoriteIndex);
            popFragment();
        }
    }

    private void saveToFavorites()
    {
        if(!G.get().getBriroto().getConsentManager().hasConsent())
        {
            G.get().showConsentDialog(new FragmentConsent.ConsentListener()
            {
                @Override
                public void onConsentDenied()
                {
                    // No Op
                }

                @Override
                public void onConsentGranted()
                {
                    saveToFavorites();
                }
            });
        }
        else
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();

            ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
            String modelName = modelClass.getQualifiedName();
            if (null == modelName)
            {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

            // The dialog saves this snapshot; the callback below looks for the stored entry.
            GTicket ticket = viewModel._ticketBuilder.toTicket();
            DialogSaveFavorite dialog = DialogSaveFavorite.newInstance(ticket, new DialogSaveFavorite.SaveFavoriteListener()
            {
                @Override
                public void saveComplete(String ticketName)
                {
                    // Log the event.
                    ShareSendEvent.instance().didCreateFavorite();
                    // Find the saved favorite by value and name.
                    GTicket originalTicket = viewModel._ticketBuilder.toTicket();
                    GArray<GTicket> favorites = G.get().getBriroto().getFavoritesManager().getFavorites();
                    for (GTicket favorite : Helpers.emptyIfNull(favorites))
                    {
                        // A match needs an equal value and the name given in the dialog. The first
                        // such entry becomes the builder's original ticket.
                        if (favorite.isEqual(originalTicket) && Helpers.safeEquals(H.getTicketName(favorite), ticketName))
                        {
                            // The builder tracks the favorite.
                            viewModel._ticketBuilder._originalTicket = favorite;
                            break;
                        }
                    }
                    // The index search runs again after the builder points at the saved entry, so
                    // the row switches from save to rename.
                    establishFavoriteIndex();

                    // Update with new name and/or clear out when used from configurator.
                    updateFavoriteName();
                    // A new-favorite session ends here: the builder is cleared, _complete stops
                    // onDestroy from reporting a cancel, and the screen closes. Other types stay
                    // open, with the row now showing the favorite's name.
                    if (_isNewFavorite)
                    {
                        // Get out of here.
                        viewModel._ticketBuilder.clear();
                        _complete = true;
                        popFragment();
                    }
                }
            });
            G.get().getWindowManager().pushDialog(dialog);
        }
    }

    /**
     * Finds the builder's ticket in the favorites list, first by reference and then by value, and
     * stores its position. When nothing matches, _favoriteIndex keeps its earlier value. Example:
     * with favorites A, B, C and a builder ticket equal to B but not the same object, the first
     * pass ends at 3 and the second stops at 1, so _favoriteIndex becomes 1.
     */
    private void establishFavoriteIndex()
    {
        int index = 0;
        GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
        if (null != favoritesManager)
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();

            ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
            String modelName = modelClass.getQualifiedName();
            if (null == modelName)
            {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

            GArray<GTicket> favorites = Helpers.emptyIfNull(favoritesManager.getFavorites());
            final int count = favorites.length();
            for (index = 0; index < count; ++index)
            {
                GTicket favorite = favorites.at(index);
                if (favorite == viewModel._ticketBuilder.getTicket())
                {
                    // Matched by reference.
                    break;
                }
            }

            // An index equal to count means the reference pass found nothing.
            if (index >= count)
            {
                // Try again using value semantics.
                GTicket originalTicket = viewModel._ticketBuilder.getTicket();
                for (index = 0; index < count; ++index)
                {
                    GTicket favorite = favorites.at(index);
                    // A null builder ticket matches nothing in the value pass.
                    if ((null != originalTicket) && favorite.isEqual(originalTicket))
                    {
                        break;
                    }
                }
            }

            if (index >= count)
            {
                // Not found.
                return;
            }
        }
        _favoriteIndex = index;
    }

    // Updates the label and icon for the view.
    private void updateFavoriteName()
    {
        GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
        GArray<GTicket> favorites = favoritesManager.getFavorites();
        // An index outside the list, for example after a favorite was removed, is shown as not a
        // favorite.
        GTicket ticket = ((_favoriteIndex >= 0) && (_favoriteIndex < favorites.length())) ? favorites.at(_favoriteIndex) : null;
        ImageView icon;
        TextView content;

        View view = getView();
        if (null != (view))
        {
            icon = view.findViewById(R.id.icon_favorite);
            icon.setImageResource((ticket == null) ? R.drawable.add_to_favorites_unselected : R.drawable.add_to_favorites_selected);
            content = view.findViewById(R.id.text_favorite);
            content.setText((ticket == null) ? G.getStr(R.string.favorite_name_hint) : H.getTicketName(ticket));
        }
    }

    private void setTravelMode(int mode, boolean pickedByUser)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // The mode is stored on the builder. doSend and doModify save it as the default mode when
        // it differs from the current one.
        viewModel._ticketBuilder._travelMode = mode;
        _travelModeCar.setImageResource((viewModel._ticketBuilder._travelMode == 1) ? R.drawable.mot_car_selected : R.drawable.mot_car_unselected);
        _travelModeBike.setImageResource((viewModel._ticketBuilder._travelMode == 2) ? R.drawable.mot_biking_selected : R.drawable.mot_biking_unselected);
        _travelModeWalk.setImageResource((viewModel._ticketBuilder._travelMode == 3) ? R.drawable.mot_walking_selected : R.drawable.mot_walking_unselected);

        // Mode 0 leaves every icon unselected and fetches nothing. Otherwise an ETA is fetched,
        // except for a favorite whose mode was not picked by the user, which keeps the favorite's
        // duration.
        if (0 != mode)
        {
            // Fetch the ETA if picked by the user or not sending a favorite.
            if (pickedByUser || !_isSendingFavorite)
            {
                fetchEta(mode);
            }
        }

        // Log the mode if choice origination was from user.
        if (pickedByUser)
        {
            ShareSendEvent.instance().didChangeTravelMode();
        }
    }

    private void toggleXoa()
    {
        GConfig config = G.get().getBriroto().getConfig();
        if (null != config)
        {
            // Flips between 1 and 2, and any value other than 1 becomes 1. The config is saved, so
            // the choice carries over to later shares.
            int xoa = (config.getExpireOnArrival() == 1) ? 2 : 1;
            config.setExpireOnArrival(xoa);
            config.save();
        }
        updateXoaToggle();
    }

    private void updateXoaToggle()
    {
        GConfig config = G.get().getBriroto().getConfig();
        // Value 2 highlights On, and any other value highlights Off. Example: toggleXoa from 1
        // stores 2, and this method then renders On in bold primary color and Off in tertiary
        // color.
        boolean xoaButtonSelected = (config.getExpireOnArrival() == 2);
        int colorSelected = H.getColorForCurrentTheme(getContext(), R.attr.primaryTextColor);
        int colorUnselected = H.getColorForCurrentTheme(getContext(), R.attr.tertiaryTextColor);

        FormattedTextBuilder ftb = new FormattedTextBuilder();
        ftb.beginColor((xoaButtonSelected) ? colorSelected : colorUnselected);
        if (xoaButtonSelected)
        {
            ftb.beginBold();
        }
        ftb.append(G.getStr(R.string.toggle_on));
        if (xoaButtonSelected)
        {
            ftb.endBold();
        }
        ftb.endColor();
        ftb.append(" / ");
        ftb.beginColor(xoaButtonSelected ? colorUnselected : colorSelected);
        if (!xoaButtonSelected)
        {
            ftb.beginBold();
        }
        ftb.append(G.getStr(R.string.toggle_off));
        if (!xoaButtonSelected)
        {
            ftb.endBold();
        }
        ftb.endColor();
        _xoaToggle.setText(ftb.toSpanned());
    }

    private void updateXoaVisibility()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // XOA is only available if a destination is set.
        int visibility = View.GONE;
        // Expire on arrival needs a place to arrive at, so the row shows only for a destination
        // with a location.
        if (null != viewModel._ticketBuilder._destination && viewModel._ticketBuilder._destination.hasLocation())
        {
            visibility = View.VISIBLE;
        }
        _xoaLayout.setVisibility(visibility);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object object)
    {
        // Briroto ETA event?
        if (19 == type)
        {
            // Bit 1 carries a result and bit 2 a failure. A result with an ETA of 0 is also
            // treated as a failure and is not cached.
            if (0 != (code & 1))
            {
                // Extract the route.
                GDirections directions = Helpers.tryCast(object, GDirections.class);
                long eta = directions.getEta();
                if (0 == eta)
                {
                    // Error.
                    G.get().showSnack(R.string.toast_eta_failed, 3000);
                    return;
                }

                ViewModelStoreOwner owner = viewModelStoreOwner();

                ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String modelName = modelClass.getQualifiedName();
                if (null == modelName)
                {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

                // Always cache the ETA; the user may switch back and forth between driving, biking,
                // or walking and won't want to wait for us to refetch.
                viewModel._ticketBuilder._etaCache.put(directions.getTravelMode(), eta);

                // If this ETA is for the current travel mode, adjust the timer display.
                // For now, assume that the destination is the same.
                if (viewModel._ticketBuilder._travelMode == directions.getTravelMode())
                {
                    // ETAs for other modes are only cached. They take effect when the user
                    // switches to that mode, through the cache check in fetchEta.
                    adjustTimerWithEta(eta, directions.getTravelMode());
                }
            }
            else if (0 != (code & 2))
            {
                // Error.  Too bad.
                G.get().showSnack(R.string.toast_eta_failed, 3000);
            }
        }
    }

    /**
     * Static entry that lets code outside this class run the send gates again.
     */
    static void invokeStartSendRetry(FragmentConfigurator fragment) {
        fragment.startSend();
    }

    private void startSend()
    {
        // Each gate below either pushes a dialog and returns, or lets the send go on. The
        // GPS-preferred and nickname dialogs call startSend again when done, and each is shown
        // once, so the retry moves past them.
        if(DialogLocationRequired.pushDialogIfNeeded(getContext()))
        {
            return;
        }

        final GConfig config = G.get().getBriroto().getConfig();
        // With sharing turned off in the config, sending stops here; the dialog gets callbacks
        // bound to this fragment.
        if (config != null && !config.isSharingLocation())
        {
            G.get().getWindowManager().pushDialog(DialogEnableSharing.newInstance(new DialogCallbacks(this)));
            return;
        }

        // Prompt to switch to GPS-only tracking if appropriate.
        if (_shownGpsPreferredDialog == false)
        {
            if (DialogGpsPreferred.pushDialogIfNeeded(getContext(), new DialogGpsPreferred.GpsPreferredListener() {
                @Override
                public void onGpsPreferredSend() {
                    // Back in, but the dialog is done and out of the way.
                    startSend();
                }
            }))
            {
                // Inhibit pushing the dialog twice.
                _shownGpsPreferredDialog = true;
                return;
            }
        }

        if (G.get().isGTimerEnabled())
        {
            // Checked only when the circle timer is in use. A negative duration means none was
            // chosen; the message returns without sending.
            if (_circleTimer != null && _circleTimer.getDuration() < 0)
            {
                G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(null, getString(R.string.select_a_duration), getString(android.R.string.ok), null, false, null));
                return;
            }
        }

        // If there is no nickname yet for this user, prompt before displaying the confirmation,
        // but only the first time around.
        if (!_shownNicknameDialog)
        {
            GUserManager userManager = G.get().getBriroto().getUserManager();
            if (null != userManager)
            {
                GUser user = userManager.getSelf();
                // Only an existing user with an empty nickname is prompted. The analytics event
                // records whether a nickname was then set.
                if ((null != user) && Helpers.isEmpty(user.getNickname()))
                {
                    _shownNicknameDialog = true;
                    ShareSendEvent.instance().setNicknameSet(false);
                    DialogSetNickname dialog = DialogSetNickname.newInstance(new DialogSetNickname.SetNicknameListener() {
                        @Override
                        public void onSetNicknameSend() {
                            ShareSendEvent.instance().setNicknameSet(true);
                            startSend();
                        }
                    }, true);
                    G.get().getWindowManager().pushDialog(dialog);
                    return;
                }
            }
        }

        // All gates have passed; the permission check decides whether doSend runs.
        askLocationPermissionAndSend();
    }

    private void startSendOrModify()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // Without a TicketBuilder there is nothing to send out or modify.
        if (null == viewModel._ticketBuilder)
        {
            return;
        }

        if(!G.get().getBriroto().getConsentManager().hasConsent())
        {
            G.get().showConsentDialog(new FragmentConsent.ConsentListener()
            {
                @Override
                public void onConsentDenied()
                {
                    // No Op
                }

                @Override
                public void onConsentGranted()
                {
                    startSendOrModify();
                }
            });
            return;
        }

        // A share without a card needs at least one recipient.
        if (null == viewModel._card && (null == viewModel._ticketBuilder._invites
                || viewModel._ticketBuilder._invites.size() <= 0
                || viewModel._ticketBuilder.toTicket().getInvites().length() <= 0))
        {
            // Without a card, the share needs invites in the builder and at least one invite in
            // the built ticket. A card share skips this check.
            G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(null, getString(R.string.send_no_recipients), getString(android.R.string.ok), null, false, null));
            return;
        }

        // Group invites already used by active tickets must be settled first. Button 1 expires
        // those tickets and then continues with the modify or the send; any other button stops
        // here.
        final List<GTicket> conflictedTickets = checkReshareToActiveTag();
        if (conflictedTickets.size() > 0)
        {
            G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(null, getString(R.string.reshare_to_tag_msg), getString(android.R.string.ok), getString(android.R.string.cancel), false, new DialogMsgBox.MsgBoxListener()
            {
                @Override
                public boolean onAction(DialogMsgBox box, int button)
                {
                    if (1 == button)
                    {
                        // Expire the active tickets already shared to the tag.
                        for (GTicket ticket : conflictedTickets)
                        {
                            ticket.expire();
                        }
                        // The modify branch returns before startSend, so a confirmed conflict
                        // leads to exactly one of the two.
                        if (_isModify)
                        {
                            doModify();
                            return true;
                        }
                        startSend();
                    }
                    return true;
                }
            }));
            return;
        }

        if (_isModify)
        {
            doModify();
        }
        else
        {
            startSend();
        }
    }

    private void askLocationPermissionAndSend() {
        // The snackbar needs a view and Dexter needs an activity, so nothing happens once either
        // is gone.
        if (getView() == null || getActivity() == null) {
            return;
        }
        // Any denial shows a 5000 ms snackbar. Its OK asks again while Android still allows a
        // rationale; otherwise it opens app info, where a permanent denial can be changed.
        SnackbarOnAnyDeniedMultiplePermissionsListener viewPermissionDeniedSnackbar = SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                .with(getView(), R.string.sending_location_rationale)
                .withDuration(5000)
                .withButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            askLocationPermissionAndSend();
                        }
                        else
                        {
                            // Permission is denied permanently.
                            // Open settings app in device
                            G.get().showAppInfo();
                        }
                    }
                })
                .build();
        BaseMultiplePermissionsListener viewPermissionGrantedListener = new BaseMultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report)
            {
                // The send goes ahead only when both fine and coarse location are granted; a
                // partial grant shows the snackbar and sends nothing.
                if (report.areAllPermissionsGranted())
                {
                    doSend();
                }
            }
        };
        // Dexter reports the check to both listeners: the snackbar listener reacts to denials, and
        // the other reacts to a full grant.
        CompositeMultiplePermissionsListener composite = new CompositeMultiplePermissionsListener(viewPermissionDeniedSnackbar, viewPermissionGrantedListener);
        Dexter.withContext(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ).withListener(composite)
                .check();
    }

    /**
     * Lists active history tickets that were already shared to any group invite in the builder. A
     * ticket appears once for each matching tag.
     */
    private List<GTicket> checkReshareToActiveTag() {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        FragmentViewModel viewModel = (FragmentViewModel) viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        List<GTicket> conflictedTickets = new ArrayList<>();
        LinkedList<InviteBuilder> invites = Helpers.emptyIfNull(viewModel._ticketBuilder._invites);
        for (InviteBuilder invitation : invites) {
            // Only group-type invites are checked; the raw address is the tag id looked up on each
            // ticket.
            if (GInvite.TYPE_GROUP == invitation.getType()) {
                String tagId = invitation.getRawAddress();
                GArray<GTicket> tickets = Helpers.emptyIfNull(G.get().getBriroto().getHistoryManager().getTickets());
                for (GTicket ticket : tickets) {
                    // The scan ends at the first inactive history ticket, so only the tickets
                    // before it are checked for this tag.
                    if (!ticket.isActive()) {
                        break;
                    }
                    GInvite tagInviteOfSend = ticket.findInviteByAddress(tagId);
                    if (null != tagInviteOfSend) {
                        conflictedTickets.add(ticket);
                    }
                }
            }
        }
        return conflictedTickets;
    }

    private void doSend()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // The built ticket is the one sent. Analytics record it and its travel mode before either
        // branch runs.
        GTicket ticket = viewModel._ticketBuilder.toTicket();

        ShareSendEvent.instance().setTicket(ticket);
        ShareSendEvent.instance().setTravelMode(viewModel._ticketBuilder._travelMode);
        ShareSendEvent.instance().saveShareSendEvent();

        // Private group processing?
        if (null != viewModel._card)
        {
            // A card share goes through the card's own sharing call, with the ticket wrapped in a
            // card ticket builder, and no progress dialog is shown.
            GCardTicketBuilder cardTicketBuilder = BrirotoFactory.createCardTicketBuilder(1);
            cardTicketBuilder.setTicket(ticket);
            viewModel._card.startSharing(cardTicketBuilder.getCardTicket());
        }
        else
        {
            // pendingRecipients stays null when the ticket has no invites; otherwise it lists them
            // in order for the progress dialog.
            LinkedList<GInvite> pendingRecipients = null;

            for (GInvite invite : Helpers.emptyIfNull(ticket.getInvites()))
            {
                if (null == pendingRecipients)
                {
                    pendingRecipients = new LinkedList<>();
                }
                pendingRecipients.add(invite);
            }

            G.get().getWindowManager().pushDialog(DialogSendProgress.newInstance(null, ticket, pendingRecipients, TicketBuilder.Type.New));
            // The theme and XOA properties below are set on the ticket after this send call
            // returns.
            G.get().sendTicket(ticket);

            // Override theme?
            String theme = G.get().getStringPref("DebugTheme", null);
            if (!Helpers.isEmpty(theme))
            {
                // A non-empty DebugTheme string sets the theme property on the ticket.
                GTicketPrivate ticketPrivate = (GTicketPrivate)ticket;
                ticketPrivate.setProperty(1L, 1L, "theme", new Primitive(theme));
            }

            // Record the expire-on-arrival mode on the ticket.
            int xoa = G.get().getBriroto().getConfig().getExpireOnArrival();
            // The current config value goes on the ticket as xoa_mode, matching the toggle shown
            // on this screen.
            GTicketPrivate ticketPrivate = (GTicketPrivate)ticket;
            ticketPrivate.setProperty(1L, 1L, "xoa_mode", new Primitive((long)xoa));
        }

        // Make sure we're set to the selected travel mode.
        GDirectionsManager directionsManager = G.get().getBriroto().getDirectionsManager();
        if (null != directionsManager)
        {
            // The chosen mode becomes the default only when it differs from the directions
            // manager's current mode.
            if (directionsManager.getTravelMode() != viewModel._ticketBuilder._travelMode)
            {
                G.get().saveTravelMode(viewModel._ticketBuilder._travelMode);
            }
        }

        // Add points.
        boolean returningToUrl = false;
        DialogRate.addPoints(DialogRate.RATE_SEND);
        // Only URL-started tickets with a return URL get a TicketListener. It reports creating at
        // once and later states as events arrive.
        if (TicketBuilder.Type.NewFromUrl == viewModel._ticketBuilder._type && !Helpers.isEmpty(_urlParameters.getReturnUrl()))
        {
            returningToUrl = true;
            TicketListener ticketListener = new TicketListener(_urlParameters.getReturnUrl(), _urlParameters.getTicketContext());

            // Listen to this ticket.
            ticket.addListener(ticketListener);
            ticketListener.sendCreating(ticket);
        }

        // We're done.
        viewModel._ticketBuilder.clear();
        // Clearing the builder and marking completion keep onDestroy from reporting a cancel or
        // opening the cancel URL.
        _complete = true;

        // A URL-started share finishes the hosting activity. A card share makes the card active
        // and opens the card map, and any other share opens the map.
        if (returningToUrl)
        {
            getActivity().finish();
        }
        else if (null != viewModel._card)
        {
            G.get().getActiveCardManager().setActiveCard(viewModel._card);
            ((Briroto)G.get().getWindowManager().getCurrentActivity()).navigate(FragmentCardMap.class);
        }
        else
        {
            ((Briroto)G.get().getWindowManager().getCurrentActivity()).navigate(FragmentMap.class);
        }
    }

    private void doModify()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        if (viewModel._ticketBuilder == null)
        {
            return;
        }
        // A builder without a ticket has nothing to modify, so the screen stays open.
        GTicket ticket = viewModel._ticketBuilder.getTicket();
        if(ticket != null)
        {
            // Zero out the invites for a private group.
            if (viewModel._card != null)
            {
                // Private-group recipients cannot change, so no invites are added.
                viewModel._ticketBuilder._invites.clear();
            }

            // Compute differences to apply to the existing ticket.
            String message = null;
            boolean clearMessage = false;
            GPlace place = null;
            boolean clearPlace = false;
            List<GInvite> invites = null;

            // Collect any new invites that may be removed later.
            for (InviteBuilder builder : Helpers.emptyIfNull(viewModel._ticketBuilder._invites))
            {
                if (builder.isCannotRemove() == false)
                {
                    final GInvite invite = builder.toInvite();
                    if (null != invite)
                    {
                        if (null == invites)
                        {
                            invites = new LinkedList<>();
                        }
                        invites.add(invite);
                    }
                }
            }

            // If we are adding invites, display the progress dialog.
            if (null != invites)
            {
                // Only newly added invites get a progress dialog; without any, the modification
                // runs with no dialog.
                G.get().getWindowManager().pushDialog(DialogSendProgress.newInstance(null, ticket, invites, TicketBuilder.Type.Modify));
            }

            // Destination.
            GPlace oldDestination = ticket.getDestination();
            // Destinations without a location count as absent. If one is added, the new place is
            // set; if one is removed, the place is cleared; if both exist, the place is set only
            // when latitude, longitude or name differ.
            boolean hadOldDestination = ((null != oldDestination) && oldDestination.hasLocation());
            boolean hadNewDestination = ((null != viewModel._ticketBuilder._destination) && viewModel._ticketBuilder._destination.hasLocation());
            if (!hadOldDestination && hadNewDestination)
            {
                // If a destination is added, set it.
                place = viewModel._ticketBuilder._destination.toPlace();
            }
            else if (hadOldDestination && !hadNewDestination)
            {
                // If a destination is removed, unset.
                clearPlace = true;
            }
            else if (hadOldDestination && hadNewDestination)
            {
                // If the destination changed, set the new one.
                if (oldDestination.getLatitude() != viewModel._ticketBuilder._destination._latitude ||
                    oldDestination.getLongitude() != viewModel._ticketBuilder._destination._longitude ||
                    !Helpers.safeEquals(oldDestination.getName(), viewModel._ticketBuilder._destination.getName()))
                {
                    place = viewModel._ticketBuilder._destination.toPlace();
                }
            }

            // Message.
            if (!Helpers.safeEquals(ticket.getMessage(), viewModel._ticketBuilder._message))
            {
                // message is set only when it differs from the ticket's current message.
                message = Helpers.safeStr(viewModel._ticketBuilder._message);
            }

            // If the message ends up empty, remove it.
            if ((null != message) && (message.length() <= 0))
            {
                // An emptied message is cleared through ticket.clear rather than sent as text.
                // Example: ticket message "hi" and builder message "" differ, so message becomes
                // "", clearMessage is set, and message becomes null.
                clearMessage = true;
                message = null;
            }

            // Save the travel mode if it changed.
            if (G.get().getBriroto().getDirectionsManager().getTravelMode() != viewModel._ticketBuilder._travelMode)
            {
                G.get().saveTravelMode(viewModel._ticketBuilder._travelMode);
            }

            // Now apply the changes if anything has changed.
            if((null == invites) && ((-1L == viewModel._ticketBuilder._durationMs)) && (null == place) && (null == message))
            {
                // Nothing to do.
            }
            else
            {
                // modify runs unless there are no new invites, durationMs is -1, and there is no
                // place or message to set. New invites are added separately below.
                ticket.modify(viewModel._ticketBuilder._durationMs, message, place);
            }

            if (clearMessage || clearPlace)
            {
                // Clearing runs after modify, so a removed place or message ends up cleared even
                // when modify also ran.
                ticket.clear(clearMessage, clearPlace);
            }

            for (GInvite invite : Helpers.emptyIfNull(invites))
            {
                ticket.addInvite(invite);
            }

            // We're done.
            viewModel._ticketBuilder.clear();
            _complete = true;
            // A completed modification closes this screen, and _complete keeps onDestroy from
            // reporting a cancel.
            popFragment();
        }
    }

    private void adjustTimerWithEta(long eta, int travelMode)
    {
        // Adjust this based on our current duration, duration buffers...
        long adjustedDuration = getBufferedDuration(eta);

        // Animate and set.
        _timer.animateDurationAndEta(adjustedDuration, eta, travelMode);
        // Both timers get the padded duration and the raw ETA, so the hidden one stays in step;
        // analytics record the predicted duration.
        _circleTimer.setCalculatedEta(adjustedDuration, eta, travelMode);
        ShareSendEvent.instance().setPredictedDuration(adjustedDuration);
    }

    /**
     * Pads a travel time with a margin that grows with the ETA. Example: an ETA of 35 minutes
     * (2,100,000 ms) is under one hour, so 20 minutes are added, giving 55 minutes (3,300,000 ms).
     */
    private long getBufferedDuration(long calculatedEta)
    {
        // ETA > 0
        if (calculatedEta < 20 * 60 * 1000)
        {
            // 0:00 < ETA < 0:20
            calculatedEta += 10 * 60 * 1000;
        }
        else if (calculatedEta < 60 * 60 * 1000)
        {
            // 0:20 < ETA < 1:00
            calculatedEta += 20 * 60 * 1000;
        }
        else if (calculatedEta < 2 * 60 * 60 * 1000)
        {
            // 1:00 < ETA < 2:00
            calculatedEta += 30 * 60 * 1000;
        }
        else if (calculatedEta < 4 * 60 * 60 * 1000)
        {
            // 2:00 < ETA < 4:00
            calculatedEta += 40 * 60 * 1000;
        }
        else if (calculatedEta < 8 * 60 * 60 * 1000)
        {
            // 4:00 < ETA < 8:00
            calculatedEta += 60 * 60 * 1000;
        }
        else
        {
            // ETA > 8:00
            // Cap the buffered duration at 12:00.
            calculatedEta += 90 * 60 * 1000;
            // The cap is 720 minutes, which is 43,200,000 ms. Example: an 11 hour ETA plus 90
            // minutes is 12.5 hours, capped at 12; a 9 hour ETA becomes 10.5 hours.
            calculatedEta = Math.min(calculatedEta, 720 * 60 * 1000);
        }
        return calculatedEta;
    }

    private void fetchEta(final int travelMode)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // If we can use an old ticket to get the travel time, do so.
        GTicket ticket = viewModel._ticketBuilder.getTicket();
        // A ticket that already has an ETA for this mode is used first, without checking the
        // destination or the cache.
        if ((null != ticket) && (0 < ticket.getEta())
                && (null != ticket.getTravelMode()) && (ticket.getTravelMode().getMode() == travelMode))
        {
            // Go for it.
            adjustTimerWithEta(ticket.getEta(), travelMode);
            return;
        }

        // Without a destination there is nothing to route to, so nothing happens.
        if (null != viewModel._ticketBuilder._destination)
        {
            // Try the cache. If this is a new destination, we'll not have the cache. If the
            // destination has changed, the cache is cleared, too.
            Long cachedEta = viewModel._ticketBuilder._etaCache.get(travelMode);
            // The cache is keyed by travel mode and is cleared by invalidateEtaCache when the
            // destination object changes.
            if (null != cachedEta)
            {
                adjustTimerWithEta(cachedEta, travelMode);
            }
            else
            {
                // We need to ask for the directions.
                GLocation location = G.get().getBriroto().getLocationManager().getLocation();
                GPlace place = viewModel._ticketBuilder._destination.toPlace();
                GEventSink sink = null;
                GDirectionsManager directionsManager = G.get().getBriroto().getDirectionsManager();

                if (null != directionsManager)
                {
                    // The query gets the current location and the destination for this mode; a
                    // null sink means the query did not start.
                    sink = directionsManager.queryDirections(location, place, travelMode, null);
                }

                if (null == sink)
                {
                    // Retry shortly.
                    final Handler handler = new Handler();
                    // Retries every 500 ms while no sink is returned, for example with no
                    // directions manager, until the fragment is destroyed. The Handler runs on the
                    // calling thread's looper, and each retry repeats all the checks above.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // After onDestroy the state is DESTROYED, which is below CREATED, so
                            // pending retries stop there.
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
                            {
                                fetchEta(travelMode);
                            }
                        }
                    }, 500);
                }
                else
                {
                    // Results come back through eventsOccurred as type 19 events.
                    sink.addListener(this);
                }
            }
        }
    }

    /**
     * Drops the cached ETAs and the ETA marks on both timers; onResumeEx calls it when the
     * destination object changes.
     */
    private void invalidateEtaCache()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        viewModel._ticketBuilder._etaCache.clear();
        _timer.clearEta();
        _circleTimer.clearEta();
    }

    // Store the timer's duration and update the view to reflect it.
    private void updateDuration(long duration)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();

        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (null == modelName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // The timer's value becomes the builder's duration. Once a timer reports a duration, the
        // builder no longer holds -1, and doModify sends that duration.
        viewModel._ticketBuilder._durationMs = (int)duration;

        // The value is split into days, then hours and minutes within their units. Example:
        // 95,400,000 ms gives 1 day, 26 % 24 = 2 hours and 1590 % 60 = 30 minutes.
        int days = (int)(duration / 86400000L);
        int hours = ((int)(duration / 3600000L)) % 24;
        int mins = ((int)(duration / 60000L)) % 60;

        StringBuilder sb = new StringBuilder();

        if (days > 0)
        {
            sb.append(getResources().getQuantityString(R.plurals.common_days_1d, days, days));
        }

        if (hours > 0)
        {
            sb.append(sb.length() > 0 ? " " : "").append(getResources().getQuantityString(R.plurals.common_hours_1d, hours, hours));
        }

        // A modification always shows minutes, so 0 time left reads as 0 min. A new share at 0
        // gets the check-in text instead.
        if (mins > 0 || _isModify)
        {
            sb.append(sb.length() > 0 ? " " : "").append(mins).append(" ").append(G.getStr(R.string.min_short));
        }

        // An empty label means no days, hours or minutes to show, that is, under one minute on a
        // new share; it is shown as the check-in prompt.
        if (sb.length() <= 0)
        {
            FormattedTextBuilder ftb = new FormattedTextBuilder();
            ftb.beginColor(H.getColorForCurrentTheme(getContext(), R.attr.blueTextColor));
            ftb.beginBold();

            ftb.append(getString(R.string.timer_check_in));

            ftb.endBold();
            ftb.endColor();
            H.setText(_textDuration, ftb.toSpanned());
            return;
        }

        FormattedTextBuilder ftb = new FormattedTextBuilder();
        ftb.append(G.getStr(R.string.share_for));
        ftb.append(" ");
        ftb.beginColor(H.getColorForCurrentTheme(getContext(), R.attr.blueTextColor));
        ftb.beginBold();

        ftb.append(sb.toString());

        ftb.endBold();
        ftb.endColor();
        H.setText(_textDuration, ftb.toSpanned());
    }

    private void showViewerNotificationSettingsIfNeeded()
    {
        boolean shown = G.get().getBoolPref("viewer_notification_settings_shown", false);

        // The dialog is shown once, and only to premium members. Non-members leave the flag unset,
        // so they can still see it later.
        if (shown || !H.isPremiumMember())
        {
            return;
        }

        // The flag is committed before the dialog is pushed, so a later resume cannot show the
        // dialog again however it is dismissed.
        G.get().putPref("viewer_notification_settings_shown", true);
        G.get().commitPrefs();
        DialogViewerNotificationSettings viewerNotificationSettings = DialogViewerNotificationSettings.newInstance();
        G.get().getWindowManager().pushDialog(viewerNotificationSettings);
    }
}
