/*
 * Wraps a core GBriroto instance behind the simplified Lite interface, forwarding calls to the
 * core's user, history and config managers and ignoring most of them unless started. start()
 * checks the Lite configuration, registers a history listener and starts the core. Only if the
 * core then reports itself started does it build an adapter that shows history tickets as
 * GTicketLite objects through Converter. stop() drops that adapter and the listener, and the latch
 * flags it leaves set make later start() and speed-sharing calls do nothing. Lite listeners live
 * in SinkLite, which eventsOccurred feeds, and an http avatar is applied asynchronously through
 * ImageListener.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.ControlsFactory;
import com.briroto.android.hal.GUiControlListener;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GListenerLite;
import com.briroto.android.lite.GTicketLite;

//
// Briroto Lite API implementation class.
//
class BrirotoLite implements GBrirotoLite
{
    //
    // Construction.

    public BrirotoLite(GBriroto briroto)
    {
        // The cast means the passed instance must also implement GBrirotoPrivate. Lite listeners
        // are dispatched on the core's own handler.
        _briroto = (GBrirotoPrivate)briroto;
        _sinkLite = new SinkLite(_briroto.getHandler());
    }

    //
    // GBrirotoLite interface.
    //

    public void start()
    {
        // Do nothing if Briroto was already started before.
        if (_wasStarted)
            return;

        // Check SDK configuration.
        _briroto.getContextHolder().verifyLiteConfiguration(_briroto);

        // Add listener just to catch when the history becomes available.
        _historyListener = new HistoryListener(Helpers.<BrirotoLite>wrapThis(this));
        // Registered before _briroto.start() so it is already in place for events raised while the
        // core starts; a failed start removes it again below.
        _briroto.addListener(_historyListener);

        // Set build name.
        _briroto.setBuildName(LCP.BUILD_NAME());

        // SMS send mode for the Lite version.
        _briroto.setSmsSendMode(2);

        // Start Briroto.
        _briroto.start();

        // Set flag which controls if Briroto started or not.
        boolean started = _briroto.isStarted();

        // If the core did not start, both flags stay false, so a later start() call runs the whole
        // sequence again.
        if (started)
        {
            // Initialize the list of history tickets.
            GArray<GTicket> sourceTickets = _briroto.getHistoryManager().getTickets();
            // Each history GTicket is shown as the GTicketLite that Converter reads from its
            // context, under the same key sendTicket tests.
            _ticketsAdapter = new ArrayAdapter<GTicket, GTicketLite>(sourceTickets, new Converter());

            // Load avatar.
            _briroto.getUserManager().getSelf().getAvatar().load();

            // Remember Briroto was started.
            _started = true;
            // _wasStarted is never cleared, so once it is set every later start() returns at once,
            // even after stop().
            _wasStarted = true;
        }
        else
        {
            // Undoes the registration above so a failed start leaves no listener attached to the
            // core.
            _briroto.removeListener(_historyListener);
            _historyListener = null;
        }
    }

    /**
     * Only a started instance is stopped; afterwards _wasStopped stays set, which turns
     * allowSpeedSharing into a no-op and makes isSharingSpeed return false.
     */
    public void stop()
    {
        if (!_started)
            return;

        _started = false;
        _wasStopped = true;

        _briroto.stop();

        // getTickets returns null from here on, as it does before a successful start.
        _ticketsAdapter = null;

        _briroto.removeListener(_historyListener);
        _historyListener = null;
    }

    public void setActive(boolean active)
    {
        if (!_started)
            return;

        _briroto.setActive(active);
    }

    public boolean isSynced()
    {
        if (!_started)
            return false;

        return _briroto.getHistoryManager().isSynced();
    }

    public void setNickname(String nickNameStr)
    {
        if (!_started || Helpers.isEmpty(nickNameStr))
            return;

        _briroto.getUserManager().getSelf().setNickname(nickNameStr);
    }

    public void setAvatar(GDrawable drawable)
    {
        if (!_started || drawable == null)
            return;

        _briroto.getUserManager().getSelf().setAvatar(drawable);
    }

    /**
     * Strings starting with "http" are fetched asynchronously; anything else is decoded at once as
     * a local URI, and size is used only on that local path.
     */
    public void setAvatar(String imageUrl, int size)
    {
        if (!_started || Helpers.isEmpty(imageUrl))
            return;

        boolean isUrl = (imageUrl.indexOf("http", 0) == 0);

        if (isUrl)
        {
            // Load avatar from http URL.
            GImagePrivate image = (GImagePrivate)BrirotoFactory.createImage(null);
            // The image uses the core's shared image cache, and the avatar changes only once
            // ImageListener sees the image reach state 2.
            image.setSupportedCache(0);
            image.attachCache(_briroto.getImageCache());
            image.setUrl(imageUrl);
            image.addListener(new ImageListener());
            image.load();
        }
        else
        {
            // Load avatar from local URI.
            GUserManager userMnaager = _briroto.getUserManager();
            if (userMnaager != null)
            {
                GDrawable drawable = CoreFactory.createDrawable(imageUrl, size);
                if (drawable != null)
                {
                    userMnaager.getSelf().setAvatar(drawable);
                }
            }
        }
    }

    /**
     * Reads through the user manager without checking the started flag, and returns null only when
     * there is no user manager.
     */
    public String getNickname()
    {
        GUserManager userManager = _briroto.getUserManager();
        String nickname = (userManager != null) ? userManager.getSelf().getNickname() : null;
        return nickname;
    }

    public GDrawable getAvatar()
    {
        GUserManager userManager = _briroto.getUserManager();
        GDrawable drawable = (userManager != null) ? userManager.getSelf().getAvatar().getDrawable() : null;
        return drawable;
    }

    /**
     * Returns -1 when the core is not started, 2 when the own avatar has a URL, 1 when it has none
     * but history is synced, and -1 when it has none and history is not synced.
     */
    public int isAvatarSet()
    {
        int result = -1;

        if (_briroto.isStarted())
        {
            GUserManager userManager = _briroto.getUserManager();
            String avatarUrl = userManager.getSelf().getAvatar().getUrl();

            if (avatarUrl != null)
                result = 2;
            else
            {
                GHistoryManager historyMgr = _briroto.getHistoryManager();
                if (historyMgr.isSynced()) result = 1;
            }
        }

        return result;
    }

    public void enableIntroScreen(boolean enable)
    {
        _introScreenEnabled = enable;
    }

    public boolean isIntroScreenEnabled()
    {
        return _introScreenEnabled;
    }

    public void allowSpeedSharing(boolean enable)
    {
        if (_wasStopped)
            return;

        _briroto.getConfig().allowSpeedSharing(enable);
    }

    public boolean isSharingSpeed()
    {
        boolean result = false;

        if (!_wasStopped)
            result = _briroto.getConfig().isSharingSpeed();

        return result;
    }

    public void setRestoreHistory(boolean enable)
    {
        _briroto.setRestoreHistory(enable);
    }

    public boolean isHistoryRestored()
    {
        return _briroto.isHistoryRestored();
    }

    /**
     * Returns false before start or when the ticket's context already holds the key tested below;
     * otherwise it returns what showSendWizard reports.
     */
    public boolean sendTicket(GTicketLite ticketLite, int mode)
    {
        boolean result = false;

        // Do nothing if Briroto wasn't started yet.
        if (!_started)
            return false;

        boolean showIntro = false;

        // Display intro screen before sending the first ticket if enabled.
        if (_introScreenEnabled && !wasIntroPresented())
        {
            // Display intro only once.
            rememberIntroPresented();
            showIntro = true;
        }

        // Display send wizard screen.
        GTicketLitePrivate ticketLiteCasted = (GTicketLitePrivate)ticketLite;
        GTicket ticket = ticketLiteCasted.getTicket();

        if (!ticket.hasContext(281474976714753L))
        {
            GUiControlListener listener = new SendWizardListener(ticketLite, _briroto, ticket);
            result = ControlsFactory.showSendWizard(_briroto, ticket, showIntro, mode, listener);
        }

        return result;
    }

    public GArray<GTicketLite> getTickets()
    {
        return _ticketsAdapter;
    }

    public boolean addListener(GListenerLite listener)
    {
        return _sinkLite.addListener(listener);
    }

    public boolean removeListener(GListenerLite listener)
    {
        return _sinkLite.removeListener(listener);
    }

    public GArray<GListenerLite> getListeners()
    {
        return _sinkLite.getListeners();
    }

    public void eventsOccurred(final GBrirotoLite briroto, int events, Object p0, Object p1)
    {
        _sinkLite.eventsOccurred(briroto, events, p0, p1);
    }

    public void showAbout()
    {
        ControlsFactory.showAbout(Helpers.<GBrirotoLite>wrapThis(this), _briroto);
    }

    //
    // GBrirotoLite's getters and setters.
    //

    public long getTime()
    {
        return _briroto.getTime();
    }

    /**
     * Assembles the string "1.0.18" one part at a time; its six characters fit the builder's
     * initial capacity of 10.
     */
    public String getApiVersion()
    {
        StringBuilder version = new StringBuilder(10);
        version.append(1);
        version.append('.');
        version.append(0);
        version.append('.');
        version.append(18);
        return version.toString();
    }

    //
    // Other.
    //

    public boolean wasIntroPresented()
    {
        // Reads a long from the persisted config contents under the intro key; any stored value of
        // 1 or more counts as presented.
        GConfigPrivate config = (GConfigPrivate)_briroto.getConfig();
        GPrimitive contents = config.getContents();
        long introPresented = contents.getLong(LCP.CONFIG_INTRO_KEY());
        return (introPresented >= 1L);
    }

    public void rememberIntroPresented()
    {
        GConfigPrivate config = (GConfigPrivate)_briroto.getConfig();
        GPrimitive contents = config.getContents();
        // Saved straight away, so later wasIntroPresented calls see the flag without waiting for
        // another save.
        contents.put(LCP.CONFIG_INTRO_KEY(), 1L);
        config.save();
    }

    /**
     * Handles events from the image loaded in setAvatar(String, int), looking only at events with
     * bit 1 of flags set. State 1 keeps the listener attached for later events, state 2 sets the
     * image's drawable as the user's avatar and detaches, and any other state detaches without
     * touching the avatar.
     */
    private class ImageListener implements GEventListener
    {
        public void eventsOccurred(GBriroto briroto, int type, int flags, Object source)
        {
            GBrirotoPrivate brirotoPrivate = (GBrirotoPrivate)briroto;
            // Once Briroto has stopped, events are ignored and the listener stays attached.
            if (!brirotoPrivate.isStarted())
                return;

            if ((flags & 1) != 0)
            {
                GImage image = (GImage)source;
                switch (image.getState())
                {
                    case 1:
                    {
                        break;
                    }

                    case 2:
                    {
                        briroto.getUserManager().getSelf().setAvatar(image.getDrawable());
                        image.removeListener(Helpers.<ImageListener>wrapThis(this));
                        break;
                    }

                    default:
                    {
                        // Do nothing on error.
                        image.removeListener(Helpers.<ImageListener>wrapThis(this));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the GTicketLite stored in the ticket's context under the key sendTicket checks; a
     * null context value passes through the cast as null.
     */
    private class Converter implements GConverter<GTicket, GTicketLite>
    {
        public GTicketLite convert(GTicket src)
        {
            return (GTicketLite)src.getContext(281474976714753L);
        }
    }

    /**
     * _started is true only between a successful start() and stop(), while _wasStarted and
     * _wasStopped are one-way latches that nothing shown resets.
     */
    private boolean                                 _started = false;
    private boolean                                 _wasStarted = false;
    private boolean                                 _wasStopped = false;
    /**
     * On by default, so the first sendTicket shows the intro unless enableIntroScreen(false) is
     * called first.
     */
    private boolean                                 _introScreenEnabled = true;
    private GBrirotoPrivate                         _briroto;
    private SinkLite                                _sinkLite;
    private GEventListener                          _historyListener;
    private GArray<GTicketLite>                     _ticketsAdapter;
}
