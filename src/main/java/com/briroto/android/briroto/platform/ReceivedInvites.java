package com.briroto.android.briroto.platform;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GGroupInvite;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.dialogs.DialogConfirmJoinCard;
import com.briroto.android.briroto.dialogs.DialogInvites;
import com.briroto.android.briroto.dialogs.DialogSharePrompt;
import com.briroto.android.briroto.notifications.NotificationRequestReceived;
import com.briroto.android.briroto.notifications.NotificationService;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GCardInvitePrivate;
import com.briroto.android.lib.GCardPrivate;

import java.util.LinkedList;
import java.util.List;

/**
 * Invites that reached the user and wait for an answer: shares and public groups to view
 * (DialogInvites), location requests (DialogSharePrompt, one per request), private group (card)
 * invites opened from links, and premium share codes.
 */
public class ReceivedInvites implements GEventListener
{
    public static class Invite
    {
        public boolean _approved = true;
        public long _timestamp = System.currentTimeMillis();
    }

    /**
     * Someone shares their location with the user.
     */
    public static class TicketInvite extends Invite
    {
        public GUserTicket _userTicket;

        public TicketInvite(GUserTicket userTicket)
        {
            _userTicket = userTicket;
        }
    }

    /**
     * The user is invited to a public group.
     */
    public static class GroupInvite extends Invite
    {
        public GGroupInvite _groupInvite;

        public GroupInvite(GGroupInvite groupInvite)
        {
            _groupInvite = groupInvite;
        }
    }

    /**
     * Someone asks for the user's location.
     */
    public static class RequestInvite extends Invite
    {
        public GUserTicket _userTicket;

        public RequestInvite(GUserTicket userTicket)
        {
            _userTicket = userTicket;
        }
    }

