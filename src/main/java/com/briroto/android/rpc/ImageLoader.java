package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

/**
 * Helper class to load image no matter what its current state
 */
public class ImageLoader implements GEventListener
{
    public ImageLoader(GLoadListener listener)
    {
        m_listener = listener;
    }

    /**
     * Calls the listener at once if a drawable already exists. Otherwise it attaches a one-shot
     * listener and starts loading unless the state is 1. In state 3 without a drawable, the
     * listener is never called.
     */
    public static void load(GImage image, GLoadListener listener)
    {
        // First check result of local operations
        if (null != image.getDrawable())
        {
            notifyListener(listener, image);
            return;
        }

        int state = image.getState();
        if (3 != state)
        {
            // Start listening to image before load is started
            image.addListener(new ImageLoader(listener));

            // Just load image if it was not started
            if (1 != state)
            {
                // The listener was added first, so a state change raised during load() is still
                // seen.
                image.load();
            }
        }
    }

    /**
     * Main method called when image event occurred
     * @param briroto Briroto reference
     * @param type Commonly one of BrirotoEvents.*
     * @param subtype Commonly one of EventMasks.*
     * @param payload Commonly Briroto object, object collection, or new value
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int subtype, Object payload)
    {
        // Process image events
        if (7 == type && 0 != (subtype & 1))
        {
            // Cast to image
            GImage image = (GImage)payload;

            // Proceed once image is no longer loading
            if (1 != image.getState())
            {
                // Notify only if drawable exists
                if (null != image.getDrawable())
                {
                    notifyListener(m_listener, image);
                }
                // Detach our listener
                image.removeListener(Helpers.wrapThis(this));
                // With the listener cleared, any later event reaching this instance notifies
                // nobody.
                m_listener = null;
            }
        }
    }

    /**
     * A null listener is skipped silently.
     */
    public static void notifyListener(GLoadListener listener, GImage image)
    {
        if (null != listener)
        {
            listener.imageLoaded(image);
        }
    }

    public interface GLoadListener extends GCommon
    {
        void imageLoaded(GImage image);
    }

    //
    // Attributes
    //

    public GLoadListener       m_listener;
}
