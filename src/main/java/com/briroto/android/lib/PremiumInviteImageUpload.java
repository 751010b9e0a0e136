/*
 * Builds a POST request that uploads an image for a premium invite. The name and the image data go
 * in a JSON body. The URL is built from the invite id and the id of the premium invite object. The
 * response is handed to the sink passed to the constructor.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PremiumInviteImageUpload extends JsonCommand {
    public GPremiumInvite premiumInvite;
    public String inviteId;
    public String imageData;
    public String imageName;
    public String imageKey;

    public PremiumInviteImageUpload(HandoffSink sink, GPremiumInvite premiumInvite, String inviteId, String imageData, String imageName, String imageKey) {
        listener = sink;
        this.premiumInvite = premiumInvite;
        this.inviteId = inviteId;
        this.imageData = imageData;
        this.imageName = imageName;
        this.imageKey = imageKey;
    }

    /**
     * The first retry for this request waits 8000 instead of the JsonCommand default.
     */
    public int getInitialRetryInterval() {
        return 8000;
    }

    public int methodType() {
        return METHOD_POST;
    }

    /**
     * The body holds only the name and image fields; imageKey is stored in a field but not sent.
     */
    public String post() {
        GPrimitive post = new Primitive(2);
        post.put(Helpers.staticString("name"), imageName);
        post.put(Helpers.staticString("image"), imageData);
        return JsonSerializer.toString(post);
    }

    /**
     * With inviteId "a" and a premium invite id "b", this appends
     * "premium/invites/a/b/image/upload".
     */
    public boolean url(StringBuilder url) {
        url.append("premium/invites/");
        url.append(inviteId);
        url.append("/");
        url.append(premiumInvite.getId());
        url.append("/image/upload");
        return false;
    }
}
