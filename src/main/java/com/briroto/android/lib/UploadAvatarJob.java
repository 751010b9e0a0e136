package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Uploads a new avatar as JPEG and, once the server accepts it, caches it and updates the avatar
 * host.
 */
class UploadAvatarJob extends HttpJob
{
    public UploadAvatarJob(GBrirotoPrivate briroto, GImagePrivate avatarHost, GDrawablePrivate newAvatar, String newHash)
    {
        // track failures
        _readResponseForFailedCall = true;

        // hang on
        _briroto = briroto;
        _imageCache = (GImageCachePrivate)_briroto.getImageCache();
        _avatarHost = avatarHost;
        _newAvatar = newAvatar;
        _newHash = newHash;

        // get info from briroto
        GServerPost serverPost = _briroto.getServerPost();
        // Connection details are captured at construction; this same token is the one handed to
        // sessionFailed if the server rejects it.
        _ssl = true; // the current GServerPost always posts over https
        _baseUrl = serverPost.getBaseUrl();
        _accessToken = serverPost.getAccessToken();

        // avatar is started preparing for upload
        _avatarHost.setState(1);
    }

    /*
        GHttpJob interface
    */
    @Override
    public void onPreProcess()
    {
        // assemble upload url
        StringBuilder sb = new StringBuilder(256);
        sb.append(_ssl ? StaticConfig.HTTPS() : StaticConfig.HTTP());
        sb.append(_baseUrl);
        sb.append("users/self/upload_avatar");

        // prepare the avatar
        boolean readyForUpload = false;
        // An existing buffer is used as is; otherwise compress() must succeed and also leave a
        // buffer.
        if (_newAvatar.getBuffer() != null)
        {
            readyForUpload = true;
        }
        else if (_newAvatar.compress() && (_newAvatar.getBuffer() != null))
        {
            readyForUpload = true;
        }

        // make sure avatar is in good shape
        if (!readyForUpload)
        {
            // skip the upload
            _abortHttp = true;
            // Sets _result and _error to "failure" so they are never null when the upload is
            // skipped.
            analyzeResponse(null);
            return;
        }

        // finish filling up connection
        _httpConnection.setUrl(sb.toString());
        // The body is the raw image buffer, labelled as JPEG, not JSON.
        _httpConnection.setRequestHeader(Helpers.staticString("Content-Type"), Helpers.staticString("image/jpeg"));
        _httpConnection.setRequestMethod(2);
        setAuthorization(_accessToken);
        _httpConnection.setRequestData(_newAvatar.getBuffer(), _newAvatar.getLength());
    }

    @Override
    public void onProcessResponse()
    {
        // did we have any success at all?
        if (isSucceeded())
        {
            // let's convert whatever we got to JSON
            String json = _httpConnection.getResponseDataString();
            // Parsed only for successful HTTP calls; for failed calls onComplete never reads
            // _result.
            GPrimitive data = JsonSerializer.toPrimitive(json);

            // parse the result
            analyzeResponse(data);

            // was the avatar accepted?
            if (_result.equals("ok"))
            {
                // server possibly updated avatar url
                // first - lets get response primitive
                GPrimitive response = data.get(Helpers.staticString("response"));

                // check if any exception occurred
                if (response == null)
                {
                    // An "ok" without a response object is downgraded, so onComplete reports it as
                    // rejected.
                    _result = Helpers.staticString("failure");
                }
                else
                {
                    // let's get the type
                    String type = response.getString(Helpers.staticString("type"));

                    // check it once again
                    if (Helpers.isEmpty(type))
                    {
                        _result = Helpers.staticString("failure");
                    }
                    else
                    {
                        // avatar of user or dedicated?
                        if (type.equals("user"))
                        {
                            _avatarUrl = response.getString(Helpers.staticString("avatar"));
                        }
                        else if (type.equals("avatar"))
                        {
                            _avatarUrl = response.getString(Helpers.staticString("url"));
                        }
                        else
                        {
                            _result = Helpers.staticString("failure");
                            return;
                        }
                        // save avatar to the cache
                        _imageCache.saveToCache(_avatarUrl, _newAvatar);

                        // clear buffer if saving to cache is complete
                        _newAvatar.clearBuffer();
                    }
                }
            }
        }
    }

    public void onComplete()
    {
        // sink us
        super.onComplete();

        // if sdk is still alive
        if (_briroto.isStarted())
        {
            // did we suffer client's side error?
            if (_abortHttp)
            {
                // A client-side abort is the only case that passes (false, true).
                _briroto.getAvatarUploader().uploadingComplete(false, true);
            }

            // no success at all?
            else if (!isSucceeded())
            {
                // let's try some times max
                if (_failures > 12)
                {
                    _briroto.getAvatarUploader().uploadingComplete(false, false);
                    abort();
                }
            }

            // what about upload response?
            else
            {
                // was the upload accepted?
                boolean success = _result.equals("ok");
                // Only an accepted upload passes true for both arguments.
                if (success)
                {
                    // update avatar url in the avatar host
                    _avatarHost.setUrl(_avatarUrl);

                    // finish tuning avatar host
                    _avatarHost.setDrawable(_newAvatar);
                    _avatarHost.setHashCode(_newHash);
                }
                else
                {
                    // is access token invalid
                    if (_error.equals("oauth_token"))
                    {
                        // require obtaining new one and submit avatar once again
                        _briroto.getAvatarUploader().sessionFailed(_accessToken, _newAvatar, _newHash);
                        return;
                    }
                }

                // we are as good as complete
                _briroto.getAvatarUploader().uploadingComplete(success, success);
            }
        }
    }

    public void onAbort()
    {
        // sink us
        super.onAbort();

        // if sdk is still alive
        if (_briroto.isStarted())
        {
            // we aborted
            _briroto.getAvatarUploader().uploadingComplete(false, false);
        }
    }

    /*
        Internal tools
    */
    private void analyzeResponse(GPrimitive data)
    {
        // Both fields default to "failure" so callers can use equals() without null checks, even
        // when data is null or has no result.
        _result = Helpers.staticString("failure");
        _error = Helpers.staticString("failure");

        if (data != null)
        {
            String result = data.getString(Helpers.staticString("result"));
            if (!Helpers.isEmpty(result))
            {
                _result = result;
                // The error is read from "meta" only for a non-"ok" result; otherwise _error stays
                // "failure".
                if (!_result.equals("ok"))
                {
                    GPrimitive meta = data.get(Helpers.staticString("meta"));
                    if (meta != null)
                    {
                        String error = meta.getString(Helpers.staticString("error"));
                        if (!Helpers.isEmpty(error))
                        {
                            _error = error;
                        }
                    }
                }
            }
        }
    }

    /*
        Internal members
    */
    private GBrirotoPrivate _briroto;
    private GImageCachePrivate _imageCache;
    private GImagePrivate _avatarHost;
    private GDrawablePrivate _newAvatar;
    private String _newHash;
    private boolean _ssl;
    private String _baseUrl;
    private String _accessToken;
    private String _avatarUrl;
    private String _result;
    private String _error;
}
