/*
 * Builds one invite recipient for display and sending, from a raw type, address and name, from an
 * existing GInvite, or from a share-via item. Every constructor funnels into initialize, which
 * settles the type, looks up share-via items and a group's premium flag through G.get(), and
 * stores the name and address. The display methods (getDisplayName, getDisplayAddress and the
 * setPhoto overloads) all branch on getType, which guesses again from the address while the stored
 * type is still unknown. The direction flag changes which names are stored and read. toInvite
 * turns the current state into a new GInvite, carrying brand and reference from this builder or
 * else from the wrapped invite.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.hal.Helpers;
import com.briroto.android.ui.GLYImageView;

public class InviteBuilder
{
    /**
     * Uses the default share-via lookup and a non-private group, so an address typed as a link may
     * still become a share invite.
     */
    public InviteBuilder(boolean outgoing, int type, String address, String name)
    {
        initialize(outgoing, type, address, name, true, false);
    }

    public InviteBuilder(boolean outgoing, int type, String address, String name, boolean lookupShareVia)
    {
        initialize(outgoing, type, address, name, lookupShareVia, false);
    }

    public InviteBuilder(boolean outgoing, int type, String address, String name, boolean lookupShareVia, boolean isPrivateGroup)
    {
        initialize(outgoing, type, address, name, lookupShareVia, isPrivateGroup);
    }

    /**
     * The invite must be non-null, since its type, address and name are read straight away; it is
     * kept so toInvite can fall back to its brand and reference and the display methods can show
     * its code.
     */
    public InviteBuilder(boolean outgoing, GInvite invite, boolean cannotRemove)
    {
        _invite = invite;
        _cannotRemove = cannotRemove;
        initialize(outgoing, invite.getType(), invite.getAddress(), invite.getName(), true, false);
    }

    /**
     * The item is stored before initialize runs, so the lookup by signature there is skipped and
     * this exact item is kept.
     */
    public InviteBuilder(boolean outgoing, ShareViaManager.ShareViaItem shareViaItem)
    {
        _shareViaItem = shareViaItem;
        initialize(outgoing, GInvite.TYPE_SHARE, shareViaItem._signature, shareViaItem._name, true, false);
    }

    /**
     * The order matters: setName reads _outgoing and the type through getType, so both must be
     * assigned before the name is set, and the share-via and group lookups must run before the
     * name and address are finally chosen.
     */
    private void initialize(boolean outgoing, int type, String address, String name, boolean lookupShareVia, boolean isPrivateGroup)
    {
        _inviteSource = INVITE_SOURCE.CONTACT;
        _outgoing = outgoing;
        _isPrivateGroup = isPrivateGroup;

        // Guess the type of invite
        if (GInvite.TYPE_UNKNOWN == type)
        {
            // If the guess still yields TYPE_UNKNOWN, that value is stored and getType guesses
            // again on every later call.
            type = BrirotoTools.guessInviteType(address);
        }
        _type = type;

        if (GInvite.TYPE_SHARE == type)
        {
            // Lookup share-via item if none provided
            if (null == _shareViaItem)
            {
                // For a share invite the address is treated as the item's signature; when nothing
                // matches, _shareViaItem stays null and canSendTo later refuses this builder.
                _shareViaItem = G.get().getShareViaManager().findBySignature(address);
            }

            // Use the name from the item, if available
            if ((null != _shareViaItem) && (!Helpers.isEmpty(_shareViaItem._name)))
            {
                name = _shareViaItem._name;
            }
        }

        // The premium flag is set only when a group with this id is found; otherwise it keeps its
        // default of false.
        if (GInvite.TYPE_GROUP == _type && address != null) {
            GGroup group = G.get().getBriroto().getGroupManager().findGroupByGroupId(address);
            if (group != null) {
                _isPremiumTag = group.isPremium();
            }
        }

        // Lookup name for generic invite
        if (lookupShareVia && (GInvite.TYPE_LINK == _type) && (!Helpers.isEmpty(address)))
        {
            // Use this address as a key in case it's really a share-via item
            _shareViaItem = G.get().getShareViaManager().findByDisplayName(address);
            // A link address that matches a share-via display name becomes a full share invite,
            // taking the item's name and signature. If there is no match, the item stays null and
            // the type stays TYPE_LINK.
            if (null != _shareViaItem)
            {
                _type = GInvite.TYPE_SHARE;
                name = _shareViaItem._name;
                address = _shareViaItem._signature;
            }
        }

        // Set name (if available)
        if (!Helpers.isEmpty(name))
        {
            // Empty names and addresses are skipped, so the fields stay null rather than holding
            // empty strings.
            setName(name);
        }

        // Set address (if available)
        if (!Helpers.isEmpty(address))
        {
            _address = address;
        }
    }

    /**
     * Null passes through unchanged. The left-to-right and right-to-left marks are stripped before
     * the length check, so they never count toward the 150-character limit.
     */
    private String safeName(String name)
    {
        if (null == name)
        {
            return null;
        }

        // Do not allow any direction markers in the name
        name = name.replaceAll("([\\u200E\\u200F])", "");

        // Max length of 150 characters
        int length = name.length();
        // Names longer than 150 characters are cut to their first 150. A 200-character name
        // becomes 150, and a 150-character name is kept whole.
        if (length > 150)
        {
            name = name.substring(0, 150);
        }
        return name;
    }

    /**
     * Reports whether there is enough to send to. Account, email and SMS need an address, share
     * needs a resolved share-via item, and a link is accepted even with no address.
     */
    public boolean canSendTo()
    {
        switch (getType())
        {
            case GInvite.TYPE_UNKNOWN:
            {
                return false;
            }

            case GInvite.TYPE_ACCOUNT:
            case GInvite.TYPE_EMAIL:
            case GInvite.TYPE_SMS:
            {
                return !Helpers.isEmpty(getRawAddress());
            }

            case GInvite.TYPE_GROUP:
            {
                String groupId = getRawAddress();
                if (Helpers.isEmpty(groupId))
                {
                    return false;
                }
                // A group builder with a group id falls through to true, as do unlisted types.
                // Only TYPE_UNKNOWN is refused outright.
                break;
            }

            case GInvite.TYPE_SHARE:
            {
                return _shareViaItem != null;
            }

            case GInvite.TYPE_LINK:
            {
                break;
            }

            default:
            {
                break;
            }
        }

        return true;
    }

    public String getBrand()
    {
        return _brand;
    }

    /**
     * Only email and SMS show their address, and an incoming clipboard invite shows its code when
     * it has one. Every other case returns null, including an outgoing clipboard invite.
     */
    public String getDisplayAddress()
    {
        switch (getType())
        {
            case GInvite.TYPE_EMAIL:
            case GInvite.TYPE_SMS:
                return H.clean(getRawAddress());

            case GInvite.TYPE_CLIPBOARD:
                if (!_outgoing && (_invite != null) && (! Helpers.isEmpty(_invite.getCode())))
                {
                    return _invite.getCode();
                }
                break;
        }
        return null;
    }

    /**
     * The flag codeFirst matters only for incoming clipboard and link invites whose wrapped invite
     * has a code. For example, an incoming link with an empty name, code "ABC" and codeFirst true
     * gets link_1s formatted with "ABC".
     */
    public String getDisplayName(boolean codeFirst)
    {
        // Start with the cleaned raw name
        String name = H.clean(getRawName());

        // Fall back to a placeholder name depending on the type
        switch (getType())
        {
            // Clipboard invites always replace the raw name with a clipboard label, even when a
            // name is stored.
            case GInvite.TYPE_CLIPBOARD:
                if (codeFirst && !_outgoing && (_invite != null) && (! Helpers.isEmpty(_invite.getCode())))
                {
                    name = G.getStr(R.string.clipboard_1s, _invite.getCode());
                }
                else
                {
                    name = G.getStr(R.string.clipboard);
                }
                break;
            case GInvite.TYPE_LINK:
                if (isPrivateGroup()) {
                    // For a private group the address is used as a card id, and the card's name
                    // replaces any stored name. When the card is gone, the removed-group title is
                    // shown instead.
                    GCard card = G.get().getBriroto().getCardManager().findCardByCardId(_address);
                    if (card != null) {
                        name = card.getName();
                    }
                    else {
                        name = G.getStr(R.string.removed_group_title);
                    }
                }
                else {
                    if (Helpers.isEmpty(name)) {
                        if (codeFirst && !_outgoing && (_invite != null) && (!Helpers.isEmpty(_invite.getCode()))) {
                            name = G.getStr(R.string.link_1s, _invite.getCode());
                        } else {
                            name = G.getStr(R.string.link);
                        }
                    }
                }
                break;
            case GInvite.TYPE_ACCOUNT:
                if (Helpers.isEmpty(name))
                {
                    name = G.getStr(R.string.invite_builder_unknown_user);
                }
                break;

            case GInvite.TYPE_EMAIL:
                if (Helpers.isEmpty(name))
                {
                    name = G.getStr(R.string.invite_builder_unknown_email);
                }
                break;

            case GInvite.TYPE_SMS:
                if (Helpers.isEmpty(name))
                {
                    name = G.getStr(R.string.invite_builder_unknown_phone);
                }
                break;

            case GInvite.TYPE_SHARE:
                if (Helpers.isEmpty(name))
                {
                    name = G.getStr(R.string.contact_picker_header_share_via);
                }
                break;

            case GInvite.TYPE_GROUP:
                if (Helpers.isEmpty(name))
                {
                    name = G.getStr(R.string.invite_builder_unknown_group);
                }
                break;

            default:
                if (Helpers.isEmpty(name))
                {
                    name = G.getStr(R.string.invite_builder_unknown);
                }
                break;
        }

        return name;
    }

    public GInvite getInvite()
    {
        return _invite;
    }

    public INVITE_SOURCE getInviteSource()
    {
        return _inviteSource;
    }

    /**
     * An empty address is normalized to null, so callers check for null only.
     */
    public String getRawAddress()
    {
        return (!Helpers.isEmpty(_address)) ? _address : null;
    }

    /**
     * An incoming invite uses the stored name, or else the address for email, SMS and group types.
     * Any other type with no name returns null.
     */
    public String getRawName()
    {
        // Start with name we currently have
        String name = null;

        // An outgoing group invite uses the address as its name because setName ignores that type.
        // An outgoing clipboard invite never has a name.
        if (_outgoing)
        {
            if (GInvite.TYPE_SHARE == _type)
            {
                // An outgoing share invite reads its name from the item rather than _name, so a
                // name set later through setName is ignored here.
                name = (null != _shareViaItem) ? _shareViaItem._name : null;
            }
            else if (GInvite.TYPE_CLIPBOARD == _type)
            {
                name = null;
            }
            else if (GInvite.TYPE_GROUP == _type)
            {
                name = _address;
            }
            else if (!Helpers.isEmpty(_name))
            {
                name = _name;
            }
            else if (isAddressDisplayable())
            {
                name = getRawAddress();
            }
        }
        else if (!Helpers.isEmpty(_name))
        {
            name = _name;
        }
        else if (isAddressDisplayable())
        {
            name = getRawAddress();
        }

        return name;
    }

    /**
     * The stored _type is never updated here. An unknown type is re-guessed from the current
     * address on every call.
     */
    public int getType()
    {
        int type = _type;
        if (GInvite.TYPE_UNKNOWN == type)
        {
            type = BrirotoTools.guessInviteType(getRawAddress());
        }
        return type;
    }

    /**
     * Link, clipboard, account and share addresses are never shown as a name fallback.
     */
    public boolean isAddressDisplayable()
    {
        int type = getType();
        return ((type == GInvite.TYPE_EMAIL) ||
                (type == GInvite.TYPE_SMS) ||
                (type == GInvite.TYPE_GROUP));
    }

    /**
     * Both builders must resolve to the same type first. Private-group handling is chosen by this
     * builder's flag only, not the other's.
     */
    public boolean isBasicallyTheSameAs(InviteBuilder other)
    {
        if ((other == null) || (other.getType() != getType()))
        {
            return false;
        }
        switch (getType())
        {
            case GInvite.TYPE_CLIPBOARD:
                return true;
            case GInvite.TYPE_LINK:
                if (isPrivateGroup()) {
                    // Private groups compare the raw address with case intact. Other link builders
                    // always match each other, as does any pair of clipboard builders.
                    return Helpers.safeEquals(_address, other._address);
                } else {
                    return true;
                }
            default:
                return Helpers.safeEquals(Helpers.safeStr(getRawAddress()).toLowerCase(),
                        Helpers.safeStr(other.getRawAddress()).toLowerCase());
        }
    }

    public boolean isCannotRemove() {
        return _cannotRemove;
    }

    public boolean isPremiumTag() {
        return _isPremiumTag;
    }

    public boolean isPrivateGroup() {
        return _isPrivateGroup;
    }

    public void setBrand(String brand)
    {
        _brand = brand;
    }

    /**
     * Replaces the CONTACT default that initialize sets.
     */
    public void setInviteSource(INVITE_SOURCE invite_type)
    {
        _inviteSource = invite_type;
    }

    /**
     * Outgoing group and clipboard invites silently keep their current name, which stays null.
     */
    public void setName(String name)
    {
        if (_outgoing)
        {
            int type = getType();
            if ((GInvite.TYPE_GROUP == type) || (GInvite.TYPE_CLIPBOARD == type))
            {
                return;
            }
        }

        _name = name;
    }

    public boolean setPhoto(ImageViewEx photo, boolean setIfEmpty)
    {
        return setPhoto(photo, setIfEmpty, false);
    }

    /**
     * Returns true only when a type-specific image was applied. A share invite without a drawable,
     * and any unlisted type, falls back to the default circular photo when setIfEmpty is true and
     * is left untouched otherwise.
     */
    public boolean setPhoto(ImageViewEx photo, boolean setIfEmpty, boolean useScaledImage)
    {
        boolean setPhoto = false;

        switch (getType())
        {
            case GInvite.TYPE_LINK:
                if (isPrivateGroup()) {
                    photo.setImageResource(R.drawable.ic_group_grey_24dp);
                }
                else {
                    photo.setImageResource(R.drawable.ic_link_grey600_48dp);
                }
                photo.setCircle(false);
                setPhoto = true;
                break;
            case GInvite.TYPE_CLIPBOARD:
                photo.setImageResource(R.drawable.ic_content_copy_grey600_48dp);
                photo.setCircle(false);
                setPhoto = true;
                break;

            case GInvite.TYPE_ACCOUNT:
                // The address is used as a user id for the lookup.
                photo.attachUser(G.get().getBriroto().getUserManager().findUserByUserId(_address));
                photo.setCircle(true);
                setPhoto = true;
                break;

            case GInvite.TYPE_SHARE:
                if ((null != _shareViaItem) && (null != _shareViaItem._drawable))
                {
                    photo.setImageDrawable(_shareViaItem._drawable);
                    photo.setCircle(false);
                    setPhoto = true;
                }
                break;

            case GInvite.TYPE_GROUP:
                if (isPremiumTag()) {
                    photo.setImageResource(R.drawable.ic_diamond);
                    photo.setImageTintList(G.get().getColorStateList(R.color.grey_179));
                }
                else {
                    photo.setImageResource(R.drawable.ic_local_offer_grey600_48dp);
                }
                photo.setCircle(false);
                setPhoto = true;
                break;
        }

        // Use default if no photo was set
        if (!setPhoto && setIfEmpty)
        {
            photo.showDefault();
            photo.setCircle(true);
        }

        return setPhoto;
    }

    public boolean setPhoto(GLYImageView photo, boolean setIfEmpty)
    {
        return setPhoto(photo, setIfEmpty, false);
    }

    /**
     * Here setPhoto starts as true and is cleared for the cases that lack a real image. An account
     * first gets the launcher icon but still reports false, so with setIfEmpty the icon is
     * replaced at once by the person placeholder.
     */
    public boolean setPhoto(GLYImageView photo, boolean setIfEmpty, boolean useScaledImage)
    {
        boolean setPhoto = true;
        switch (getType())
        {
            case GInvite.TYPE_ACCOUNT:
                photo.setImageResource(R.mipmap.ic_launcher);
                setPhoto = false;
                break;

            case GInvite.TYPE_LINK:
                if (isPrivateGroup()) {
                    photo.setImageResource(R.drawable.ic_group_grey_24dp);
                }
                else {
                    photo.setImageResource(R.drawable.ic_link_grey600_48dp);
                }
                break;
            case GInvite.TYPE_CLIPBOARD:
                photo.setImageResource(R.drawable.ic_content_copy_grey600_48dp);
                break;

            case GInvite.TYPE_GROUP:
                if (isPremiumTag()) {
                    photo.setImageResource(R.drawable.ic_diamond);
                    photo.setImageTintList(G.get().getColorStateList(R.color.grey_179));
                }
                else {
                    photo.setImageResource(R.drawable.ic_local_offer_grey600_48dp);
                }
                break;

            case GInvite.TYPE_SHARE:
                if ((null != _shareViaItem) && (null != _shareViaItem._drawable))
                {
                    photo.setImageDrawable(_shareViaItem._drawable);
                }
                else {
                    setPhoto = false;
                }
                break;

            default:
                setPhoto = false;
                break;
        }

        // Use default if no photo was set
        if (!setPhoto && setIfEmpty)
        {
            photo.setImageResource(R.drawable.ic_person_white_on_grey);
        }

        return setPhoto;
    }

    /**
     * Only the name is passed through safeName; the address goes to the factory as getRawAddress
     * returns it, which may be null.
     */
    public GInvite toInvite()
    {
        int type = getType();
        String address = getRawAddress();
        String name = getRawName();

        name = safeName(name);
        GInvite invite = BrirotoFactory.createInvite(type, name, address);

        // The builder's own brand wins over the wrapped invite's brand, and the reference follows
        // the same order. A builder with neither leaves both unset on the new invite.
        if (!Helpers.isEmpty(_brand))
        {
            invite.setBrand(_brand);
        }
        else if (null != _invite)
        {
            invite.setBrand(_invite.getBrand());
        }

        if (!Helpers.isEmpty(_reference))
        {
            invite.setReference(_reference);
        }
        else if (null != _invite)
        {
            invite.setReference(_invite.getReference());
        }

        return invite;
    }

    /**
     * Records where a recipient was picked from. initialize always starts each builder at CONTACT.
     */
    public enum INVITE_SOURCE{
        SEARCH_CONTACT,
        SEARCH_RECENT,
        CONTACT,
        RECENT,
        MANUALLY_TYPED;
    }

    private String _name;
    private String _brand;
    private String _address;
    private String _reference;
    private INVITE_SOURCE _inviteSource;
    private ShareViaManager.ShareViaItem _shareViaItem;
    private boolean _outgoing;
    /**
     * May still hold TYPE_UNKNOWN, so read the type through getType rather than this field.
     */
    private int _type;
    /**
     * Set only by the constructor that wraps an existing invite; it is null for every other
     * constructor.
     */
    private GInvite _invite;
    /**
     * Set only by the invite-wrapping constructor and false otherwise.
     */
    private boolean _cannotRemove;
    private boolean _isPremiumTag;
    private boolean _isPrivateGroup;
}
