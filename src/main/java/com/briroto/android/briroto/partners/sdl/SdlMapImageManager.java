package com.briroto.android.briroto.partners.sdl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.ui.GDrawableExt;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.file.filetypes.SdlArtwork;
import com.smartdevicelink.proxy.rpc.enums.FileType;

import java.io.ByteArrayOutputStream;

/**
 * Map picture of the share on the head unit's screen: a snapshot of the active incoming share
 * (while fetchIncoming is set) or of the active outgoing share, made by the core. When a snapshot
 * has loaded it becomes the current artwork and the map screen on display is refreshed.
 */
public class SdlMapImageManager implements GEventListener
{
    private static final long MAP_SIZE = 185;

    private static SdlMapImageManager _instance;

    private SdlManager _sdlManager;
    private boolean _fetchIncoming;
    private SdlArtwork _currentMapArtwork;
    // Code the current artwork shows.
    private String _currentCode;
    private GImage _pendingImage;
    private String _pendingCode;
    // Each picture gets a new file name, so the head unit shows the new one.
    private int _imageCount;

    private SdlMapImageManager()
    {
    }

    /**
     * The manager is replaced on every call, like the screens do.
     */
    public static SdlMapImageManager instance(SdlManager sdlManager)
    {
        if (_instance == null)
        {
            _instance = new SdlMapImageManager();
        }
        _instance._sdlManager = sdlManager;
        return _instance;
    }

    public void setFetchIncoming(boolean fetchIncoming)
    {
        _fetchIncoming = fetchIncoming;
    }

    /**
     * The map of the share in question, or null until its snapshot has loaded.
     */
    public SdlArtwork getCurrentMapArtwork()
    {
        String code = getCode();
        return (code != null && code.equals(_currentCode)) ? _currentMapArtwork : null;
    }

    /**
     * Asks the core for a snapshot of the share in question. Without force, nothing is asked when
     * its map is already there.
     */
    public void fetchMapImageIfNeeded(boolean force)
    {
        String code = getCode();
        if (code == null)
        {
            return;
        }
        if (!force && code.equals(_currentCode) && _currentMapArtwork != null)
        {
            return;
        }

        GPrimitive options = CoreFactory.createPrimitive(2);
        options.put(Helpers.staticString("width"), MAP_SIZE);
        options.put(Helpers.staticString("height"), MAP_SIZE);
        GImage image = G.get().getBriroto().createInviteSnapshot(code, options, null);
        if (image == null)
        {
            return;
        }

        if (_pendingImage != null)
        {
            _pendingImage.removeListener(this);
        }
        _pendingImage = image;
        _pendingCode = code;
        // The listener is attached before load() so the load event is not missed.
        image.addListener(this);
        image.load();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object obj)
    {
        // Image event (7) with the loaded flag (1).
        if (7 == type && 0 != (code & 1))
        {
            GImage image = Helpers.tryCast(obj, GImage.class);
            if (image == null)
            {
                return;
            }
            image.removeListener(this);
            if (image != _pendingImage)
            {
                return;
            }
            _pendingImage = null;

            BitmapDrawable drawable = ((GDrawableExt) image.getDrawable()).getImage();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
            _currentMapArtwork = new SdlArtwork("map_" + (_imageCount++) + ".png", FileType.GRAPHIC_PNG, os.toByteArray(), false);
            _currentCode = _pendingCode;

            SdlCurrentScreenManager.instance(_sdlManager).refreshMapScreenIfVisible();
        }
    }

    /**
     * Code of the incoming share, or of the first invite of the outgoing share.
     */
    private String getCode()
    {
        if (_fetchIncoming)
        {
            GTicket ticket = SdlHelper.getActiveIncomingTicket();
            return (ticket != null) ? ticket.getCode() : null;
        }
        GTicket ticket = SdlHelper.getActiveTicket();
        if (ticket == null || ticket.getInvites().length() == 0)
        {
            return null;
        }
        return ticket.getInvites().at(0).getCode();
    }
}
