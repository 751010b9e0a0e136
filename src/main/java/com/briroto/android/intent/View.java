/*
 * Map activity that takes invite or group codes from its intent, has the shared GBriroto instance
 * open each one, and follows the resulting tickets or groups on a GMapBrirotoLayer. processIntent
 * runs from onStart and onNewIntent and handles each Intent object once. While codes are being
 * opened, the activity listens to GBriroto events. Each event sink reported under type 65538 is
 * either followed at once, for a group already in state 4, or given a SinkEventListener. That
 * listener waits for a result and calls back into followByCode, followGroup and unregisterSink.
 * onDestroy detaches every sink listener still waiting.
 */
package com.briroto.android.intent;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.platform.EventsFormatter;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GGroupMemberPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapBrirotoLayer;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Activity for viewing and following Briroto tickets.
 */
public class View extends GActivity implements GEventListener
{
    public static final int NO_FLAGS = 0;

    /**
     * Sink listeners still waiting for a result; unregisterSink removes each one, and onDestroy
     * drains whatever is left.
     */
    public final LinkedList<SinkEventListener> listeners = new LinkedList<SinkEventListener>();
    public GMapFragment mapFragment;
    public GMapBrirotoLayer brirotoLayer;
    /**
     * The self member added for flag bit 1, kept so a later history match can remove it from the
     * layer and take its place.
     */
    public GGroupMemberPrivate followedMember;
    /**
     * Compared by reference, so the same Intent object is not processed twice, for example across
     * repeated onStart calls.
     */
    public Intent currentIntent;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final View thisActivity = this;

        setContentView(R.layout.activity_intent_view);

        mapFragment = GMapFragment.newInstance(thisActivity, null, false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.layout_map_fragment, mapFragment, "map_fragment");
        ft.commit();

        // The layer is created after the fragment transaction is committed and is bound to that
        // fragment and the shared GBriroto instance.
        brirotoLayer = new GMapBrirotoLayer(thisActivity, G.get().getBriroto(), mapFragment);
        brirotoLayer.enableLockButton(true);
        brirotoLayer.setMetric(G.get().isMetric());

