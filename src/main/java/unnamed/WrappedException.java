/*
 * Exception type that wraps a cause by passing it unchanged to ExceptionWrapper.
 */
package unnamed;

public final class WrappedException extends ExceptionWrapper {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
