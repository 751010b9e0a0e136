/*
 * Runs a ticket-detection session for a handoff provider that is always forceable and allowed.
 * start stores the briroto instance, setProfile supplies the profile, and activateProvider then
 * starts a session only once both are present. A session is one TicketDetector, registered as a
 * briroto listener until deactivateProvider or stop removes it; _ticketDetector and _handoffActive
 * together track whether a session is running.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public class ForceableHandoffProvider implements GHandoffProviderPrivate {
    public boolean _handoffActive;
    public GBrirotoPrivate _briroto;
    public GPrimitive _config;
    public GPrimitive _profile;
    public GJobQueue _jobQueue;
    public GTicketDetector _ticketDetector;

    /**
     * Returns null here and is passed to the TicketDetector as its session key.
     */
    public String getSessionKey() {
        return null;
    }

    public ForceableHandoffProvider() {
        _handoffActive = false;
    }

    @Override
    public void activateProvider() {
        startHandoffSessionIfPossible();
    }

    @Override
    public void allowHandoff() {
    }

    @Override
    public void deactivateProvider() {
        stopHandoffSession();
    }

    @Override
    public String getProviderId() {
        return null;
    }

    @Override
    public GPrimitive getConfig() {
        return _config;
    }

    @Override
    public boolean isEnabled() {
        // True only between start and stop, since stop clears _briroto.
        return (_briroto != null);
    }

    @Override
    public boolean isForceable() {
        return true;
    }

    @Override
    public boolean isHandoffAllowed() {
        return true;
    }

    @Override
    public boolean isHandoffAvailable() {
        return (_profile != null);
    }

    public final void startHandoffSession() {
        // Makes starting idempotent; a second call while a detector exists does nothing.
        if (_ticketDetector != null) {
            return;
        }
        Debug.log(1, "[ForceableHandoffProvider.startHandoffSession]");
        // Passes getSessionKey and getProviderId, which both return null in this class.
        _ticketDetector = new TicketDetector(_briroto, _profile, getSessionKey(), getProviderId());
        _ticketDetector.start();
        // The detector is started before it is registered, so it is already running when the first
        // listener callback arrives.
        _briroto.addListener(_ticketDetector);
        _handoffActive = true;
    }

    public final void startHandoffSessionIfPossible() {
        Debug.log(1, "[ForceableHandoffProvider.startHandoffSessionIfPossible]");
        // The three checks run in order; the allowed check always passes here, so a session
        // depends only on start having run and a profile having been set.
        if (!isEnabled()) {
            return;
        }
        if (!isHandoffAvailable()) {
            return;
        }
        if (!isHandoffAllowed()) {
            return;
        }
        startHandoffSession();
    }

    public final void stopHandoffSession() {
        // Safe to call when no session is running, which lets deactivateProvider run at any time.
        if (_ticketDetector == null) {
            return;
        }
        Debug.log(1, "[ForceableHandoffProvider.stopHandoffSession]");
        // Unregisters before stopping so the detector gets no further callbacks once it has
        // stopped.
        _briroto.removeListener(_ticketDetector);
        _ticketDetector.stop();
        _ticketDetector = null;
        _handoffActive = false;
    }

    @Override
    public void setActive(boolean active) {
        Debug.log(1, "[ForceableHandoffProvider.setActive]");
    }

    @Override
    public void setProfile(GPrimitive profile) {
        _profile = profile;
    }

    @Override
    public void start(GBrirotoPrivate briroto) {
        Debug.log(1, "[ForceableHandoffProvider.start]");
        _briroto = briroto;
    }

    @Override
    public void stop() {
        Debug.log(1, "[ForceableHandoffProvider.stop]");
        // The session must end before _briroto is cleared, because stopHandoffSession calls
        // _briroto.removeListener.
        if (_handoffActive) {
            stopHandoffSession();
        }
        _briroto = null;
    }

    @Override
    public int getDisabledTicketFields() {
        return 0;
    }

    @Override
    public String getActionUri(int actionId) {
        return null;
    }

}
