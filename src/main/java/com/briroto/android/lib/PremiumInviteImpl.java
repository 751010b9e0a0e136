/*
 * Holds the state of one premium invite and serves the GPremiumInvitePrivate getters and setters
 * from plain fields. Every event-sink call goes to a CommonSink built in the constructor.
 * setMembers refills the member vector from a primitive array, resolving each user id through
 * briroto's user manager, and removeMember trims it by id. The branding object is created once and
 * changed only in place.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Premium invite state with its own event sink, branding and member list. setBriroto must run
 * before setMembers or updateBranding, since both use _briroto.
 */
public class PremiumInviteImpl implements GPremiumInvitePrivate {

    public PremiumInviteImpl() {
        _id = 0;
        _name = null;
        _owned = false;
        _isMember = false;
        _ownerId = null;
        // Each instance gets a new CommonSink that holds this invite's listeners and contexts.
        _sink = new CommonSink(Helpers.staticString("PremiumInvite"));
        _expirationTime = 0;
        _productId = null;
        // Branding and members start as empty objects rather than null, so getBranding and
        // getMembers return non-null values unless the public fields are reassigned.
        _branding = new GroupBranding();
        _label = null;
        _members = new GVector<GUser>();
    }

    /*************************************************************************
     * GEventSink
     *************************************************************************/

    @Override
    public boolean addListener(GEventListener listener) {
        return _sink.addListener(listener);
    }

    @Override
    public void associateContext(long id, Object ctx) {
        _sink.associateContext(id, ctx);
    }

    @Override
    public void clearContext(long id) {
        _sink.clearContext(id);
    }

    @Override
    public void deriveContext(GEventSink sink) {
        _sink.deriveContext(sink);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventCode, int eventDetail, Object target) {
        // Passes this invite, wrapped by Helpers.wrapThis, to the sink ahead of the briroto
        // argument.
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, eventCode, eventDetail, target);
    }

    @Override
    public GGroupBranding getBranding() {
        return _branding;
    }

    @Override
    public Object getContext(long id) {
        return _sink.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return _sink.getContextKeys();
    }

    @Override
    public long getExpirationTime() {
        return _expirationTime;
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return _sink.getListeners();
    }

    @Override
    public GArray<GUser> getMembers() {
        // Returns the vector itself, not a copy, so later setMembers or removeMember calls change
        // what the caller holds.
        return _members;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getOwnerId() {
        return _ownerId;
    }

    @Override
    public String getProductId() {
        return _productId;
    }

    @Override
    public boolean hasContext(long id) {
        return _sink.hasContext(id);
    }

    @Override
    public boolean isMember() {
        return _isMember;
    }

    @Override
    public boolean isOwned() {
        return _owned;
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return _sink.removeListener(listener);
    }

    @Override
    public void removeMember(String member_id) {
        // Reading the length once is sound because the loop returns straight after its only
        // removal.
        int length = _members.length();
        for (int i = 0; i < length; ++i)
        {
            GUser user = _members.elementAt(i);
            // Only the first user whose id matches is removed, so duplicate ids leave later
            // entries in the list.
            if (Helpers.safeEquals(user.getId(), member_id))
            {
                _members.removeElementAt(i);
                return;
            }
        }
    }

    @Override
    public void setExpirationTime(long expiration_time) {
        _expirationTime = expiration_time;
    }

    @Override
    public void setBriroto(GBrirotoPrivate briroto) {
        _briroto = briroto;
    }

    @Override
    public void setId(long id) {
        _id = id;
    }

    @Override
    public void setIsMember(boolean isMember) {
        _isMember = isMember;
    }

    @Override
    public void setMembers(GPrimitive members) {
        // The list is cleared first, so a null primitive, or one with no array, leaves the invite
        // with no members rather than the old ones.
        _members.removeAllElements();

        if (null == members) {
            return;
        }

        GArray<GPrimitive> users = members.getArray();
        if (null == users) {
            return;
        }

        int count = users.length();
        for (int i = 0; i < count; i++) {
            GPrimitive user_info = users.at(i);
            // Each entry's user_id string is resolved through the user manager, and the users are
            // added in array order.
            String user_id = user_info.getString(Helpers.staticString("user_id"));
            GUser user = _briroto.getUserManager().findOrCreateUserByUserId(user_id);
            _members.addElement(user);
        }
    }

    @Override
    public void setName(String name) {
        _name = name;
    }

    @Override
    public void setOwned(boolean owned) {
        _owned = owned;
    }

    @Override
    public void setOwnerId(String ownerId) {
        _ownerId = ownerId;
    }

    @Override
    public void setProductId(String productId) {
        _productId = productId;
    }

    /**
     * Branding is updated in place using _briroto; the branding object itself is never replaced.
     */
    @Override
    public void updateBranding(GPrimitive branding_primitive) {
        _branding.update(branding_primitive, _briroto);
    }

    public CommonSink _sink;

    public GBrirotoPrivate _briroto;
    public long _id;
    public String _name;
    public boolean _owned;
    public boolean _isMember;
    public String _ownerId;
    public long _expirationTime;
    public String _productId;
    public GGroupBrandingPrivate _branding;
    public String _label;
    public GVector<GUser> _members;
}
