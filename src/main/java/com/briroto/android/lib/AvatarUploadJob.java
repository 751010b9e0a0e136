/*
 * Uploads the JPEG bytes of a drawable as the session user's avatar and reports the outcome to the
 * platform's avatar uploader. The constructor captures the server base URL and access token.
 * onPreProcess then builds the request, or marks the job skipped when no bytes can be produced.
 * onProcessResponse parses the JSON reply through parseResult, pulls out the avatar URL and caches
 * the drawable under it. onComplete reads the result, error and avatarUrl fields those steps
 * leave, updates the image and tells the uploader about success, a skip or a rejected token.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class AvatarUploadJob extends HttpJob
{
    public GBrirotoPrivate briroto;
    public GImageCachePrivate imageCache;
    public String accessToken;
    public String baseUrl;
    public GImagePrivate image;
    public String hashCode;
    public GDrawablePrivate drawable;

    /**
     * Outcome string set by parseResult: the server's result value, or "failure" when the reply is
     * missing, has no result, or fails the checks in onProcessResponse.
     */
    public String result;
    /**
     * Server error code taken from meta.error when result is not "ok"; otherwise it stays
     * "failure", so a plain "ok" reply still leaves it at "failure".
     */
    public String error;
    /**
     * Set only when the reply is "ok" and its response type is user or avatar; onComplete copies
     * it into the image.
     */
    public String avatarUrl;

    public AvatarUploadJob(GBrirotoPrivate briroto, GImagePrivate image, GDrawablePrivate drawable, String hashCode)
    {
        _readResponseForFailedCall = true;

        // Cache parameters.
        this.briroto = briroto;
        this.imageCache = (GImageCachePrivate)briroto.getImageCache();
        this.image = image;
        this.drawable = drawable;
        this.hashCode = hashCode;

        // Grab the access token for the session.
        GServerPost serverPost = this.briroto.getServerPost();
        baseUrl = serverPost.getBaseUrl();
        // The token is captured once here, so the request and any later sessionFailed call both
        // use this same value.
        accessToken = serverPost.getAccessToken();

        // Update the state so the image can watch.
        this.image.setState(1);
    }

    /**
     * Resets result and error to "failure" first, so every early return leaves both set. For
     * example, {result:"denied", meta:{error:"oauth_token"}} ends with result "denied" and error
     * "oauth_token", while {result:"ok"} ends with result "ok" and error still "failure".
     */
    public final void parseResult(GPrimitive data)
    {
        result = Helpers.staticString("failure");
        error = Helpers.staticString("failure");
        if (null != data)
        {
            String tempResult = data.getString(Helpers.staticString("result"));
            if (Helpers.isEmpty(tempResult))
            {
                return;
            }

            result = tempResult;
            if (tempResult.equals("ok"))
            {
                return;
            }

            GPrimitive error = data.get(Helpers.staticString("meta"));
            if (null != error)
            {
                String tempError = error.getString(Helpers.staticString("error"));
                if (!Helpers.isEmpty(tempError))
                {
                    this.error = tempError;
                }
            }
        }
    }

    @Override
    public void onAbort()
    {
        // Call the super handler.
        super.onAbort();

        // Once the platform has stopped, the uploader is not notified.
        if (!briroto.isStarted())
        {
            return;
        }

        // Let the uploader know the upload did not complete.
        briroto.getAvatarUploader().uploadingComplete(false, false);
    }

    @Override
    public void onComplete()
    {
        // Call the super handler.
        super.onComplete();

        if (!briroto.isStarted())
        {
            return;
        }

        // Was the upload skipped?
        if (_abortHttp)
        {
            // Yes.
            briroto.getAvatarUploader().uploadingComplete(false, true);
        }
        else
        {
            // No.  Was the request succeeded?
            boolean success = false;
            // result and error here are the values parseResult left while the response was
            // processed.
            if (isSucceeded())
            {
                // Yes.  Was the result ok?
                success = result.equals("ok");
                if (success)
                {
                    // Yes.  Update the image state.
                    image.setUrl(avatarUrl);
                    image.setDrawable(drawable);
                    image.setHashCode(hashCode);
                }
                else if (error.equals("oauth_token"))
                {
                    // Access token was rejected.  Let the uploader handle the session failure.
                    briroto.getAvatarUploader().sessionFailed(accessToken, drawable, hashCode);
                    // Returning here means uploadingComplete is not called for a rejected token.
                    return;
                }
                
                // Both flags carry the same value: true/true after an "ok" reply, false/false for
                // any other server error.
                briroto.getAvatarUploader().uploadingComplete(success, success);
            }
            else if (_failures > 12)
            {
                // No.  Too many retries.  Notify the uploader and give up.
                briroto.getAvatarUploader().uploadingComplete(false, false);
                // With _failures of 12 or fewer this branch is skipped and nothing is reported
                // from this call.
                abort();
            }
        }
    }

    @Override
    public void onPreProcess()
    {
        // Create the url.
        StringBuilder url = new StringBuilder(256).append(StaticConfig.HTTPS()).append(baseUrl).append("users/self/upload_avatar");

        // Is there a data buffer?
        if ((null == drawable.getBuffer()) &&
            (!drawable.compress() || (null == drawable.getBuffer())))
        {
            // No.  Compression failed.  Finish up.
            _abortHttp = true;
            // Reached when no buffer existed and compress() either returned false or left the
            // buffer null; an existing buffer skips compress() entirely through &&
            // short-circuiting. parseResult(null) sets result and error to "failure", and
            // _abortHttp makes onComplete report a skip.
            parseResult(null);
        }
        else
        {
            // Setup the request.
            _httpConnection.setUrl(url.toString());
            _httpConnection.setRequestHeader(Helpers.staticString("Content-Type"), Helpers.staticString("image/jpeg"));
            _httpConnection.setRequestMethod(2);
            // The token sent is the one captured in the constructor, not a fresh one.
            setAuthorization(accessToken);

            // Finally set the request data.
            _httpConnection.setRequestData(drawable.getBuffer(), drawable.getLength());
        }
    }

    @Override
    public void onProcessResponse()
    {
        if (isSucceeded())
        {
            // Only a successful call is parsed; onComplete reads result only under the same
            // isSucceeded check.
            GPrimitive response = JsonSerializer.toPrimitive(_httpConnection.getResponseDataString());
            parseResult(response);

            if (result.equals("ok"))
            {
                // An "ok" result means parseResult had a non-null reply, so response can be
                // dereferenced. The nested "response" object is required, and its absence
                // downgrades result to "failure".
                response = response.get(Helpers.staticString("response"));
                if (null == response)
                {
                    result = Helpers.staticString("failure");
                    return;
                }

                // A user-typed reply carries the URL under "avatar" and an avatar-typed one under
                // "url"; any other or empty type fails the upload.
                String type = response.getString(Helpers.staticString("type"));
                if (Helpers.isEmpty(type))
                {
                    result = Helpers.staticString("failure");
                    return;
                }

                // Try to pull out the avatar url.
                if (type.equals("user"))
                {
                    avatarUrl = response.getString(Helpers.staticString("avatar"));
                }
                else if (type.equals("avatar"))
                {
                    avatarUrl = response.getString(Helpers.staticString("url"));
                }
                else
                {
                    result = Helpers.staticString("failure");
                    return;
                }

                // Cache the image.
                imageCache.saveToCache(avatarUrl, drawable);
                // The encoded bytes are released only after the cache has the drawable; onComplete
                // still hands the same drawable object to the image.
                drawable.clearBuffer();
            }
        }
    }
}