    private final LinkedList<TicketInvite> _ticketInvites = new LinkedList<>();
    private final LinkedList<GroupInvite> _groupInvites = new LinkedList<>();
    private final LinkedList<RequestInvite> _requestInvites = new LinkedList<>();
    private final LinkedList<String> _pendingCardInvites = new LinkedList<>();
    private GCardInvitePrivate _pendingCardRequest;
    private String[] _pendingPremiumInviteOTP;
    private DialogInvites _invitesDialog;
    private GBrirotoPrivate _briroto;

    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        GGroupManager groupManager = briroto.getGroupManager();
        if (null != groupManager)
        {
            groupManager.addListener(this);
        }
        confirmPremiumInviteIfNeeded();
    }

    public void stop()
    {
        if (null != _briroto)
        {
            GGroupManager groupManager = _briroto.getGroupManager();
            if (null != groupManager)
            {
                groupManager.removeListener(this);
            }
            _briroto = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Shares and groups (DialogInvites)
    ////////////////////////////////////////////////////////////////////////

    public List<TicketInvite> getTicketInvites()
    {
        return _ticketInvites;
    }

    public List<GroupInvite> getGroupInvites()
    {
        return _groupInvites;
    }

    /**
     * Views every approved share and group, then forgets all of them.
     */
    public void acceptSelected()
    {
        GBrirotoPrivate briroto = G.get().getBriroto();
        for (TicketInvite invite : _ticketInvites)
        {
            if (invite._approved)
            {
                briroto.viewTicket(invite._userTicket);
            }
        }
        for (GroupInvite invite : _groupInvites)
        {
            if (invite._approved)
            {
                briroto.getGroupManager().viewGroup(invite._groupInvite.getGroupName());
            }
        }
        discardEveryone();
    }

    /**
     * Forgets the share offered under the code (it was answered elsewhere, e.g. on the watch).
     */
    public void forgetTicketInvite(String code)
    {
        for (TicketInvite invite : _ticketInvites)
        {
            if (Helpers.safeEquals(code, invite._userTicket.getTicket().getCode()))
            {
                _ticketInvites.remove(invite);
                return;
            }
        }
    }

    public void discardEveryone()
    {
        _ticketInvites.clear();
        _groupInvites.clear();
        _invitesDialog = null;
    }

    private void showInvites()
    {
        if (null == _invitesDialog)
        {
            _invitesDialog = DialogInvites.newInstance(this);
            if (null != _invitesDialog)
            {
                G.get().getWindowManager().queueDialog(_invitesDialog);
            }
        }
        else
        {
            _invitesDialog.refresh();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Location requests (DialogSharePrompt)
    ////////////////////////////////////////////////////////////////////////

    public void forgetRequestInvite(RequestInvite request)
    {
        _requestInvites.remove(request);
    }

    public void forgetRequestInvite(String code)
    {
        for (RequestInvite request : _requestInvites)
        {
            if (Helpers.safeEquals(code, request._userTicket.getTicket().getCode()))
            {
                _requestInvites.remove(request);
                return;
            }
        }
    }

    private void addRequestInvite(GUserTicket userTicket)
    {
        String code = userTicket.getTicket().getCode();
        for (RequestInvite request : _requestInvites)
        {
            if (Helpers.safeEquals(code, request._userTicket.getTicket().getCode()))
            {
                return;
            }
        }
        RequestInvite request = new RequestInvite(userTicket);
        _requestInvites.add(request);
        DialogSharePrompt dialog = DialogSharePrompt.newInstance(this, request);
        if (null != dialog)
        {
            G.get().getWindowManager().queueDialog(dialog);
        }
        // Off screen the prompt waits for the app; the request is told in a notification meanwhile.
        if (!G.get().getBriroto().isActive() && (null != NotificationService._service))
        {
            new NotificationRequestReceived(NotificationService._service, userTicket);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Private group (card) invites
    ////////////////////////////////////////////////////////////////////////

    /**
     * Keeps a card invite code from a link until acceptPendingCardInvites.
     */
    public void rememberCardInvite(String inviteCode)
    {
        if (!Helpers.isEmpty(inviteCode) && !_pendingCardInvites.contains(inviteCode))
        {
            _pendingCardInvites.add(inviteCode);
        }
    }

    /**
     * Opens the remembered card invite codes through the core, which joins the card or reports a
     * card request.
     */
    public void acceptPendingCardInvites()
    {
        GBrirotoPrivate briroto = _briroto;
        if (null == briroto)
        {
            return;
        }
        while (!_pendingCardInvites.isEmpty())
        {
            briroto.decodeInvite(_pendingCardInvites.removeFirst(), 3, null);
        }
    }

    /**
     * Asks the user to join the card of the pending card request, if there is one.
     */
    public void showPendingCardRequest()
    {
        if ((null != _pendingCardRequest) && (null != G.get().getWindowManager().getCurrentActivity()))
        {
            DialogConfirmJoinCard dialog = DialogConfirmJoinCard.newInstance(this, _pendingCardRequest);
            if (null != dialog)
            {
                G.get().getWindowManager().queueDialog(dialog);
            }
        }
    }

    public void forgetCardInvite(GCardInvitePrivate request)
    {
        if (request == _pendingCardRequest)
        {
            _pendingCardRequest = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Premium share codes
    ////////////////////////////////////////////////////////////////////////

    /**
     * Keeps a premium share code ({key, purchase key}) and confirms it as soon as the core runs.
     */
    public void rememberPremiumInviteOTP(String[] otp)
    {
        _pendingPremiumInviteOTP = otp;
        confirmPremiumInviteIfNeeded();
    }

    private void confirmPremiumInviteIfNeeded()
    {
        String[] otp = _pendingPremiumInviteOTP;
        if ((null != otp) && (otp.length >= 2) && (null != _briroto) && _briroto.isStarted())
        {
            _pendingPremiumInviteOTP = null;
            _briroto.getPremiumInvitesManager().confirmInvite(otp[0], otp[1]);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // GEventListener
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object object)
    {
        if (1 == type)
        {
            GUserTicket userTicket = Helpers.tryCast(object, GUserTicket.class);
            // Shares offered for viewing (0x100000, 0x400000) and location requests (0x200000,
            // 0x800000).
            if ((null != userTicket) && ((code & 0x500000) != 0))
            {
                _ticketInvites.add(new TicketInvite(userTicket));
                showInvites();
            }
            else if ((null != userTicket) && ((code & 0xa00000) != 0))
            {
                addRequestInvite(userTicket);
            }
            else if (((code & 0x2000000) != 0) && (object instanceof GCardPrivate))
            {
                // A private group opened from its link (shown rather than joined by the core): the
                // user asked to open it, so it is joined.
                _briroto.getCardManagerPrivate().joinCard((GCardPrivate)object);
            }
            else if ((code & 0x4000000) != 0)
            {
                GCardInvitePrivate request = Helpers.tryCast(object, GCardInvitePrivate.class);
                if (null != request)
                {
                    _pendingCardRequest = request;
                    showPendingCardRequest();
                }
            }
        }
        else if ((9 == type) && ((code & 1) != 0))
        {
            GGroupInvite groupInvite = Helpers.tryCast(object, GGroupInvite.class);
            if (null != groupInvite)
            {
                _groupInvites.add(new GroupInvite(groupInvite));
                showInvites();
            }
        }
    }
}
