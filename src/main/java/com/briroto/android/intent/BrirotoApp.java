package com.briroto.android.intent;

/**
 * Callbacks of the create intent API, delivered by BrirotoBroadcastReceiver.
 */
public class BrirotoApp
{
    public interface StatusListener
    {
        void brirotoFailedToCreate(BrirotoCallbackParams params);

        void brirotoDoneSending(BrirotoCallbackParams params);
    }

    public interface EventsListener
    {
        void brirotoCreating(BrirotoCallbackParams params);

        void brirotoCreated(BrirotoCallbackParams params);

        void brirotoDurationChanged(BrirotoCallbackParams params);
    }
}
