package com.briroto.android.briroto;

import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

import java.util.HashMap;

/**
 * Editable state of a share (or favorite) while the configurator screens work on it: recipients,
 * duration, destination, message and travel mode. toTicket() builds a fresh ticket from it;
 * getTicket() is the ticket it was made from (null for a new share).
 */
public class TicketBuilder
{
    public enum Type
    {
        New,
        Modify,
        NewFavorite,
        Favorite,
        ModifyFavorite,
        NewFromUrl,
        CreateGroup,
        Incoming
    }

    public Type _type = Type.New;
    public String _source;
    public GTicket _originalTicket;
    public final ObservableList<InviteBuilder> _invites = new ObservableList<>();
    // -1 means no duration chosen (a modify keeps the ticket's expiry).
    public long _durationMs = -1L;
    public String _message;
    public PlaceBuilder _destination;
    public int _travelMode;
    public final HashMap<Integer, Long> _etaCache = new HashMap<>();
    public long _premiumInviteId;
    public String _searchText;
    public boolean _searchContacts;
    public String _groupName;

    public TicketBuilder()
    {
        this(null, Type.New, null);
    }

    public TicketBuilder(GTicket ticket, Type type, String source)
    {
        _type = type;
        _source = source;
        _originalTicket = ticket;
        _travelMode = currentTravelMode();
        if (null == ticket)
        {
            return;
        }

        _message = ticket.getMessage();
        GPlace destination = ticket.getDestination();
        if ((null != destination) && destination.hasLocation())
        {
            _destination = new PlaceBuilder(destination);
        }
        // A modify keeps the expiry unless a new duration is picked.
        if (Type.Modify != type)
        {
            // After Expire getDuration() is the time the share ran; the server's start and end rows keep the one it was made with.
            GPrimitive start = ticket.getProperty(0, Helpers.staticString("start_time")), end = ticket.getProperty(0, Helpers.staticString("end_time"));
            long duration = (null != start && null != end) ? end.getLong() - start.getLong() : ticket.getDuration();
            _durationMs = (duration > 0) ? duration : -1L;
        }
        // The invites already sent on a modified ticket can not be taken back.
        boolean outgoing = (Type.Incoming != type);
        boolean cannotRemove = (Type.Modify == type);
        for (GInvite invite : Helpers.emptyIfNull(ticket.getInvites()))
        {
            _invites.add(new InviteBuilder(outgoing, invite, cannotRemove));
        }
    }

    private static int currentTravelMode()
    {
        GDirectionsManager directionsManager = (null != G.get() && null != G.get().getBriroto()) ?
                G.get().getBriroto().getDirectionsManager() : null;
        return (null != directionsManager) ? directionsManager.getTravelMode() : 0;
    }

    /**
     * The ticket this builder was made from.
     */
    public GTicket getTicket()
    {
        return _originalTicket;
    }

    /**
     * Builds a new ticket from the current state.
     */
    public GTicket toTicket()
    {
        GPlace destination = (null != _destination) ? _destination.toPlace() : null;
        GTicket ticket = BrirotoFactory.createTicket(Math.max(_durationMs, 0L), _message, destination);
        for (InviteBuilder builder : _invites)
        {
            GInvite invite = builder.toInvite();
            if (null != invite)
            {
                ticket.addInvite(invite);
            }
        }
        // A favorite keeps its name.
        if ((null != _originalTicket) && ((Type.Favorite == _type) || (Type.ModifyFavorite == _type)))
        {
            ticket.setName(_originalTicket.getName());
        }
        return ticket;
    }

    /**
     * Forgets everything entered, back to an empty new share.
     */
    public void clear()
    {
        _type = Type.New;
        _originalTicket = null;
        _invites.clear();
        _durationMs = -1L;
        _message = null;
        _destination = null;
        _etaCache.clear();
        _premiumInviteId = 0L;
        _searchText = null;
        _searchContacts = false;
        _groupName = null;
    }

    public void add(InviteBuilder invite)
    {
        if ((null != invite) && (null == findInvite(invite)))
        {
            _invites.add(invite);
        }
    }

    public void remove(InviteBuilder invite)
    {
        InviteBuilder existing = findInvite(invite);
        if (null != existing)
        {
            _invites.remove(existing);
        }
    }

    /**
     * The recipient that stands for the same address as the given one, or null.
     */
    public InviteBuilder findInvite(InviteBuilder invite)
    {
        if (null == invite)
        {
            return null;
        }
        for (InviteBuilder existing : _invites)
        {
            if ((existing == invite) || existing.isBasicallyTheSameAs(invite))
            {
                return existing;
            }
        }
        return null;
    }

    /**
     * The first recipient of the given invite type, or null.
     */
    public InviteBuilder findInvite(int type)
    {
        for (InviteBuilder existing : _invites)
        {
            if (existing.getType() == type)
            {
                return existing;
            }
        }
        return null;
    }

    /**
     * The recipients' display names, comma separated.
     */
    public FormattedTextBuilder getInviteNames()
    {
        FormattedTextBuilder names = new FormattedTextBuilder();
        for (InviteBuilder invite : _invites)
        {
            String name = invite.getDisplayName(false);
            if (Helpers.isEmpty(name))
            {
                continue;
            }
            if (names.length() > 0)
            {
                names.append(", ");
            }
            names.append(name);
        }
        return names;
    }

    /**
     * Shows the photo of the only recipient; with several (or none) there is no single photo.
     */
    public boolean setPhoto(ImageViewEx photo, boolean setIfEmpty)
    {
        if (1 == _invites.size())
        {
            return _invites.get(0).setPhoto(photo, setIfEmpty);
        }
        return false;
    }
}
