/*
 * Mutable holder of a request's tag, pending operation, flags and timestamp.
 */
package unnamed;

public final class RequestState {
    public String tag;
    public PendingOperation pending;
    public boolean isReady = false;
    public boolean isClosed = false;
    public long timestampMillis = 0;
}
