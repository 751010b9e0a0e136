package unnamed;

/**
 * Superclass of PairingNotification, which keeps its own builder and id and uses no member of it.
 */
public abstract class BaseNotification {
}
