/*
 * Routes an incoming Android intent, URL or bare code to the handler that understands it. The
 * static entry points wrap a URL or code in an ACTION_VIEW intent, skip an Intent object identical
 * to the last one processed unless refresh is set, and build an instance whose constructor runs
 * init at once. init first offers the intent to the groups, modify and permission managers in that
 * order, then dispatches by action and scheme to geo, sms/mailto, send or generic URL handling.
 * Most paths fill a TicketBuilder from the data URI and the intent extras and open the
 * configurator fragment with it. The URL path instead registers this object as a listener only
 * while openUrl runs, so eventsOccurred can react to invites, tickets, screens or a wrong server.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.net.Uri;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.PrivateGroupDiscovery;
import com.briroto.android.briroto.platform.GeoParser;
import com.briroto.android.briroto.platform.MailToParser;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GEP;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.TicketCode;
import com.briroto.android.lib.UrlParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

/**
 * Instances come only from processIntent, because the constructor is private, and all of their
 * work happens during construction.
 */
public class IntentManager implements GEventListener
{
    private Intent _intent;
    private Briroto _activity;

    /**
     * Compared by reference, not with equals, so a different Intent object with the same contents
     * is still processed; the field is static and shared by every instance.
     */
    private static Intent _lastIntent = null;

    // Public Methods

    public static IntentManager processIntent(Intent intent, Briroto activity)
    {
        // With refresh false, passing the same Intent object twice in a row returns null the
        // second time and runs no handler.
        return processIntent(intent, activity, false);
    }

    public static IntentManager processIntent(Intent intent, Briroto activity, boolean refresh)
    {
        // Returns null for a null intent or for a repeat without refresh; otherwise every handler
        // has already run inside the constructor before the new manager is returned.
        if (intent != null && (refresh || _lastIntent != intent))
        {
            _lastIntent = intent;
            return new IntentManager(intent, activity);
        }

        return null;
    }

    public static IntentManager processUrl(String urlInOrOut, Briroto activity)
    {
        IntentManager result = null;
        if (!Helpers.isEmpty(urlInOrOut))
        {
            // Each call builds a new Intent object, so a URL passed this way never matches
            // _lastIntent and is never skipped as a repeat.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlInOrOut));
            result = processIntent(intent, activity);
        }

        return result;
    }

    public static IntentManager processCode(String codeIn, Briroto activity)
    {
        IntentManager result = null;
        if (!Helpers.isEmpty(codeIn))
        {
            // A bare code becomes a query-only URI, e.g. "ABC" -> "briroto:?ABC". Empty or null
            // input returns null.
            String url = "briroto:?" + codeIn;
            result = processUrl(url, activity);
        }

        return result;
    }

