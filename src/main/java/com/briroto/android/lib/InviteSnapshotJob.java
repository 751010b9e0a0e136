/*
 * Downloads an image snapshot of one invite. The constructor captures the base URL and access
 * token from the instance. onPreProcess then builds the request URL from static config, the invite
 * id and params, sets authorization, and stores the serialized body before deferring to the parent
 * download job.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

public class InviteSnapshotJob extends ImageDownloadJob {
    public GPrimitive body;
    public String accessToken;
    public String baseUrl;
    public String inviteId;
    public GPrimitive params;

    public InviteSnapshotJob(GBrirotoPrivate briroto, GImagePrivate image, String inviteId, GPrimitive params, GPrimitive body) {
        this.briroto = briroto;
        this.image = image;
        this.cookie = Helpers.staticString("application/json");
        this.baseUrl = this.briroto.getBaseUrl();
        this.accessToken = this.briroto.getServerPost().getAccessToken();
        this.inviteId = inviteId;
        this.params = params;
        this.body = body;
    }

    @Override
    public void onPreProcess() {
        // For params {zoom: long 3, dark: bool true} the result ends with
        // invites/<id>/snapshot?src=<encoded base url>&zoom=3&dark=true.
        StringBuilder urlBuilder = new StringBuilder(1024);
        urlBuilder.append(StaticConfig.HTTPS());
        urlBuilder.append(StaticConfig.SNAPSHOT_BASE_URL());
        urlBuilder.append(StaticConfig.BASE_URL_SUFFIX());
        urlBuilder.append("invites/");
        urlBuilder.append(this.inviteId);
        urlBuilder.append("/snapshot");
        urlBuilder.append("?src=");
        urlBuilder.append(Helpers.urlEncode(this.baseUrl));
        Enumeration<String> keys = this.params.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            GPrimitive value = this.params.get(key);
            urlBuilder.append('&');
            urlBuilder.append(key);
            urlBuilder.append('=');
            // Type codes pick the format: 4 is a double, 8 a long, 16 a bool written as true or
            // false, and 32 a url-encoded string. Any other type leaves key= with no value. Keys
            // themselves are appended without encoding.
            switch (value.type()) {
                case 4:
                    urlBuilder.append(value.getDouble());
                    break;
                case 8:
                    urlBuilder.append(value.getLong());
                    break;
                case 16:
                    urlBuilder.append(value.getBool() ? "true" : "false");
                    break;
                case 32:
                    urlBuilder.append(Helpers.urlEncode(value.getString()));
                    break;
                default:
                    break;
            }
        }
        this.url = urlBuilder.toString();
        setAuthorization(this.accessToken);
        if (this.body != null) {
            // Without a body, path is left untouched.
            this.path = JsonSerializer.toString(this.body);
        }
        // The parent runs last, so it sees url, authorization and path already set.
        super.onPreProcess();
    }
}
