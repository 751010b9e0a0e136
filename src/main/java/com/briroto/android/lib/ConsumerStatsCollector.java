/*
 * Waits, after start, until groups, tags, cards, linked accounts and premium invites have all
 * synced, then reports one payload of names through Debug and unregisters. eventsOccurred turns
 * specific event type and mask pairs into per-source flags, and each flag change calls
 * checkAllSynced. That check also polls isSynced on the group, card and linked-account managers,
 * so data already synced before the listener was added still counts; tags and premium invites
 * count only through events. reportStats builds a map of four JSON-encoded name lists and sends it
 * only if some list has an entry.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class ConsumerStatsCollector implements GConsumerStatsCollector, GEventListener
{
    public void eventsOccurred(GBriroto briroto, int eventType, int eventMask, Object payload)
    {
        // Event type 9 carries two flags: mask bit 0x20 marks groups synced and 0x400 marks tags
        // synced, and both may arrive in one event.
        if (9 == eventType)
        {
            if (0 != (eventMask & 0x20))
            {
                groupsSynced = true;
                checkAllSynced();
            }
            if (0 != (eventMask & 0x400))
            {
                tagsSynced = true;
                checkAllSynced();
            }
        }
        else
        {
            // Type 21 bit 8 sets cards, type 13 bit 0x40 sets linked accounts and type 33 bit 2
            // sets premium invites; other types and bits are ignored.
            if (21 == eventType)
            {
                if (0 != (eventMask & 8))
                {
                    cardsSynced = true;
                    checkAllSynced();
                }
            }
            else if (13 == eventType)
            {
                if (0 != (eventMask & 0x40))
                {
                    linkedAccountsSynced = true;
                    checkAllSynced();
                }
            }
            else if (33 == eventType)
            {
                if (0 != (eventMask & 2))
                {
                    premiumInvitesSynced = true;
                    checkAllSynced();
                }
            }
        }
    }

    @Override
    public void start(GBriroto briroto)
    {
        this.briroto = (GBrirotoPrivate)briroto;
        // When collection is disabled, briroto is cleared and no listener is added, so stop and
        // checkAllSynced do nothing.
        if (!this.briroto.getConfigPrivate().shouldCollectConsumerStats())
        {
            this.briroto = null;
            return;
        }

        // The same wrapped listener goes to each of the four managers, and stop later removes a
        // listener obtained the same way from each.
        this.briroto.getGroupManager().addListener(Helpers.wrapThis(this));
        this.briroto.getCardManager().addListener(Helpers.wrapThis(this));
        this.briroto.getLinkedAccountsManager().addListener(Helpers.wrapThis(this));
        this.briroto.getPremiumInvitesManager().addListener(Helpers.wrapThis(this));
    }

    @Override
    public void stop()
    {
        // Returns at once when start found collection disabled or stop already ran, so repeated
        // calls do nothing.
        if (null == this.briroto)
            return;

        GEventListener listener = Helpers.wrapThis(this);

        GEventSink groupManager = this.briroto.getGroupManager();
        if (null != groupManager)
        {
            groupManager.removeListener(listener);
        }

        GEventSink cardManager = this.briroto.getCardManager();
        if (null != cardManager)
        {
            cardManager.removeListener(listener);
        }

        GEventSink linkedAccountManager = this.briroto.getLinkedAccountsManager();
        if (null != linkedAccountManager)
        {
            linkedAccountManager.removeListener(listener);
        }

        GEventSink premiumSink = this.briroto.getPremiumInvitesManager();
        if (null != premiumSink)
        {
            premiumSink.removeListener(listener);
        }

        this.briroto = null;
    }

    public final void checkAllSynced()
    {
        // After stop clears briroto, late events are ignored, so stats are reported at most once
        // per start.
        if (this.briroto != null)
        {
            // Sync flags only ever turn on: a flag set by an event stays set even if the manager
            // later reports not synced.
            this.groupsSynced = this.groupsSynced || this.briroto.getGroupManager().isSynced();
            this.cardsSynced = this.cardsSynced || this.briroto.getCardManager().isSynced();
            this.linkedAccountsSynced = this.linkedAccountsSynced || this.briroto.getLinkedAccountsManager().isSynced();
            // Reporting needs all five flags; for example, with groups, tags, cards and linked
            // accounts synced but no type 33 event yet, nothing happens.
            if (this.groupsSynced &&
                this.tagsSynced &&
                this.cardsSynced &&
                this.linkedAccountsSynced &&
                this.premiumInvitesSynced)
            {
                // reportStats must run before stop, because stop clears the briroto it reads.
                reportStats();
                stop();
            }
        }
    }

    public final void reportStats()
    {
        // json is a keyed primitive. Each list below is a primitive filled by single-value put and
        // stored as its JSON string, so the payload holds strings rather than nested lists.
        GPrimitive json = CoreFactory.createPrimitive(2);
        boolean haveData = false;

        GPrimitive premiumTagsList = CoreFactory.createPrimitive(1);
        GGroupManagerPrivate groupManager = (GGroupManagerPrivate) this.briroto.getGroupManager();
        GArray<GGroup> premiumTags = groupManager.getOwnedTags();
        for (int i = 0; i < premiumTags.length(); ++i)
        {
            GGroup premiumTag = premiumTags.at(i);
            premiumTagsList.put(premiumTag.getName());
            haveData = true;
        }
        // Every key is written even when its list is empty; haveData alone decides whether
        // anything is sent.
        json.put(Helpers.staticString("premium_tags"), JsonSerializer.toString(premiumTagsList));

        GPrimitive publicTagsList = CoreFactory.createPrimitive(1);
        GArray<GGroup> tags = groupManager.getGroups();
        for (int i = 0; i < tags.length(); ++i)
        {
            GGroup tag = tags.at(i);
            // Only groups with a non-null id count as public tags; for example, three groups with
            // one null id add two names.
            if (tag.getId() != null) // Public Tag
            {
                publicTagsList.put(tag.getName());
                haveData = true;
            }
        }
        json.put(Helpers.staticString("public_tags"), JsonSerializer.toString(publicTagsList));

        GPrimitive premiumSharesList = CoreFactory.createPrimitive(1);
        GArray<GPremiumInvite> premiumShares = this.briroto.getPremiumInvitesManager().getPremiumInvites();
        for (int i = 0; i < premiumShares.length(); ++i)
        {
            GPremiumInvite share = premiumShares.at(i);
            premiumSharesList.put(share.getName());
            haveData = true;
        }
        json.put(Helpers.staticString("premium_shares"), JsonSerializer.toString(premiumSharesList));

        GPrimitive privateGroupsList = CoreFactory.createPrimitive(1);
        GArray<GCard> privateGroups = this.briroto.getCardManager().getCards();
        for (int i = 0; i < privateGroups.length(); ++i)
        {
            GCard privateGroup = privateGroups.at(i);
            privateGroupsList.put(privateGroup.getName());
            haveData = true;
        }
        json.put(Helpers.staticString("private_groups"), JsonSerializer.toString(privateGroupsList));
        // If all four lists are empty nothing is reported, yet checkAllSynced still calls stop, so
        // no later attempt is made for this start.
        if (haveData)
        {
            // The self user must exist here, because its id and nickname are read without a null
            // check.
            GUser self = this.briroto.getUserManager().getSelf();
            GLinkedAccount emailAccount = this.briroto.getLinkedAccountsManager().getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL());
            // Having no email account gives a null address rather than skipping the user info.
            String emailAddress = (emailAccount != null) ? emailAccount.getDisplayName() : null;
            Debug.setUserInfo(self.getId(), self.getNickname(), emailAddress, null);
            Debug.reportCondition(Helpers.staticString("Consumer App Stats"), json);
        }
    }

    public GBrirotoPrivate briroto;
    /**
     * These flags keep their values across stop and a later start.
     */
    public boolean         groupsSynced;
    public boolean         tagsSynced;
    public boolean         cardsSynced;
    public boolean         linkedAccountsSynced;
    public boolean         premiumInvitesSynced;
}
