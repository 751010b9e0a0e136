package com.briroto.android.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.briroto.android.api.GConfig;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.PlaceBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.controls.TimerControl;
import com.briroto.android.briroto.dialogs.DialogEnableSharing;
import com.briroto.android.briroto.dialogs.DialogGpsPreferred;
import com.briroto.android.briroto.dialogs.DialogLocationRequired;
import com.briroto.android.briroto.dialogs.DialogSendProgress;
import com.briroto.android.briroto.dialogs.DialogSetNickname;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.LibFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Assert;

public class Create extends GActivity {

    public static class Data {

        public Data(final Activity create,
                final Intent intent) {
            appContext = create.getApplicationContext();

            final Bundle extras = intent.getExtras();
            String str;
            if (extras != null) {
                flags = extras.getLong("flags", 0);

                extras.getInt("app_sdk_rev", 0);

                // context
                contextExtra = extras.getString("context");

                // where to send callback
                callbackPackage = extras.getString("callback_package");
                callbackAction = extras.getString("callback_action");
                returnUrl = extras.getString("ret_url");
                extras.getString("ret_cancel_url");

                // try default value for action when empty
                final boolean hasReturnUrl = !Helpers.isEmpty(returnUrl);
                if (Helpers.isEmpty(callbackAction) && hasReturnUrl) {
                    callbackAction = Intent.ACTION_VIEW;
                }

                // some miscellaneous fields
                str = extras.getString("source");
                if (!Helpers.isEmpty(str)) {
                    ticketBuilder._source = str;
                } else if (!Helpers.isEmpty(callbackPackage)) {
                    ticketBuilder._source = callbackPackage;
                } else {
                    ticketBuilder._source = "int";
                }
                int track_duration = (int) extras.getLong("duration", -1);
                if (track_duration < 0) {
                    track_duration = DEFAULT_DURATION;
                }
                ticketBuilder._durationMs = track_duration;
                ticketBuilder._message = extras.getString("message");

                // optional destination
                str = extras.getString("destination");
                if (!Helpers.isEmpty(str)) {
                    final Place place = new Place(str);
                    if (place.isValid()) {
                        ticketBuilder._destination = new PlaceBuilder(
                                place.getLatitude(),
                                place.getLongitude(),
                                place.getName());
                    }
                }

                // parse recipients
                final String[] recipients = Helpers.getStringArray(extras, "recipients");
                if (recipients != null && recipients.length > 0) {
                    for (final String recipient : recipients) {
                        final String content = recipient;

                        // try to parse the string as a JSON array. If successful,
                        // we loop through the entries & add an invite for each entry.
                        // - else we treat it as individual JSON object.
                        boolean array_parsed = false;
                        try {
                            final JSONArray jarray = new JSONArray(content);
                            for (int j = 0; j < jarray.length(); j++) {
                                addRecipient(jarray.optJSONObject(j));
                            }

                            array_parsed = true;
                        } catch (Exception ex) {
                            // This recipients extra is not formatted as an array
                        }
                        if (!array_parsed) {
                            try {
                                addRecipient(new JSONObject(content));
                            } catch (Exception ex) {
                                // This extra will be ignored....
                            }
                        }
                    }
                }
            }

            // See if we are allowed to send an event when the ticket is created
            boolean links_allowed = !Helpers.isEmpty(callbackAction);

            // were we triggered via startActivityForResult()?
            final ComponentName calling_component = create.getCallingActivity();
            callingPackage = calling_component != null
                    ? calling_component.getPackageName()
                    : null;
            useActivityResult = 0 != (flags & 0x10000000L);
            if (useActivityResult && calling_component == null) {
                useActivityResult = false;
                errorMessage = "You must use Activity.startActivityForResult() when specifying the FLAG_USE_ACTIVITY_RESULT flag.";
                return;
            }

            // should we reply via an action callback?
            replyViaAction = (!useActivityResult && links_allowed);

            // if we have any link recipients, then either we need to be using an activity
            // result, or we should have a reply action callback.
            if (hasLinkRecipient && !useActivityResult && !replyViaAction) {
                errorMessage = "You must either specify FLAG_USE_ACTIVITY_RESULT or set EXTRA_BRIROTO_CALLBACK_PACKAGE/EXTRA_BRIROTO_CALLBACK_ACTION when trying to send to a LINK recipient or a createOnly recipient.";
                return;
            }

            // should we enable events?
            eventsEnabled = (0 != (flags & 0x20000000L));
            if (eventsEnabled && !links_allowed) {
                eventsEnabled = false;
                errorMessage = "You must specify EXTRA_BRIROTO_CALLBACK_PACKAGE/EXTRA_BRIROTO_CALLBACK_ACTION when specifying FLAG_ENABLE_EVENTS.";
                return;
            }

            // see if user is trying to specify any of these flags without specifying any recipients
            if (ticketBuilder._invites.size() <= 0 && 0 != (flags & 3L)) {
                errorMessage = "You must specify at least one recipient when specifying either FLAG_RECIPIENTS_READ_ONLY or FLAG_RECIPIENTS_DELETE_ONLY.";
                return;
            }
        }

