package net.quaritor.securecontentlibrary.contracts;

/**
 * Listener to manage file-Notification on UI.
 */
public interface NotificationListener {
    /** Triggers notification UI */
    boolean showNotificationOnUi();

    /** Dismisses notification UI */
    void dismissNotificationOnUi();

    /** Handles case when file cannot be opened */
    void fileCannotBeOpened();
}
