package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Chooses premium or free data rates. Premium applies for enterprise config, premium share
 * membership, owned group tags, or a premium group invite on an active ticket.
 */
public class PremiumRateModule implements GDataRateModule
{
    /**@constructor*/
    public PremiumRateModule()
    {
        // Starts on free rates until updateRates first runs.
        m_postRate = FREE_POST_RATE;
        m_locationRate = FREE_LOCATION_RATE;
    }

    @Override
    public String getModuleName()
    {
        return BrirotoConstants.MODULE_PREMIUM();
    }

    @Override
    public void setConfig(GPrimitive config)
    {
    }

    @Override
    public void eventsOccurred(
            GBriroto   briroto,
            int        type1,
            int        type2,
            Object     object)
    {
        // Only the listed flag bits for each event type trigger a rate recompute; all other events
        // are ignored.
        if (33 == type1) {
            if (0 != (type2 & 0x4000a)) {
                // Update rates
                updateRates();
            }
        } else if (9 == type1) {
            if (0 != (type2 & 0x440)) {
                updateRates();
            }

            // Start listening to the group
            if (0 != (type2 & 4)) {
                // For this flag the event object is taken to be a GGroup, and this module then
                // listens to it.
                GGroup group = (GGroup)object;
                group.addListener(Helpers.wrapThis(this));
            }
        } else if (10 == type1) {
            if (0 != (type2 & 0x100)) {
                // Update rates
                updateRates();
            }
        } else if (1 == type1) {
            if (0 != (type2 & 0x28020)) {
                // Update rates
                updateRates();
            }
        }
    }

    @Override
    public boolean isStrict()
    {
        return true;
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // Must run before any event or updateRates call, since both use m_briroto.
        m_briroto = briroto;
        m_briroto.addListener(Helpers.wrapThis(this));

        if (null != m_briroto.getPremiumInvitesManager()) {

            m_briroto.getPremiumInvitesManager().addListener(Helpers.wrapThis(this));
        }

        if (null != m_briroto.getGroupManager()) {

            m_briroto.getGroupManager().addListener(Helpers.wrapThis(this));
        }
    }

    @Override
    public void stop()
    {
        // Removes the same listeners that start added, in reverse order.
        if (null != m_briroto.getPremiumInvitesManager()) {

            m_briroto.getPremiumInvitesManager().removeListener(Helpers.wrapThis(this));
        }

        if (null != m_briroto.getGroupManager()) {

            m_briroto.getGroupManager().removeListener(Helpers.wrapThis(this));
        }

        m_briroto.removeListener(Helpers.wrapThis(this));
    }

    @Override
    public int getPostRate()
    {
        return m_postRate;
    }

    @Override
    public int getLocationRate()
    {
        return m_locationRate;
    }

    /**
     * Any one premium condition is enough. Only the post rate differs (5000 vs 10000), because
     * both location rates are 1000.
     */
    public final void updateRates()
    {
        boolean onEnterpriseDo = m_briroto.getConfig().isEnterprise();
        if (onEnterpriseDo
                || (null != m_briroto.getPremiumInvitesManager() && m_briroto.getPremiumInvitesManager().isPremiumShareMember())
                || (null != m_briroto.getGroupManager() && ((GGroupManagerPrivate)m_briroto.getGroupManager()).getOwnedTags().length() > 0)
                || hasPremiumGroupInvite()) {
            m_postRate = PREMIUM_POST_RATE;
            m_locationRate = PREMIUM_LOCATION_RATE;
        } else {
            m_postRate = FREE_POST_RATE;
            m_locationRate = FREE_LOCATION_RATE;
        }
    }

    /**
     * Determines if there is a premium group invite on an active ticket.
     *
     * @return True if premium group invite present, false otherwise.
     */
    public final boolean hasPremiumGroupInvite()
    {
        // Grab all tickets; without a history manager there are none
        if (null == m_briroto.getHistoryManager()) {
            return false;
        }
        GArray<GTicket> tickets = m_briroto.getHistoryManager().getTickets();

        // Assumes active tickets come first, since scanning stops at the first inactive one.
        for (int i = 0, size = tickets.length(); i < size; ++i) {
            // Get next briroto
            GTicket ticket = tickets.at(i);

            // Check if we have reached last active briroto
            if (!ticket.isActive()) {
                break;
            }

            // Attempt to find premium group invite
            GArray<GInvite> invites = ticket.getInvites();
            for (int j = 0, length = invites.length(); j < length; ++j) {
                // Grab current invite
                GInvite testInvite = invites.at(j);

                // See if we have a group invite
                if (testInvite.getType() == 7 && null != m_briroto.getGroupManager()) {
                    // Try to locate premium group that matches group guid
                    String testGuid = testInvite.getAddress();
                    // For invite type 7 the address is used as the group id.
                    GGroup matchingGroup = m_briroto.getGroupManager().findGroupByGroupId(testGuid);

                    if (null != matchingGroup && matchingGroup.isPremium()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /** The Briroto attached to this module **/
    public GBrirotoPrivate m_briroto;

    /** Rate for post requests **/
    public int m_postRate;

    /** Rate for the server location timer **/
    public int m_locationRate;

    /** Premium post rate **/
    public static final int PREMIUM_POST_RATE = 5000;

    /** Standard free post rate **/
    public static final int FREE_POST_RATE = 10000;

    /** Premium location rate **/
    public static final int PREMIUM_LOCATION_RATE = 1000;

    /** Standard free location rate **/
    public static final int FREE_LOCATION_RATE = 1000;
}
