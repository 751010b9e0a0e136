package unnamed;

import com.briroto.android.core.GLocation;
import com.briroto.android.lib.LocationManagerImpl;

/**
 * Hands a location from a provider thread to the main thread: run() passes it back to the
 * location manager, which publishes or declines it there.
 */
public final class LocationPostTask implements Runnable
{
    public LocationManagerImpl manager;
    public GLocation location;
    public boolean valid;

    @Override
    public void run()
    {
        manager.handleLocation(location, valid);
    }
}
