package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * Keeps the signed-in user's avatar in step with the server. It hashes a new drawable, waits for
 * authorization or an image load when needed, then queues an upload or a local save on the image
 * job queue. Only one upload runs at a time, tracked by _uploading.
 */
class AvatarUploader
        implements GAvatarUploader
{
    public AvatarUploader()
    {
    }

    /**
     * Only the getter's side effect matters here; StarterTask discards the uploader it returns.
     */
    public static void startDelayed(GBrirotoPrivate briroto)
    {
        // Post to the handler so the uploader gets created on a later pass.
        briroto.getHandler().post(new StarterTask(briroto));
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        // Every other method uses these fields without null checks, so start must run before any
        // of them.
        _imageQueue = ((GImageCachePrivate) _briroto.getImageCache()).getJobQueue();
        _self = (GUserPrivate)_briroto.getUserManager().getSelf();
        _avatarHost = (GImagePrivate)_self.getAvatar();

        // Listen for config changes so the avatar can be synced later.
        _briroto.getConfig().addListener(Helpers.wrapThis(this));
    }

    @Override
    public void stop()
    {
        // Remove as a listener from all the things we might be listening to.
        GEventListener uploader = Helpers.wrapThis(this);
        // This removes the registrations made by start, authThenUpload and loadThenUpload, so stop
        // works whatever step an upload had reached.
        _briroto.getConfig().removeListener(uploader);
        _briroto.removeListener(uploader);
        _avatarHost.removeListener(uploader);

        // Kill any references we might have around.
        _newAvatar = null;
        _newHash = null;
        _avatarHost = null;
        _self = null;
        _imageQueue = null;
        _briroto = null;
    }

    @Override
    public void syncAvatar()
    {
        // This only acts when the avatar URL uses the local avatar scheme, i.e. it was saved
        // locally but never uploaded. Config changes call it too, through eventsOccurred with mask
        // 11.
        if (!isUploadingAvatar() && !isAvatarSynced() && shouldUploadNow())
        {
            // Mark it as uploading.
            // If we have the avatar drawable, we'll just upload that
            // with its hash. Otherwise we load it first and upload
            // once it is ready.
            _uploading = true;
            // A null drawable means the image is not in memory; loadThenUpload resumes through
            // eventsOccurred with mask 7.
            GDrawablePrivate newAvatar = (GDrawablePrivate)_avatarHost.getDrawable();
            if (null == newAvatar)
            {
                loadThenUpload();
            }
            else
            {
                uploadAvatarCore(newAvatar, _avatarHost.getHashCode());
            }
        }
    }

    @Override
    public boolean uploadAvatar(GDrawablePrivate newAvatar)
    {
        // Assume we cannot.
        boolean canUpload = false;

        // Can only upload if we are not already uploading.    
        if (!isUploadingAvatar())
        {
            // Set state.
            _uploading = true;

            // Calculate the hash first; the upload continues once it is done.
            canUpload = true;
            // A true result only means hashing was queued. ImageHashJob then calls
            // uploadAvatar(drawable, hash), and the hash is null if no buffer could be produced.
            _imageQueue.addJob(new ImageHashJob(_briroto, newAvatar));
        }

        return canUpload;
    }

    @Override
    public boolean uploadAvatar(GDrawablePrivate newAvatar, String newHash)
    {
        // Assume we are not uploading anything.
        boolean canUpload = false;

        // If we have no hash at all, there's nothing valid to upload.
        if (newHash == null)
        {
            // A null hash comes from ImageHashJob failing to get a buffer; ending here returns
            // _uploading to false.
            uploadingComplete(false, false);
        }

        // If the calculated hash is the one we already have, then
        // there's not a good reason to upload this avatar again.
        else if (Helpers.safeEquals(newHash, _avatarHost.getHashCode()))
        {
            // The same image is already in place, so nothing is cleaned up or saved, but listeners
            // still get the failure code.
            uploadingComplete(false, false);
        }

        // Otherwise, we can start the upload process.
        else
        {
            // Do the core upload.
            canUpload = uploadAvatarCore(newAvatar, newHash);
        }

        // Return the result to the caller.
        return canUpload;
    }

    @Override
    public boolean uploadAvatarCore(GDrawablePrivate newAvatar, String newHash)
    {
        // Check the current auth state.
        int authState = _briroto.getServerPost().getAuthState();

        // If we're not fully authorized we cannot do anything.
        boolean uploadStarted = true;
        // Any auth state other than 3 keeps the avatar and hash and waits for the auth event (mask
        // 1, code bit 8). It returns false even though the upload is still pending.
        if (3 != authState)
        {
            // Start (or restart) the setting of the avatar.
            authThenUpload(newAvatar, newHash);
            uploadStarted = false;
        }
        else
        {
            // Upload now if allowed, otherwise only save the avatar locally.
            if (shouldUploadNow())
            {
                _imageQueue.addJob(new UploadAvatarJob(_briroto, _avatarHost, newAvatar, newHash));
            }
            else
            {
                // The local save stores the avatar under localAvatarUri(), which makes
                // isAvatarSynced report false so a later syncAvatar uploads it.
                _imageQueue.addJob(new SaveSelfAvatarJob(_briroto, _avatarHost, newAvatar, newHash));
            }
        }

        // Return whether or not the upload was allowed to start.
        return uploadStarted;
    }

    @Override
    public boolean isUploadingAvatar()
    {
        return _uploading;
    }

    @Override
    public boolean isAvatarSynced()
    {
        // While uploading, the avatar is not considered synced.
        boolean synced = true;
        if (isUploadingAvatar())
        {
            synced = false;
        }

        // Otherwise, check to see if the Url is empty or points to the locally saved avatar.
        else
        {
            String url = _avatarHost.getUrl();
            if (!Helpers.isEmpty(url))
            {
                // Not synced only when the URL starts with the local scheme; a null or empty URL
                // counts as synced.
                synced = (url.indexOf(localAvatarSchema()) != 0);
            }
        }

        // Return the results to the caller.
        return synced;
    }

    /**
     * This ends an upload whatever the outcome. Cleanup drops the cached local avatar; on failure
     * it also clears the URL and hash and refreshes the user.
     */
    @Override
    public void uploadingComplete(boolean succeeded, boolean cleanup)
    {
        // We are no longer doing any uploading.
        _uploading = false;

        // Kill any references to the new avatar and hash.
        _newAvatar = null;
        _newHash = null;

        // No longer listen for any possible uploading events.
        GEventListener uploader = Helpers.wrapThis(this);
        _briroto.removeListener(uploader);
        _avatarHost.removeListener(uploader);

        // Does we need to save the users.
        boolean save = succeeded;

        if (succeeded)
        {
            // State 2 is the same value eventsOccurred treats as loaded.
            _avatarHost.setState(2);
        }

        if (cleanup)
        {
            // Do generic image cache cleanup.
            _briroto.getImageCache().remove(localAvatarUri());

            // Reset the user's avatar if the upload failed.
            if (!succeeded)
            {
                _avatarHost.setUrl(null);
                _avatarHost.setHashCode(null);
                // Clearing the URL and hash changes stored user data, so a save is forced even on
                // failure.
                save = true;
                ((GUserManagerPrivate)_briroto.getUserManager()).refreshUser(_self);
            }
        }

        if (save)
        {
            ((GUserManagerPrivate)_briroto.getUserManager()).save();
        }

        // Notify the listeners of the eventual result.
        _avatarHost.eventsOccurred(_briroto, 7, 1, _avatarHost);
        // User listeners get 16 on success and 32 on failure, after the image event.
        int code = succeeded ? 16 : 32;
        _self.eventsOccurred(_briroto, 3, code, _self);
    }

    @Override
    public void sessionFailed(String accessToken, GDrawablePrivate newAvatar, String newHash)
    {
        // If we are in the midst of authing, wait for it and then upload.
        int authState = _briroto.getServerPost().getAuthState();
        if (2 == authState)
        {
            authThenUpload(newAvatar, newHash);
        }

        // If we think we are connected, check whether the failed session
        // is still the current one as tracked by ServerPost.
        else if (3 == authState)
        {
            String currentAccessToken = _briroto.getServerPost().getAccessToken();
            // Same token means the session that failed is still current. The listener is
            // registered before ServerPost is told, so it is in place for the resulting auth
            // event. A different token means a newer session exists and the upload can retry at
            // once.
            if (Helpers.safeEquals(currentAccessToken, accessToken))
            {
                authThenUpload(newAvatar, newHash);
                final GBatchListener batchListener = (GBatchListener)_briroto.getServerPost();
                batchListener.sessionFailed(accessToken);
            }
            else
            {
                uploadAvatarCore(newAvatar, newHash);
            }
        }
    }

    /**
     * Only the latest pending avatar and hash are kept; a second call overwrites the first.
     */
    private void authThenUpload(GDrawablePrivate newAvatar, String newHash)
    {
        _newAvatar = newAvatar;
        _newHash = newHash;
        _briroto.addListener(Helpers.wrapThis(this));
    }

    private void cleanupAfterAuth()
    {
        _newAvatar = null;
        _newHash = null;
        _briroto.removeListener(Helpers.wrapThis(this));
    }

    private void loadThenUpload()
    {
        _avatarHost.addListener(Helpers.wrapThis(this));
        _avatarHost.load();
    }

    private void cleanupAfterUpload(GImage image)
    {
        image.removeListener(Helpers.wrapThis(this));
    }

    @Override
    public void eventsOccurred(GBriroto obj, int mask, int code, Object extra)
    {
        if (1 == mask)
        {
            if ((8 & code) != 0)
            {
                // Without a pending pair, the auth event only ends the wait.
                if (_newAvatar != null && _newHash != null)
                {
                    uploadAvatarCore(_newAvatar, _newHash);
                }
                cleanupAfterAuth();
            }
        }
        else if (7 == mask)
        {
            if ((1 & code) != 0)
            {
                GImagePrivate image = (GImagePrivate)extra;
                switch (image.getState())
                {
                    case 1:
                        // Still loading.
                        break;

                    case 2:
                        // Loaded, so upload it.
                        cleanupAfterUpload(image);
                        uploadAvatarCore((GDrawablePrivate)image.getDrawable(),
                                            image.getHashCode());
                        break;

                    // Any state other than loading or loaded counts as a failed load and removes
                    // the local copy.
                    default:
                        // Bail with an error.
                        uploadingComplete(false, true);
                        break;
                }
            }
        }
        else if (11 == mask)
        {
            // Either bit 4 or bit 8 of a config event triggers a sync.
            if ((0xc & code) != 0)
            {
                syncAvatar();
            }
        }
    }

    private static class StarterTask
            implements Runnable
    {
        public StarterTask(GBrirotoPrivate briroto)
        {
            _briroto = briroto;
        }

        @Override
        public void run()
        {
            _briroto.getAvatarUploader();
        }

        private GBrirotoPrivate _briroto;
    }

    /**
     * In onProcess this compresses the drawable if it has no buffer, then takes the SHA-1 of the
     * buffer. If no buffer results, _hash stays null.
     */
    private class ImageHashJob extends BaseJob
    {
        public ImageHashJob(GBrirotoPrivate briroto, GDrawablePrivate drawable)
        {
            _briroto = briroto;
            _drawable = drawable;
        }

        @Override
        public boolean useHandler()
        {
            return true;
        }

        @Override
        public void onProcess()
        {
            if (_drawable.getBuffer() != null || _drawable.compress())
            {
                if (_drawable.getBuffer() != null)
                {
                    _hash = Platform.sha1(_drawable.getBuffer(), _drawable.getLength());
                }
            }
        }

        @Override
        public void onComplete()
        {
            // If the platform stopped meanwhile, the uploader's fields are cleared, so the result
            // is dropped.
            if (_briroto.isStarted())
            {
                _briroto.getAvatarUploader().uploadAvatar(_drawable, _hash);
            }
        }

        private GBrirotoPrivate _briroto;
        private GDrawablePrivate _drawable;
        private String _hash;
    }

    private class SaveSelfAvatarJob extends BaseJob
    {
        public SaveSelfAvatarJob(GBrirotoPrivate briroto, GImagePrivate avatarHost, GDrawablePrivate newAvatar, String newHash)
        {
            _briroto = briroto;
            _imageCache = _briroto.getImageCachePrivate();
            _avatarHost = avatarHost;
            _newAvatar = newAvatar;
            _newHash = newHash;
            _avatarUrl = localAvatarUri();
            _success = false;

            // Caching in memory in the constructor makes the new avatar reachable under the local
            // URI before the disk write runs.
            _imageCache.getMemoryCache().cache(_avatarUrl, _newAvatar);
        }

        @Override
        public boolean useHandler()
        {
            return true;
        }

        @Override
        public void onProcess()
        {
            // The old disk copy under the same URI goes first so the new one replaces it; the
            // index is saved whatever the outcome.
            _imageCache.removeFromCache(_avatarUrl);
            _success = _imageCache.saveToCache(_avatarUrl, _newAvatar, true);
            _imageCache.saveIndex();
        }

        @Override
        public void onComplete()
        {
            if (_briroto.isStarted())
            {
                if (_success)
                {
                    // The host points at the local URI only after a successful save.
                    _avatarHost.setUrl(_avatarUrl);
                    _avatarHost.setHashCode(_newHash);
                    _avatarHost.setDrawable(_newAvatar);
                }
                _briroto.getAvatarUploader().uploadingComplete(_success, false);
            }
        }

        private GBrirotoPrivate _briroto;
        private GImageCachePrivate _imageCache;
        private GImagePrivate _avatarHost;
        private GDrawablePrivate _newAvatar;
        private String _newHash;
        private String _avatarUrl;
        private boolean _success;
    }

    private boolean shouldUploadNow()
    {
        boolean shouldUpload = true;
        // A user with no avatar URL may upload at any time.
        if (_self.getAvatar().getUrl() != null)
        {
            // If the user has an avatar url, only upload once a ticket
            // has been sent or the accounts have been linked.
            GConfigPrivate config = _briroto.getConfigPrivate();
            shouldUpload = (config.hasTicketBeenSent() || config.areAccountsLinked());
        }

        return shouldUpload;
    }

    private static String localAvatarSchema()
    {
        return Helpers.staticString("avatar");
    }

    private static String localAvatarUri()
    {
        return localAvatarSchema() + "://local/user/self";
    }

    private GImagePrivate _avatarHost;
    private GDrawablePrivate _newAvatar;
    private String _newHash;
    private boolean _uploading = false;
    private GJobQueue _imageQueue;
    private GBrirotoPrivate _briroto;
    private GUserPrivate _self;
}