        brirotoLayer.setShowTrails(true);
        brirotoLayer.setShowSelf(true);
        brirotoLayer.setShowOthers(true);
        brirotoLayer.setShowDestinations(true);
        brirotoLayer.setShowRecentSelfDestinations(false);
        brirotoLayer.setShowLabels(true);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // unregisterSink removes the head element each time, so the loop ends with every sink
        // detached from its listener.
        while (!listeners.isEmpty())
        {
            unregisterSink(listeners.get(0));
        }
    }

    @Override
    public final void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);

        // Kept as the activity's intent, so a later restart does not handle the launch intent again.
        setIntent(intent);
        processIntent(intent);
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // Null makes processIntent fall back to getIntent(), which holds the latest intent stored
        // by onNewIntent. It is processed only if currentIntent is a different object.
        processIntent(null);
    }

    public final void processIntent(final Intent intent)
    {
        final View thisActivity = this;
        final Intent newIntent = (intent != null) ? intent : getIntent();
        if ((newIntent != null) && (currentIntent != newIntent))
        {
            currentIntent = newIntent;
            DebugBase.dumpIntent(newIntent);
            final Bundle extras = newIntent.getExtras();

            // Clear anything shown for a previous intent.
            if (brirotoLayer != null)
            {
                brirotoLayer.removeAll();
            }

            // Check inputs so we can act on them.
            if (extras != null)
            {
                // Bit 1 of the flags extra follows the user's own member, created without a
                // ticket, and makes it the active member.
                if ((0L != (extras.getLong("flags", 0L) & 1L)) && (brirotoLayer != null))
                {
                    GUser self = G.get().getSelf();
                    if (self != null)
                    {
                        followedMember = LibFactory.createGroupMember(self, null);
                        brirotoLayer.follow(followedMember, 3);
                        brirotoLayer.setActive(followedMember);
                    }
                }

                String[] codes = Helpers.getStringArray(extras, "codes");
                if ((codes != null) && (codes.length > 0))
                {
                    // The activity listens only while openUrl runs. Sink events must arrive during
                    // these calls to be seen, because the listener is removed right after the
                    // loop.
                    G.get().getBriroto().addListener(thisActivity);

                    // Codes are de-duplicated case-insensitively, so AB12 and ab12 open once; the
                    // first spelling seen is the one opened.
                    HashSet<String> lowerCodes = new HashSet<String>();
                    for (String code : codes)
                    {
                        if (!Helpers.isEmpty(code))
                        {
                            String lower = code.toLowerCase();
                            if (!lowerCodes.contains(lower))
                            {
                                lowerCodes.add(lower);
                                // Each unique code is appended to a fixed base URL and opened
                                // through GBriroto with zero flags.
                                G.get().getBriroto().openUrl("http://briroto.com/" + code, 0, null);
                            }
                        }
                    }

                    G.get().getBriroto().removeListener(thisActivity);
                }
            }
        }
    }

    @Override
    public void eventsOccurred(final GBriroto briroto, final int type, final int code, final Object object)
    {
        Debug.log(Debug.INFO, "[VIEW] " + EventsFormatter.format(briroto, type, code, object));

        // See if any of the new briroto objects have an invite code, and then add listeners for them.
        if (65538 == type)
        {
            // Any bit of 9 means the object is a GArray of event sinks; a null array is treated as
            // empty.
            if (0 != (code & 9))
            {
                for (GEventSink sink : com.briroto.android.hal.Helpers.emptyIfNull((GArray<GEventSink>)object))
                {
                    Debug.log(Debug.INFO, "[VIEW] Adding listener for invite code sink: " + sink);
                    if (sink != null)
                    {
                        if (sink instanceof GGroup)
                        {
                            GGroup group = ((GGroup)sink);
                            // A group already in state 4 is followed immediately; every other sink
                            // gets a SinkEventListener, which attaches itself to the sink.
                            if (4 == group.getState())
                            {
                                followGroup(group);
                                continue;
                            }
                        }
                        listeners.add(new SinkEventListener(this, sink));
                    }
                }
            }
        }
    }

    /**
     * Does nothing beyond logging when the map layer does not exist.
     */
    public final void followGroup(final GGroup group)
    {
        Debug.log(Debug.INFO, "[VIEW] Following " + group.getName());
        if (brirotoLayer != null)
        {
            brirotoLayer.follow(group, 3);
        }
    }

    public final void unregisterSink(final SinkEventListener listener)
    {
        // Get rid of wrapping listener and attached sink.
        if (listeners.remove(listener))
        {
            // Only a listener still in the list is detached, so a second call for the same
            // listener changes nothing. Clearing sink marks it detached.
            GEventSink sink = listener.sink;
            if (sink != null)
            {
                sink.removeListener(listener);
                listener.sink = null;
            }
        }
    }

    /**
     * Searches the current groups' member tickets first, then the invite codes of history tickets,
     * follows the first match and returns true. Returns false when the layer is missing or nothing
     * matches.
     */
    public static boolean followByCode(final View thisActivity, final String code)
    {
        if (thisActivity.brirotoLayer != null)
        {
            // Look through all existing groups/tickets for a code match.
            for (GGroup group : com.briroto.android.hal.Helpers.emptyIfNull(G.get().getBriroto().getGroupManager().getGroups()))
            {
                // Members and groups are checked in list order, so the first ticket with an
                // exactly equal code wins.
                for (GGroupMember member : com.briroto.android.hal.Helpers.emptyIfNull(group.getMembers()))
                {
                    GTicket ticket = member.getTicket();
                    if ((ticket != null) && code.equals(ticket.getCode()))
                    {
                        Debug.log(Debug.INFO, "[VIEW] Following " + member.getUser().getNickname() + ", " + member.getTicket().getCode());
                        thisActivity.brirotoLayer.follow(member, 3);
                        // The match becomes active only if nothing is active, or the active member
                        // has no user or is the user's own. An earlier followed ticket from
                        // someone else stays active.
                        if ((thisActivity.brirotoLayer.getActive() == null) || (thisActivity.brirotoLayer.getActive().getUser() == null) || (thisActivity.brirotoLayer.getActive().getUser().isSelf()))
                        {
                            thisActivity.brirotoLayer.setActive(member);
                        }
                        return true;
                    }
                }
            }

            // See if we have a code match in the history.
            GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
            if (historyManager != null)
            {
                for (GTicket ticket : com.briroto.android.hal.Helpers.emptyIfNull(historyManager.getTickets()))
                {
                    for (GInvite invite : com.briroto.android.hal.Helpers.emptyIfNull(ticket.getInvites()))
                    {
                        if ((invite != null) && code.equals(invite.getCode()))
                        {
                            // Without a self user this history match is skipped and the search
                            // continues with the next invite.
                            GUser self = G.get().getSelf();
                            if (self != null)
                            {
                                // A history match is shown as the user's own member paired with
                                // the matched ticket.
                                GGroupMemberPrivate member = LibFactory.createGroupMember(self, ticket);
                                Debug.log(Debug.INFO, "[VIEW] Following " + member.getUser().getNickname() + ", " + member.getTicket().getCode());
                                // Removes the ticketless self member added for flag bit 1 before
                                // following this ticket-bearing one.
                                if (thisActivity.followedMember != null)
                                {
                                    thisActivity.brirotoLayer.remove(thisActivity.followedMember);
                                    thisActivity.followedMember = null;
                                }
                                thisActivity.brirotoLayer.follow(member, 3);
                                // Unlike the group case, this member becomes active only when no
                                // member is active at all.
                                if (thisActivity.brirotoLayer.getActive() == null)
                                {
                                    thisActivity.brirotoLayer.setActive(member);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
