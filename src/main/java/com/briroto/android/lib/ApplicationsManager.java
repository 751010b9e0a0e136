/*
 * Keeps a catalog of external applications, loaded at start, and uses it to turn invites into
 * platform intents. findApplication matches an invite's subtype to an application id. send then
 * builds an activity, broadcast or uri intent from that application's launch settings, fills
 * %TOKEN% placeholders from the ticket and invite, and hands the intent to the invocation agent,
 * raising an event when it succeeds. All listener and context calls are delegated to one
 * CommonSink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GApplication;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GIntent;
import com.briroto.android.hal.GInvocationAgent;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class ApplicationsManager implements GApplicationsManagerPrivate
{
    /**
     * The context and listener methods below only forward to m_event_sink, so this manager and
     * that sink share the same contexts and listeners.
     */
    @Override
    public void associateContext(long type, Object context)
    {
        m_event_sink.associateContext(type, context);
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        m_event_sink.deriveContext(sink);
    }

    @Override
    public Object getContext(long type)
    {
        return m_event_sink.getContext(type);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return m_event_sink.getContextKeys();
    }

    @Override
    public boolean hasContext(long type)
    {
        return m_event_sink.hasContext(type);
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return m_event_sink.addListener(listener);
    }

    @Override
    public void clearContext(long type)
    {
        m_event_sink.clearContext(type);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return m_event_sink.getListeners();
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return m_event_sink.removeListener(listener);
    }

    /**
     * Returns the invite's own person when one is set. Otherwise it builds a local person from the
     * name and icon of the application whose id equals the invite subtype. Returns null when no
     * application matches, which includes any time before start has loaded the catalog, because
     * findApplication then has no list to search.
     */
    @Override
    public GPerson createApplicationPerson(GInvitePrivate invite)
    {
        // Do we have a person?
        GPerson person = invite.getPerson();
        if (person != null)
        {
            return person;
        }

        // Search applications for a match.
        final String subtype = invite.getSubtype();
        final GApplication app = findApplication(subtype);
        if (app == null)
        {
            return null;
        }

        // Found an application, build person from its properties.
        final String name = app.getName();
        final GImage icon = app.getIcon();

        person = new PersonLocal(name, icon);

        return person;
    }

    /**
     * Forwards to the sink with this manager, passed through Helpers.wrapThis, as the event
     * source; send and start use it to raise events of type 14.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        m_event_sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, extra);
    }

    @Override
    public GArray<GApplication> getApplications()
    {
        // Returns the catalog vector itself, not a copy. It is null before start, after stop, and
        // when start found the manager disabled.
        return m_applications;
    }

    @Override
    public boolean canInstall(GApplication app)
    {
        // Returns false until start() has stored a briroto, and again after stop().
        if ((m_briroto == null) || (app == null))
        {
            return false;
        }

        final GApplicationPrivate app_priv = (GApplicationPrivate)app;
        final String install_package = app_priv.getInstallPackage();
        final String install_uri = app_priv.getInstallUri();

        // An application is installable when at least one of package or uri is non-empty; for
        // example, an empty package with a non-empty uri still gives true.
        return (!Helpers.isEmpty(install_package) || !Helpers.isEmpty(install_uri));
    }

    @Override
    public boolean install(GApplication app)
    {
        if ((m_briroto == null) || (app == null))
        {
            return false;
        }

        final GApplicationPrivate app_priv = (GApplicationPrivate)app;
        final String install_package = app_priv.getInstallPackage();
        final String install_uri = app_priv.getInstallUri();

        // Unlike canInstall, this makes no emptiness check; an empty package or uri is set on the
        // intent as it is.
        final GIntent intent = HalFactory.createIntent();
        intent.setPackage(install_package);
        intent.setData(install_uri);

        return m_invocation_agent.install(intent);
    }

    @Override
    public boolean isInstalled(GApplication app)
    {
        if ((m_briroto == null) || (app == null))
        {
            return false;
        }

        final GApplicationPrivate app_priv = (GApplicationPrivate)app;
        final String install_package = app_priv.getInstallPackage();
        final String install_scheme = app_priv.getInstallScheme();

        // Installation is probed with the install scheme as data, not with the install uri that
        // install uses.
        final GIntent intent = HalFactory.createIntent();
        intent.setPackage(install_package);
        intent.setData(install_scheme);

        return m_invocation_agent.isInstalled(intent);
    }

    @Override
    public boolean canSend(GInvite invite)
    {
        if ((m_briroto == null) || (invite == null))
        {
            return false;
        }

        // An invite can be sent only when its subtype names a catalog application and isInstalled
        // reports that application as present.
        final String subtype = invite.getSubtype();
        final GApplication app = findApplication(subtype);
        if (app == null)
        {
            return false;
        }

        return isInstalled(app);
    }

    @Override
    public boolean send(GTicket ticket, GInvite invite)
    {
        if (m_briroto == null)
        {
            return false;
        }

        // Find the application that matches the invite subtype.
        final String subtype = invite.getSubtype();
        final GApplicationPrivate app = (GApplicationPrivate)findApplication(subtype);
        if (app == null)
        {
            return false;
        }

        // Now send a launch request.
        GIntent intent;
        boolean sent = false;

        // The launch mode chooses the route. activity and broadcast build an intent with typed
        // extras, uri builds a data intent from a launch uri, and none sends nothing but counts as
        // sent. Any other mode leaves sent false, so no event is raised.
        final String launch_mode = app.getLaunchMode();
        if (launch_mode.equals("activity"))
        {
            intent = buildIntent(app, ticket, (GInvitePrivate)invite);
            if (intent == null)
            {
                return false;
            }

            sent = m_invocation_agent.startActivity(intent);
        }
        else if (launch_mode.equals("broadcast"))
        {
            intent = buildIntent(app, ticket, (GInvitePrivate)invite);
            if (intent == null)
            {
                return false;
            }

            sent = m_invocation_agent.sendBroadcast(intent);
        }
        else if (launch_mode.equals("uri"))
        {
            intent = buildUriIntent(app, ticket, (GInvitePrivate)invite);
            // buildUriIntent returns null when neither the direct nor the general launch uri gives
            // a value, which ends send with false.
            if (intent == null)
            {
                return false;
            }

            sent = m_invocation_agent.startActivity(intent);
        }
        else if (launch_mode.equals("none"))
        {
            sent = true;
        }

        if (sent)
        {
            // Event type 14 with code 8 carries the application as its extra. It fires only after
            // the agent reports success, or for mode none.
            eventsOccurred(m_briroto, 14, 8, app);
        }

        return sent;
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // When disabled, nothing is stored, so the m_briroto guards keep canInstall, install,
        // isInstalled, canSend and send returning false.
        if (!briroto.isApplicationsManagerEnabled())
        {
            return;
        }

        m_briroto = briroto;
        // The invocation agent is built from the platform context held by the briroto, so
        // m_briroto must be stored first.
        m_invocation_agent = HalFactory.createInvocationAgent(m_briroto.getContextHolder().getContext());

        // The catalog is stored before the loop. Listeners handling the per-application events
        // below can therefore already look applications up through findApplication.
        GVector<GApplication> apps = AppCatalog.getAppCatalog(m_briroto);
        m_applications = apps;

        final int count = apps.size();
        for (int ii = 0; ii < count; ++ii)
        {
            final GApplication app = apps.elementAt(ii);
            // Raises one event of type 14 with code 1 for each catalog entry, in catalog order.
            eventsOccurred(m_briroto, 14, 1, app);
        }
    }

    @Override
    public void stop()
    {
        // Clearing m_briroto makes the guarded methods return false again.
        m_applications = null;
        m_invocation_agent = null;
        m_briroto = null;
    }

    /**
     * Linear search comparing the given name with each application's id, not its display name.
     * Returns the first match, or null for an empty name, an unloaded catalog or no match.
     */
    public final GApplication findApplication(String name)
    {
        if (Helpers.isEmpty(name) || (m_applications == null))
        {
            return null;
        }

        final int count = m_applications.size();
        for (int ii = 0; ii < count; ++ii)
        {
            final GApplication app = m_applications.elementAt(ii);
            final String appName = app.getId();
            if (name.equals(appName))
            {
                return app;
            }
        }

        return null;
    }

    /**
     * Builds a launch intent from the application's action, package, class, mime type and flags,
     * then adds one extra for each launch argument. Arguments with an empty name or value are
     * skipped, and a type code not listed in the switch adds nothing.
     */
    public final GIntent buildIntent(GApplicationPrivate app, GTicket ticket, GInvitePrivate invite)
    {
        final GIntent intent = HalFactory.createIntent();
        intent.setAction(app.getLaunchAction());
        intent.setPackage(app.getLaunchPackage());
        intent.setClassName(app.getLaunchClassName());
        intent.setType(app.getLaunchMimeType());
        intent.setFlags(app.getLaunchFlags());

        final GArray<GMethodArgument> args = app.getLaunchArguments();
        final int count = args.length();
        for (int ii = 0; ii < count; ++ii)
        {
            final GMethodArgument arg = args.at(ii);
            final int type = arg.getType();
            final String name = arg.getName();
            final String value = arg.getValue();
            if (Helpers.isEmpty(name) || Helpers.isEmpty(value))
            {
                continue;
            }

            // Type codes map to extra kinds: 6 is boolean, true only for the text true in any
            // letter case; 2 is an int narrowed from the parsed long; 3 is a long; 4 is a float
            // narrowed from the parsed double; 5 is a double; 1 is a string after token
            // substitution. For example, type 6 with value TRUE puts true, and with value yes puts
            // false.
            switch (type)
            {
                case 6:
                    intent.putExtra(name, (value.equalsIgnoreCase("true")));
                    break;
                case 2:
                    intent.putExtra(name, (int)Helpers.toLong(value));
                    break;
                case 3:
                    intent.putExtra(name, Helpers.toLong(value));
                    break;
                case 4:
                    intent.putExtra(name, (float)Helpers.toDouble(value));
                    break;
                case 5:
                    intent.putExtra(name, Helpers.toDouble(value));
                    break;
                case 1:
                    intent.putExtra(name, substituteTokens(value, ticket, invite));
                    break;
            }
        }

        return intent;
    }

    /**
     * Builds a data intent for the uri launch mode, or returns null when no usable uri exists.
     */
    public final GIntent buildUriIntent(GApplicationPrivate app, GTicket ticket, GInvitePrivate invite)
    {
        String uri = null;

        // Do we have a person?
        final GPerson person = invite.getPerson();
        if (person != null)
        {
            // A direct uri is tried only when the invite names a person, and it gets %PERSON_ID%
            // replaced before the general tokens. When it is empty, the general launch uri is used
            // instead.
            uri = app.getLaunchUriDirect();
            if (!Helpers.isEmpty(uri))
            {
                uri = substitutePersonId(uri, person);
            }
        }

        // Fall back to the general launch uri.
        if (Helpers.isEmpty(uri))
        {
            uri = app.getLaunchUri();
            if (Helpers.isEmpty(uri))
            {
                return null;
            }
        }

        // We have a valid uri, so substitute and package it up in an intent.
        uri = substituteTokens(uri, ticket, invite);

        final GIntent intent = HalFactory.createIntent();
        intent.setAction(app.getLaunchAction());
        intent.setPackage(app.getLaunchPackage());
        intent.setClassName(app.getLaunchClassName());
        intent.setType(app.getLaunchMimeType());
        intent.setFlags(app.getLaunchFlags());
        intent.setData(uri);

        return intent;
    }

    /**
     * Replaces placeholder tokens in order: ticket tokens only when a ticket is given, then invite
     * tokens, which need a non-null invite. Most values pass through replaceToken. %TYPE%, filled
     * from TicketInvite.typeName, and %GLY_ARGS% are inserted as they are produced. For example,
     * with ticket message hi and subtype chat, m=%MESSAGE%&s=%SUBTYPE% becomes m=hi&s=chat.
     */
    public final String substituteTokens(String target, GTicket ticket, GInvite invite)
    {
        // Substitute ticket stuff.
        if (ticket != null)
        {
            // Substitute message.
            target = replaceToken(target, Helpers.staticString("%MESSAGE%"), ticket.getMessage());

            // Substitute GLY_ARGS.
            final int start = 0;
            // Return-uri arguments are generated only when the token is present, using this
            // manager's briroto and '&' as the separator.
            final int index = target.indexOf("%GLY_ARGS%", start);
            if ((-1) != index)
            {
                final String args = UrlGenerator.generateReturnUri(m_briroto, false, '&', ticket, null, null);
                target = target.replace(Helpers.staticString("%GLY_ARGS%"), args);
            }
        }

        // Substitute invite stuff.
        target = target.replace(Helpers.staticString("%TYPE%"), TicketInvite.typeName(invite.getType()));
        target = replaceToken(target, Helpers.staticString("%SUBTYPE%"), invite.getSubtype());
        target = replaceToken(target, Helpers.staticString("%NAME%"), invite.getName());
        target = replaceToken(target, Helpers.staticString("%ADDRESS%"), invite.getAddress());
        target = replaceToken(target, Helpers.staticString("%CODE%"), invite.getCode());
        target = replaceToken(target, Helpers.staticString("%URL%"), invite.getUrl());
        target = replaceToken(target, Helpers.staticString("%TEXT%"), invite.getText());

        return target;
    }

    public static String replaceToken(String target, String token, String value)
    {
        // Every occurrence of the token is replaced, as String.replace does, by the value after
        // Helpers.safeStr and Helpers.urlEncode.
        return target.replace(token, Helpers.urlEncode(Helpers.safeStr(value)));
    }

    public final String substitutePersonId(String target, GPerson person)
    {
        // The person id is converted with Helpers.toString and inserted without url encoding.
        final String id = Helpers.toString(person.getId());
        return target.replace(Helpers.staticString("%PERSON_ID%"), id);
    }

    /**
     * The one sink, named Ticket, that holds listeners and contexts for every delegating method
     * above.
     */
    public CommonSink m_event_sink = new CommonSink(Helpers.staticString("Ticket"));
    /**
     * Set by start and cleared by stop; m_briroto doubles as the started flag that the install,
     * query and send methods check.
     */
    public GVector<GApplication> m_applications;
    public GInvocationAgent m_invocation_agent;
    public GBrirotoPrivate m_briroto;
}