        public final void addRecipient(final JSONObject object) {
            // try a basic parse of this object
            final Recipient recipient = new Recipient();
            recipient.createOnly = false;
            recipient.parse(object);

            // see if this maps to a custom invite type
            String invite_type_str = recipient.getType();
            String invite_address_str = recipient.getAddress();
            if ("app".equals(invite_type_str)) {
                invite_type_str = "link";
                invite_address_str = recipient.getSubtype();
            }

            // see if we know what type of invite this is
            int invite_type = 0;
            if (!Helpers.isEmpty(invite_type_str)) {
                invite_type = BrirotoTools.inviteTypeStringToEnum(invite_type_str);
            }

            if (invite_type == 0 && !Helpers.isEmpty(invite_address_str)) {
                invite_type = BrirotoTools.guessInviteType(invite_address_str);
            }

            // did we know what kind of invite we should use?
            if (invite_type != 0) {
                // we know what kind of invite! create individual builder & assign the relevant
                // properties from the recipient object
                final InviteBuilder invite = new InviteBuilder(
                        true,
                        invite_type,
                        invite_address_str,
                        recipient.getName(),
                        false);

                // if this is a link invite, then go ahead and add
                // it (links have no address so we cannot check
                // that to guess if this is valid or not). For non
                // link invites, add only if we have a valid address.
                if (6 == invite_type || invite.canSendTo()) {
                    // if brand was specified, apply it
                    invite.setBrand(recipient.getBrand());

                    // add this individual invite to our invite list
                    ticketBuilder.add(invite);

                    // if this is a link or create-only recipient, make note that at least one
                    // such recipient has been specified
                    if (6 == invite_type || recipient.isCreateOnly()) {
                        hasLinkRecipient = true;
                    }
                }
            }
        }

        public static boolean sendResult(final Data data, final Intent out_intent) {
            // prepare out intent where entities will be placed
            // - these entities will be sent back to the caller app
            final String id = data.callbackPackage;
            final String action = data.callbackAction;
            boolean success = false;
            boolean is_activity = false;
            try {
                // use the callback action
                if (!Helpers.isEmpty(action)) {
                    out_intent.setAction(action);

                    // check whether we need to start activity or broadcast an intent
                    is_activity = Intent.ACTION_VIEW.equals(action);
                }
                // a reply without a ticket (failed_to_create) opens the return URL with its
                // event and context, as buildResultIntent does for the ticket's events
                if (is_activity && out_intent.getData() == null && !Helpers.isEmpty(data.returnUrl)) {
                    out_intent.setData(Uri.parse(LibFactory.generateReturnUri(null, data.returnUrl, null,
                            out_intent.getStringExtra("event"), data.contextExtra)));
                }

                // if a package is specified, insist that the outgoing intent is
                // sent to the target package only.
                if (!Helpers.isEmpty(id)) {
                    out_intent.setPackage(id);
                }

                // send this intent
                final Context context = data.appContext;
                if (is_activity) {
                    out_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(out_intent);
                } else {
                    context.sendBroadcast(out_intent);
                }
                success = true;
            } catch (Throwable ex) {
                Debug.ex(ex, false);
            }
            return success;
        }

