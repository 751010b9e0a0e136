package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

/**
 * kind selects both the owner type and the behaviour: 0 expects a PremiumInvitesManager, 1 a
 * CardRequestTask, and any other value a CardTicketTask. Any other owner fails the cast. Each
 * branch detaches this listener after acting, so it acts at most once.
 */
public final class ForwardingListener implements GEventListener
{
    public final int kind;
    public GCommon owner;

    public ForwardingListener(int kind) {
        this.kind = kind;
    }


    /////////////////
    // GEventListener
    /////////////////

    //! GEventListener Callback
    @Override
    public final void eventsOccurred(GBriroto briroto, int eventMask, int eventCode, Object extra)
    {
        switch (kind) {
            case 0:
                if ((1 == eventMask) && ((eventCode & 4) != 0)) {
                    PremiumInvitesManager manager = (PremiumInvitesManager)owner;
                    PremiumInvitesManager.resync(manager);
                    // Removed from briroto, the source it listens on.
                    briroto.removeListener(Helpers.wrapThis(this));
                }
                return;
            case 1:
                CardRequestTask request = (CardRequestTask)owner;
                if (4 == eventMask) {
                    if ((eventCode & 0x20000) != 0) {
                        CardRequestTask.acceptInvite(request);
                        CardRequestTask.getTicket(request).removeListener(Helpers.wrapThis(this));
                        return;
                    }

                    // Checked only when the 0x20000 bit is absent, so accept wins when both bits
                    // are set.
                    if ((eventCode & 0x80000) != 0) {
                        CardRequestTask.declineInvite(request);
                        CardRequestTask.getTicket(request).removeListener(Helpers.wrapThis(this));
                        return;
                    }
                }
                break;
            default:
                CardTicketTask task = (CardTicketTask)owner;
                if (4 == eventMask) {
                    // Checked before 0x1000, so failure wins when both bits are set.
                    if ((eventCode & 0x110000) != 0) {
                        CardTicketTask.failSendTask(task);
                        CardTicketTask.getTicket(task).removeListener(Helpers.wrapThis(this));
                    } else
                    if ((eventCode & 0x1000) != 0) {
                        CardTicketTask.postTicketInviteTask(task);
                        CardTicketTask.getTicket(task).removeListener(Helpers.wrapThis(this));
                    }
                }
                break;
        }
    }
}
