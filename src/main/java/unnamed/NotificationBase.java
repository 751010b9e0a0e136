package unnamed;

/**
 * Superclass of GroupsNotificationHandler.BaseNotification. Its subclasses keep their own builder
 * and id and use no member of it.
 */
public abstract class NotificationBase {
}