        public final TicketBuilder ticketBuilder = new TicketBuilder();
        public final Context appContext;
        public final String callingPackage;
        public String callbackPackage;
        public String callbackAction;
        public String returnUrl;
        public String contextExtra;
        public long flags;
        public boolean hasLinkRecipient;
        public boolean eventsEnabled;
        public boolean useActivityResult;
        public boolean replyViaAction;
        public String errorMessage;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent_create);
    }

    @Override
    public final void onDestroy() {
        // kill the send progress dialog (if visible)
        if (_sendProgressDialog != null) {
            final DialogSendProgress dialog = _sendProgressDialog;
            _sendProgressDialog = null;
            G.get().getWindowManager().stopDialog(dialog);
        }

        // remove listener when the activity goes away
        if (_listener != null) {
            final TicketEventListener listener = _listener;
            _listener = null;
            listener.createActivity = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        try {
            processIntent(intent);
        } catch (Throwable ex) {
            Debug.ex(ex, false);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        try {
            processIntent(null);
        } catch (Throwable ex) {
            Debug.ex(ex, false);
        }
    }

    public final void processIntent(final Intent in_intent) {
        // check incoming intent
        final Intent intent;
        if (in_intent != null) {
            intent = in_intent;
        } else {
            intent = getIntent();
        }

        // only need to process incoming intent if it was not already
        // processed. Normally this would be the case if onStart() came
        // immediately after onNewIntent().
        if (intent != null && _lastIntent != intent) {
            _lastIntent = intent;

            // debug code to dump the intent contents
            DebugBase.dumpIntent(intent);

            // process intent data
            Uri data = intent.getData();
            if (data != null && "glympsecreate".equalsIgnoreCase(data.getScheme())) {
                try {
                    // read each query parameter as a string
                    final Set<String> params = getQueryParameterNames(data);
                    for (String param : com.briroto.android.hal.Helpers.emptyIfNull(params)) {
                        try {
                            // convert param name to lower-case :)
                            final String newName = param.toLowerCase(Locale.US);
                            if (!intent.hasExtra(newName)) {
                                // get value of current parameter :)
                                final String val = data.getQueryParameter(param);
                                // convert param value to a primitive type
                                if (newName.equals("flags")
                                        || newName.equals("duration")) {
                                    // intent flags have the "long" data type
                                    intent.putExtra(newName, Long.parseLong(val));
                                } else if (newName.equals("app_sdk_rev")) {
                                    // app sdk rev has "int" data type
                                    intent.putExtra(newName, Integer.parseInt(val));
                                } else if (newName.equals("recipients")) {
                                    // recipients are passed on as a single string
                                    intent.putExtra("recipients", val);
                                } else {
                                    intent.putExtra(newName, val);
                                }
                            }
                        } catch (Throwable ex) {
                        }
                    }
                } catch (Throwable ex) {
                }
            }

            // process the ticket extras contained in the intent
            _data = new Data(this, intent);
            if (!Helpers.isEmpty(_data.errorMessage)) {
                final String errorMessage = _data.errorMessage;
                final Intent results = new Intent();
                Log.e("Briroto", errorMessage);

                // copy context extras into outgoing intent
                if (!Helpers.isEmpty(_data.contextExtra)) {
                    results.putExtra("context", _data.contextExtra);
                }

                // set the ticket event
                results.putExtra("event", "failed_to_create");

                // set the error message
                if (!Helpers.isEmpty(errorMessage)) {
                    results.putExtra("error", errorMessage);
                }
                if (_data.replyViaAction) {
                    Data.sendResult(_data, results);
                } else {
                    setResult(Activity.RESULT_OK, results);
                }
                finishUnlessDialogShowing(false);
                return;
            }

            // process the optional profile as well
            final String nickname = intent.getStringExtra("initial_nickname");
            final String avatar = intent.getStringExtra("initial_avatar");
            if (!Helpers.isEmpty(nickname) || !Helpers.isEmpty(avatar)) {
                G.get().getBriroto().applyInitialProfile(nickname, avatar);
            }

            // fetch appIcon & appLabel of application to be displayed on create fragment
            String app_id = null;
            appIcon = null;
            appLabel = null;

            // first check if callback package exists (sort of validate) & if it does
            // use that as the app id.
            boolean app_from_callback = false;
            if (!Helpers.isEmpty(_data.callbackPackage)) {
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(_data.callbackPackage, 0);
                    if (info != null) {
                        app_from_callback = true;
                    }
                } catch (Throwable ex) {

                }
            }

            // if callback not available, then fall back to calling package
            if (app_from_callback) {
                app_id = _data.callbackPackage;
            } else if (!Helpers.isEmpty(_data.callingPackage)) {
                app_id = _data.callingPackage;
            } else {
                // check if source can be used as a valid app package
                final String source = _data.ticketBuilder._source;
                if (!Helpers.isEmpty(source)) {
                    try {
                        PackageInfo info = getPackageManager().getPackageInfo(source, 0);
                        if (info != null) {
                            app_id = _data.ticketBuilder._source;
                        }
                    } catch (Throwable ex) {

                    }
                }
            }

            // fetch the app icon & app label
            if (!Helpers.isEmpty(app_id)) {
                try {
                    final PackageManager pm = getPackageManager();
                    appIcon = pm.getApplicationIcon(app_id);
                    final ApplicationInfo info = pm.getApplicationInfo(app_id, 0);
                    if (info != null) {
                        appLabel = pm.getApplicationLabel(info).toString();
                    }
                } catch (Throwable ex) {

                }
            }

            // show the create fragment... this shows "what do you want to send,
            // dropdown to select duration, and then the button to go!"
            addRemoveFragment(
                    0,
                    FragmentCreate.newInstance(
                            _data.ticketBuilder,
                            appLabel,
                            appIcon,
                            new CreateFragmentListener(this)));

            if (!G.get().getBriroto().getConsentManager().hasConsent()) {
                G.get().showConsentFragmentIfNeeded(
                        true,
                        null);
            }
        }
    }

    public final void createTicket() {
        do {
            // if this is a first time use & consent is not yet
            // acquired, do that now.
            if (!G.get().getBriroto().getConsentManager().hasConsent()) {
                G.get().showConsentDialog(new CreateConsentListener(this));
                break;
            }
            // check to see if we need to ask user to enable location tracking (to show dialog)
            if (DialogLocationRequired.pushDialogIfNeeded(this)) {
                break;
            }

            // check if we need to ask user for permission to enable sharing
            final GConfig config = G.get().getBriroto().getConfig();
            if (null != config && !config.isSharingLocation()) {
                // push the "user needs to enable sharing" prompt
                G.get().getWindowManager().pushDialog(DialogEnableSharing.newInstance(this::createTicket));
                break;
            }

            // check to see if user wants to enable the GPS
            if (!_gpsDialogShown && DialogGpsPreferred.pushDialogIfNeeded(
                    this,
                    new CreateGpsListener(this))) {
                _gpsDialogShown = true;
                break;
            }

            // if the user has no nickname yet, then ask now (only once)
            if (!_nicknameDialogShown) {
                final GBrirotoPrivate briroto = G.get().getBriroto();
                GUserManager umgr = briroto.getUserManager();
                if (umgr != null) {
                    GUser self = umgr.getSelf();
                    if (self != null && Helpers.isEmpty(self.getNickname())) {
                        _nicknameDialogShown = true;
                        G.get().getWindowManager().pushDialog(
                                DialogSetNickname.newInstance(
                                        new CreateNicknameListener(this),
                                        true));
                        break;
                    }
                }
            }

            // disable timer & send button to prevent duplicate tickets from getting sent
            // out when user quickly presses Send button multiple times over. Since we are
            // disabling the timer as well, duration gets locked to whatever was selected
            // at this point.
            final TimerControl timer = (TimerControl) findViewById(R.id.timer);
            timer.setEnabled(false);
            timer.setClickable(false);
            timer.setFocusable(false);
            timer.setFocusableInTouchMode(false);
            final View send = findViewById(R.id.button_create);
            send.setEnabled(false);

            // create the ticket
            final GTicket ticket = _data.ticketBuilder.toTicket();

            // listen to ticket events
            _listener = new TicketEventListener();
            _listener.createActivity = this;
            _listener.data = _data;
            ticket.addListener(_listener);

            // get list of invites
            LinkedList<GInvite> all_invites = null;
            final Iterator invites = com.briroto.android.hal.Helpers.emptyIfNull(ticket.getInvites()).iterator();
            while (invites.hasNext()) {
                final GInvite invite = (GInvite) invites.next();
                if (all_invites == null) {
                    all_invites = new LinkedList<GInvite>();
                }
                all_invites.add(invite);
            }

            // start send progress dialog
            _sendProgressDialog = DialogSendProgress.newInstance(
                    null,
                    ticket,
                    all_invites,
                    TicketBuilder.Type.New);
            G.get().getWindowManager().pushDialog(_sendProgressDialog);

            // start the ticket & listen to errors
            if (G.get().sendTicket(ticket)) {
                // push "ticket creating" event to our caller when events are enabled
                final GBrirotoPrivate briroto = G.get().getBriroto();
                final Data listenerData = _listener.data;
                if (listenerData.eventsEnabled) {
                    Data.sendResult(listenerData, _listener.buildResultIntent(briroto, ticket, "creating"));
                }
            }
        } while (false);
    }

    public Data _data;
    public DialogSendProgress _sendProgressDialog;
    public TicketEventListener _listener;
    public Intent _lastIntent;
    public boolean _gpsDialogShown;
    public boolean _nicknameDialogShown;

    public String appLabel;
    public Drawable appIcon;

    public static Set<String> getQueryParameterNames(final Uri uri) {
        if (uri.isOpaque()) {
            Assert.fail("This isn't a hierarchical URI.");
            return null;
        }

        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        Set<String> names = new LinkedHashSet<>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            // Move start past the '&'.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

    /**
     * Finishes the activity unless the send progress dialog is still showing.
     * Passing true finishes unconditionally.
     */
    public final void finishUnlessDialogShowing(final boolean force) {
        if (force) {
            finish();
            return;
        }
        if (_sendProgressDialog != null) {
            if (_sendProgressDialog.isShowing()) {
                return;
            }
        }
        finish();
    }

    public static int DEFAULT_DURATION = 900000;
}
