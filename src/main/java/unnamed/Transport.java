/*
 * Abstract transport whose subclasses supply config, context, key and session, create requests and
 * streams, send frames, and answer the ready, connected, closed and enabled checks. The ready,
 * done, attach and detach hooks do nothing unless overridden, and getDefaultState returns gf0.a.
 */
package unnamed;

import java.util.Set;

public abstract class Transport {

    public abstract void onResult(kp3 callbackName);
    public ab3 getDefaultState() {
        return gf0.a;
    }
    public abstract ef0 getConfig();
    public abstract tl0 getContext();
    public abstract void onRemove(kf0 protocolClient);
    public abstract void onClose(kf0 responseTag);
    public abstract long getKey();
    public abstract v30 getSession(bc source);

    public abstract dx2 updateStream(kf0 streamingResponse, ab4 response, dx2 request);
    public abstract ru2 createRequest(su2 request);
    public abstract void setFlags(Set flags);
    public abstract void onRelease(kf0 client);
    /**
     * Empty hooks, so a subclass overrides only the ones it needs.
     */
    public void onReady() {
    }
    public void onDone() {
    }

    public abstract void sendFrame(kf0 callbackName, ko1 operation);
    public abstract dx2 openStream(kf0 acceptConnection, ab4 updatedException, ko1 writableFd);

    public void onAttach(tp1 router) {
    }

    public void onDetach(tp1 router) {
    }
    public abstract boolean isReady();
    public abstract boolean isConnected();
    public abstract boolean isClosed();
    public abstract boolean isEnabled();

}
