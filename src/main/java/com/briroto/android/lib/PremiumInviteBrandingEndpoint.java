package com.briroto.android.lib;

import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Posts the branding of a premium invite to the path for its group and invite id.
 */
public class PremiumInviteBrandingEndpoint extends JsonCommand {
    /**
     * The GPremiumInvite owned by this request
     */
    public GPremiumInvite invite;

    /**
     *  The name of the group
     */
    public String groupId;

    /**
     *  Constructor. Pass in the premium invite whose branding
     *  is posted and the group it belongs to
     *  @param listener the listener to notify of request results
     */
    public PremiumInviteBrandingEndpoint(HandoffSink listener, GPremiumInvite invite, String groupId) {
        this.listener = listener;
        this.invite = invite;
        this.groupId = groupId;
    }

    //
    //  ApiRequest: Abstract implementation
    //

    @Override
    public boolean url(StringBuilder sb) {
        // For group "g1" and invite "i9" the path is premium/invites/g1/i9/branding.
        sb.append("premium/invites/");
        sb.append(groupId);
        sb.append("/");
        sb.append(invite.getId());
        sb.append("/branding");
        return false;
    }

    @Override
    public int methodType() {
        return METHOD_POST;
    }

    @Override
    public String post() {
        GPrimitive val = new Primitive(2);
        GGroupBrandingPrivate branding;
        // The invite's branding must be a non-null GGroupBrandingPrivate, or the cast or
        // toPrimitive call throws.
        branding = (GGroupBrandingPrivate)invite.getBranding();
        // The body is one object holding a single "branding" entry.
        val.put(Helpers.staticString("branding"), branding.toPrimitive());
        return JsonSerializer.toString(val);
    }
}
