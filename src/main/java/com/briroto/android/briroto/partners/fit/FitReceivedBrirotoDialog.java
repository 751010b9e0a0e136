package com.briroto.android.briroto.partners.fit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.ViewGroup;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.ui.GDrawableExt;
import com.samsung.android.sdk.cup.ScupLabel;

/**
 * Shows a map snapshot of one received ticket, requested at once and then every 10 seconds while
 * the dialog is open.
 */
public class FitReceivedBrirotoDialog extends FitDialogBase implements GEventListener {

    private final Context _context;
    private final GTicket _ticket;
    private final FitApp _fitApp;

    private final Handler _handler = new Handler();
    private MapUpdateRunnable _mapUpdateRunnable;

    private ScupLabel _map;
    private boolean _destroyed;

    public FitReceivedBrirotoDialog(Context context, FitApp fitApp, GTicket ticket) {
        super(context, 3);
        _fitApp = fitApp;
        _context = context;
        _ticket = ticket;
    }

    private void cancelMapUpdates() {
        _handler.removeCallbacks(_mapUpdateRunnable);
    }

    private void onImageLoaded(GImage image) {
        GDrawablePrivate drawable = (GDrawablePrivate) image.getDrawable();
        // If compress() returns false, the current label stays as it is, whether it shows the
        // loading text or the previous map.
        if (!drawable.compress()) {
            return;
        }

        BitmapDrawable bitmap = ((GDrawableExt)drawable).getImage();

        // Recreate map display label
        _map.destroy();
        _map = new ScupLabel(this);
        _map.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        _map.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        _map.setIcon(bitmap.getBitmap());
        _map.show();
        update();
    }

    private void requestNewMapImage() {
        // Request map
        final GPrimitive options = CoreFactory.createPrimitive(2);
        options.put("width", 350L);
        options.put("height", 350L);
        GImage image = G.get().getBriroto().createInviteSnapshot(_ticket.getCode(), options, null);

        // If map not requested, return
        if (null == image) {
            return;
        }

        // Listen for load
        image.addListener(this);
        // The listener is attached before load() so the load event is not missed.
        image.load();
    }

    private void scheduleMapUpdates() {
        // Start the map update process
        _mapUpdateRunnable = new MapUpdateRunnable();
        // The first snapshot request runs as soon as the handler gets to it, not after 10 seconds.
        _handler.post(_mapUpdateRunnable);
    }

    private void showMap() {
        // Create map display label, and set initial text
        _map = new ScupLabel(this);
        _map.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        _map.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        _map.setText(_context.getString(R.string.fit_loading_map));
        _map.show();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int infoI, Object infoO) {
        // Check for map image load events
        if (7 == type) {
            if (0 != (infoI & 1)) {
                GImage image = (GImage) infoO;
                // State 1 keeps the listener attached. Any other state ends listening, and the map
                // changes only if the image has a drawable and the dialog is not destroyed.
                if (1 == image.getState()) {
                    // Keep listening for a later state
                    return;
                }
                else if (null != image.getDrawable() && !_destroyed) {
                    onImageLoaded(image);
                }
                // Each image delivers its result at most once, because the listener is removed
                // here.
                image.removeListener(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the repeating snapshot requests once the dialog is gone.
        _destroyed = true;
        super.onDestroy();

        // Cancel any timers pending
        cancelMapUpdates();
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Main view layout configuration
        setWidgetGap(0);
        setWidgetAlignment(3);
        setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

        // Main view widgets
        showBackButton(_context, _fitApp);
        showMap();

        // Kick off map updates
        scheduleMapUpdates();

        // Add to list of dialogs
        _fitApp._dialogList.add(this);

        // Send notification back to briroto
        if (null != _callback) {
            _callback.created();
        }
    }

    private class MapUpdateRunnable implements Runnable {
        @Override
        public void run() {
            requestNewMapImage();
            // Reposts the same instance, so removeCallbacks in cancelMapUpdates ends the chain.
            // Each run requests a new image whether or not the last one loaded.
            _handler.postDelayed(_mapUpdateRunnable, 10 * 1000);
        }
    }
}