    // GEventListener

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        // Only LISTENER_PLATFORM is handled and any other listener id does nothing; this object is
        // registered only around the openUrl call in processBrirotoUrlIntent.
        switch (listener)
        {
            case GEP.LISTENER_PLATFORM:
                // The branches are checked in order and only the first match runs. Events with both
                // PLATFORM_URL_INVITES and PLATFORM_URL_TICKET set are handled only as sinks.
                if ((events & (GEP.PLATFORM_URL_INVITES | GEP.PLATFORM_URL_GROUPS)) != 0)
                {
                    // Unchecked cast; a null obj becomes an empty array, so the loop simply
                    // does nothing.
                    GArray<GEventSink> sinks = Helpers.emptyIfNull((GArray<GEventSink>) obj);
                    for ( GEventSink sink : sinks )
                    {
                        Debug.log(Debug.INFO, "Adding listener for invite code sink: " + sink);
                        G.get().addSinkToFocusList(sink);
                    }
                }
                else if ((events & GEP.PLATFORM_URL_TICKET) != 0)
                {
                    // A null ticket is logged and then ignored.
                    GTicketPrivate ticket = Helpers.tryCast(obj, GTicketPrivate.class);
                    Debug.log(Debug.INFO, "Send Ticket: " + ticket);
                    if (ticket != null)
                    {
                        // Extras of the original intent are merged into the ticket built from the
                        // URL, and the source falls back to "url" when the ticket carries none.
                        TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.NewFromUrl, null);
                        processIntentExtras(builder);
                        processTicketBuilder(builder, Helpers.isEmpty(ticket.getSource()) ? "url" : ticket.getSource());
                    }
                }
                else if ((events & GEP.PLATFORM_URL_SCREEN) != 0)
                {
                    String screen = Helpers.tryCast(obj, String.class);
                    Debug.log(Debug.INFO, "Screen: " + screen);
                    if (!Helpers.isEmpty(screen))
                    {
                        // Screen names are compared case-insensitively; "auto" and any
                        // unrecognized name do nothing.
                        if (screen.equalsIgnoreCase("send"))
                        {
                            _activity.navigate(FragmentConfigurator.class);
                        }
                        else if (screen.equalsIgnoreCase("history"))
                        {
                            _activity.navigate(FragmentHistoryCompose.class);
                        }
                        else if (screen.equalsIgnoreCase("favorites"))
                        {
                            _activity.navigate(FragmentFavoritesCompose.class);
                        }
                        else if (screen.equalsIgnoreCase("auto"))
                        {
                            // Unused at this time
                        }
                        else if (screen.equalsIgnoreCase("request"))
                        {
                            _activity.navigate(FragmentRequestConfigurator.class);
                        }
                    }
                }
                else if ((events & GEP.PLATFORM_WRONG_SERVER) != 0)
                {
                    String deeplink = Helpers.tryCast(obj, String.class);

                    // Determine the server
                    int currServer = G.get().getServerFromHost(null);
                    // currServer comes from a null argument and newServer from the deeplink; the
                    // switch dialog appears only in dev or debug mode when newServer is positive
                    // and differs from currServer, otherwise the plain message is shown.
                    final int newServer = G.get().getServerFromHost(deeplink);

                    Debug.log(Debug.INFO, "Wrong server: " + deeplink + ", " + currServer + " -> " + newServer);

                    if (G.get().isDevOrDebugMode() && (newServer > 0) && (newServer != currServer))
                    {
                        int serverName = R.string.debug_server_unknown;
                        // Maps the number to a label, for example newServer 2 selects the sandbox
                        // label, and any value above 3 keeps the unknown label.
                        if (1 == newServer)
                        {
                            serverName = R.string.debug_server_production;
                        }
                        else if (2 == newServer)
                        {
                            serverName = R.string.debug_server_sandbox;
                        }
                        else if (3 == newServer)
                        {
                            serverName = R.string.debug_server_dev;
                        }

                        String title = G.getStr(R.string.change_server_title);
                        String description = G.getStr(R.string.change_server_dev_message_1s, G.getStr(serverName));
                        String change = G.getStr(R.string.change_server_button_1s, G.getStr(serverName));
                        DialogMsgBox dialog = DialogMsgBox.newInstance(title, description, change, null, false,
                            new DialogMsgBox.MsgBoxListener()
                            {
                                @Override
                                public boolean onAction(DialogMsgBox msgBox, int action)
                                {
                                    // Action 1 is the change button; after switching, init runs
                                    // the whole routing again on the same stored intent so the
                                    // link is handled against the new server. Every action returns
                                    // true.
                                    if (1 == action)
                                    {
                                        G.get().setServer(newServer);
                                        init();
                                    }
                                    return true;
                                }
                            });
                        G.get().getWindowManager().pushDialog(dialog);
                    }
                    else
                    {
                        String title = G.getStr(R.string.change_server_title);
                        String body = G.getStr(R.string.change_server_normal_message);
                        // This dialog gets null button labels and no listener, so nothing is
                        // switched from it.
                        DialogMsgBox dialog = DialogMsgBox.newInstance(title, body, null, null, false, null);
                        G.get().getWindowManager().pushDialog(dialog);
                    }
                }
                break;
        }
    }

    // Private Methods

    private IntentManager(Intent intent, Briroto activity)
    {
        _intent = intent;
        _activity = activity;

        // Both fields must be assigned before init, because every handler it reaches reads _intent
        // and _activity.
        init();
    }

    private void init()
    {
        // First let Manage Groups handle whatever it wants to handle
        if (GroupsIntentManager.processIntent(_intent, _activity))
        {
            return;
        }

        // Next let Modify Ticket handle the intent
        if (ModifyIntentManager.processIntent(_intent, _activity))
        {
            return;
        }

        // Next let Add Permission handle the intent
        if (PermissionIntentManager.processIntent(_intent, _activity))
        {
            return;
        }

        // All other cases Invite and they should eventually funnel in Send a Briroto
        String action = Helpers.safeStr(_intent.getAction());
        String scheme = Helpers.safeStr(_intent.getScheme());

        if (action.equalsIgnoreCase(Intent.ACTION_VIEW) ||
            action.equalsIgnoreCase(Intent.ACTION_SENDTO))
        {
            if (scheme.equalsIgnoreCase("geo"))
            {
                processGeoIntent();
            }
            else if (scheme.equalsIgnoreCase("sms") ||
                scheme.equalsIgnoreCase("smsto") ||
                scheme.equalsIgnoreCase("mailto"))
            {
                processSmsToOrMailToIntent();
            }
            else
            {
                // Any other scheme, including the "briroto:" URIs built by processCode, goes to
                // URL handling.
                processBrirotoUrlIntent();
            }
        }
        else if (action.equalsIgnoreCase(Intent.ACTION_SEND))
        {
            processSendIntent();
        }
    }

    private void processBrirotoUrlIntent()
    {
        // The checks are mutually exclusive and run in order: a premium invite link is remembered,
        // a code of aspect 0 shows the unknown-aspect dialog, otherwise the URL is opened.
        String url = _intent.getDataString();
        String[] premiumInviteOTP = findPremiumInviteOTP(url);
        if (premiumInviteOTP != null)
        {
            G.get().getReceivedInvites().rememberPremiumInviteOTP(premiumInviteOTP);
        }
        else
        {
            String inviteCode = findInviteCodeWithAspect(url, 0);
            if (inviteCode != null)
            {
                showUnknownAspectDialog(url, inviteCode);
            }
            else
            {
                // A card code of aspect 3 is remembered together with the intent, and control then
                // falls through so openUrl still runs for the same URL.
                String card = findInviteCodeWithAspect(url, 3);
                if (card != null)
                {
                    PrivateGroupDiscovery.instance().sendIfFirstDiscovery();
                    G.get().getReceivedInvites().rememberCardInvite(card);
                    _activity.rememberCardIntent(_intent);
                }

                if (!Helpers.isEmpty(url))
                {
                    // The listener is added just for the openUrl call, so platform events raised
                    // during it reach eventsOccurred, and it is removed right after. The second
                    // argument is 1 for card URLs and 0 otherwise.
                    G.get().getBriroto().addListener(this);
                    Debug.log(Debug.INFO, "Entering openUrl for " + url);
                    G.get().getBriroto().openUrl(url, HelperCards.isCardUrl(url) ? 1 : 0, null);
                    Debug.log(Debug.INFO, "Leaving openUrl for " + url);
                    G.get().getBriroto().removeListener(this);
                }
            }
        }
    }

    private boolean addAddressIfValidAndNotDuplicate(TicketBuilder builder, String address)
    {
        boolean result = false;

        // A type of 0 means the address was not recognized, and such an entry is skipped without
        // notice.
        int type = BrirotoTools.guessInviteType(address);
        if (type != 0)
        {
            boolean dupe = false;

            GArray<InviteBuilder> invites = Helpers.emptyIfNull(builder._invites);
            for (InviteBuilder invite : invites)
            {
                if (invite.getType() == type && address.equalsIgnoreCase(Helpers.safeStr(invite.getRawAddress())))
                {
                    dupe = true;
                    break;
                }
            }

            if (!dupe)
            {
                // Returns true only when an invite was actually added, so callers OR the results
                // to learn whether anything usable was found.
                builder.add(new InviteBuilder(true, type, address, null));
                result = true;
            }
        }

        return result;
    }

    private boolean processIntentExtras(TicketBuilder builder)
    {
        boolean result = false;

        try
        {
            // The To, CC, BCC and phone extras all pass through the same dedupe, so an address
            // present in both EXTRA_EMAIL and EXTRA_CC is added only once.
            String[] address = _intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
            if (address != null)
            {
                for( String currAddress : address)
                {
                    result |= addAddressIfValidAndNotDuplicate(builder, currAddress);
                }
            }

            String[] cc = _intent.getStringArrayExtra(Intent.EXTRA_CC);
            if (cc != null)
            {
                for( String currCc : cc)
                {
                    result |= addAddressIfValidAndNotDuplicate(builder, currCc);
                }
            }

            String[] bcc = _intent.getStringArrayExtra(Intent.EXTRA_BCC);
            if (bcc != null)
            {
                for( String currBcc : bcc)
                {
                    result |= addAddressIfValidAndNotDuplicate(builder, currBcc);
                }
            }

            String phoneNumber = _intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (phoneNumber != null)
            {
                result |= addAddressIfValidAndNotDuplicate(builder, phoneNumber);
            }

            // Message precedence: a message already set is kept, then EXTRA_TEXT, and
            // EXTRA_SUBJECT is used only when the text is empty.
            if (Helpers.isEmpty(builder._message))
            {
                String body = _intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!Helpers.isEmpty(body))
                {
                    builder._message = body;
                    result = true;
                }
            }

            if (Helpers.isEmpty(builder._message))
            {
                String subject = _intent.getStringExtra(Intent.EXTRA_SUBJECT);
                if (!Helpers.isEmpty(subject))
                {
                    builder._message = subject;
                    result = true;
                }
            }
        }
        catch (Throwable t)
        {
            // Any exception thrown while reading extras is logged and swallowed; invites added
            // before the failure stay in the builder and result keeps any true already set.
            Debug.ex(t, false);
        }

        return result;
    }

    private void processSendIntent()
    {
        TicketBuilder builder = new TicketBuilder();
        // A SEND intent with no usable address or text opens nothing.
        boolean result = processIntentExtras(builder);
        if (result)
        {
            processTicketBuilder(builder, "url");
        }
    }

    private void processSmsToOrMailToIntent()
    {
        boolean result = false;
        // Recipients from the URI are added first, then its body or subject, then the extras, so a
        // message from the URI wins over EXTRA_TEXT while the extras can still add new recipients.
        MailToParser parser = MailToParser.parse(_intent.getDataString());
        TicketBuilder builder = new TicketBuilder();
        for (String to : parser.m_listTo)
        {
            result |= addAddressIfValidAndNotDuplicate(builder, to);
        }
        for (String cc : parser.m_listCC)
        {
            result |= addAddressIfValidAndNotDuplicate(builder, cc);
        }
        for (String bcc : parser.m_listBCC)
        {
            result |= addAddressIfValidAndNotDuplicate(builder, bcc);
        }

        if (Helpers.isEmpty(builder._message) && !Helpers.isEmpty(parser.m_strBody))
        {
            builder._message = parser.m_strBody;
            result = true;
        }

        if (Helpers.isEmpty(builder._message) && !Helpers.isEmpty(parser.m_strSubject))
        {
            builder._message = parser.m_strSubject;
            result = true;
        }

        result |= processIntentExtras(builder);
        if (result)
        {
            // The source is "cts" for sms or smsto, "cte" for mailto, and null for any other
            // parsed scheme.
            String source = null;
            if (parser.m_strScheme.equalsIgnoreCase("sms") ||
                parser.m_strScheme.equalsIgnoreCase("smsto"))
            {
                source = "cts";
            }
            else if (parser.m_strScheme.equalsIgnoreCase("mailto"))
            {
                source = "cte";
            }

            processTicketBuilder(builder, source);
        }
    }

    private void processGeoIntent()
    {
        TicketBuilder builder = new TicketBuilder();
        GeoParser parser = GeoParser.parse(_intent.getDataString());
        boolean result = false;
        if (parser.HasLocation())
        {
            // Locale.US forces a dot as the decimal separator, and a location wins over a query;
            // for example 48.8584, 2.2945 becomes "48.8584000,2.2945000".
            builder._searchText = String.format(Locale.US, "%.7f,%.7f", parser.m_dLatitude, parser.m_dLongitude);
            result = true;
        }
        else if (!Helpers.isEmpty(parser.m_strQuery))
        {
            builder._searchText = parser.m_strQuery;
            result = true;
        }

        result |= processIntentExtras(builder);
        if (result)
        {
            // Runs when a location, a query or any extra was found, with the source set to "cta".
            processTicketBuilder(builder, "cta");
        }
    }

    private void processTicketBuilder(final TicketBuilder ticketBuilder, final String strSource)
    {
        if (ticketBuilder != null)
        {
            // A ticket for a premium invite waits until premium invites are synced: a one-shot
            // listener retries when the event code has bit 2 set and then removes itself. If the
            // retry still finds no sync, it registers a fresh listener before removing the current
            // one.
            if (ticketBuilder._premiumInviteId > 0L && !G.get().getBriroto().getPremiumInvitesManager().isSynced())
            {
                G.get().getBriroto().getPremiumInvitesManager().addListener(new GEventListener()
                {
                    @Override
                    public void eventsOccurred(GBriroto briroto, int eventType, int eventCode, Object target)
                    {
                        if ((eventCode & 2) != 0)
                        {
                            processTicketBuilder(ticketBuilder, strSource);

                            G.get().getBriroto().getPremiumInvitesManager().removeListener(this);
                        }
                    }

                });
                return;
            }

            // The source is stored just before the builder is handed to the new configurator
            // fragment.
            ticketBuilder._source = strSource;
            _activity.replaceFragment(FragmentConfigurator.newInstance(ticketBuilder), false);
        }
    }

    private String findInviteCodeWithAspect(String strUrl, int nAspectToLookFor)
    {
        String result = null;

        UrlParser parser = new UrlParser();
        // Every invite code found in the URL is cleaned, codes that clean to null are skipped, and
        // the first one whose aspect matches is returned; null when none match.
        parser.parseUrls(strUrl, G.get().getBriroto().getConfigPrivate().getSupportedServersAndSchemes(), false);
        GArray<String> codes = parser.getInviteCodes();

        if ((codes != null) && (codes.length() != 0))
        {
            for( String code : codes)
            {
                String cleanCode = TicketCode.cleanupInviteCode(code);
                if ((cleanCode != null) && (TicketCode.getInviteAspect(cleanCode) == nAspectToLookFor))
                {
                    result = cleanCode;
                    break;
                }
            }
        }

        return result;
    }

    private String[] findPremiumInviteOTP(String url)
    {
        try
        {
            // A string with a protocol java.net.URL does not know, such as "briroto:?ABC", throws
            // MalformedURLException, and the method then returns null.
            final URL inviteUrl = new URL(url);
            final String host = inviteUrl.getHost();
            final String[] inviteHosts = { "premiumshare.example", "s-premiumshare.example" };
            // Only the two listed hosts count, matched exactly; any other host returns null.
            if (Arrays.stream(inviteHosts).anyMatch(inviteHost -> Helpers.safeEquals(inviteHost, host)))
            {
                String path = inviteUrl.getPath();
                if (path != null)
                {
                    int lastSlashIndex = path.lastIndexOf('/');
                    // Splits the path at its last slash, for example "/abc/xyz" gives
                    // lastSlashIndex 4 and returns {"abc", "xyz"}, and "/a/b/c" gives {"a/b",
                    // "c"}. A trailing slash or an empty first segment returns null.
                    if (lastSlashIndex > 1 && path.length() > lastSlashIndex + 1)
                    {
                        return new String[]
                            {
                                path.substring(1, lastSlashIndex),
                                path.substring(lastSlashIndex + 1)
                            };
                    }
                }
            }
        }
        catch (MalformedURLException ignored)
        {
        }
        return null;
    }

    private void showUnknownAspectDialog(final String url, String aspectCode)
    {
        String msgBoxTitle = G.getStr(R.string.unknown_aspect_title);
        String msgBoxMessage = G.getStr(R.string.unknown_aspect_message_1s, aspectCode);
        String msgBoxButton1 = G.getStr(R.string.unknown_aspect_button1);
        String msgBoxButton2 = G.getStr(R.string.unknown_aspect_button2);
        DialogMsgBox msgBox = DialogMsgBox.newInstance(msgBoxTitle, msgBoxMessage, msgBoxButton1, msgBoxButton2, false, new DialogMsgBox.MsgBoxListener()
        {
            @Override
            public boolean onAction(DialogMsgBox dialog, int id)
            {
                // Button 1 opens the URL through the main browser selector, and button 2 opens the
                // store details URI for this app's package; every action returns true.
                if (1 == id)
                {
                    Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (H.isActivityIntentAvailable(intent))
                    {
                        G.get().startActivity(intent);
                    }
                }
                else if (2 == id)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.briroto.android.briroto"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (H.isActivityIntentAvailable(intent))
                    {
                        G.get().startActivity(intent);
                    }
                }

                return true;
            }
        });
        G.get().getWindowManager().pushDialog(msgBox);
    }
}
