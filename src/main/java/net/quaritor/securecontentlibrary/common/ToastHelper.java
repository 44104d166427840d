package net.quaritor.securecontentlibrary.common;

/**
 * Static entry to a screen's ToastUtils, which may not be injected yet; then the message is only
 * logged.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(final ToastUtils toastUtils, final String message) {
        if (toastUtils == null) {
            Logger.debug("[ToastHelper][show] no toast available for: " + message);
            return;
        }
        toastUtils.showToast(message);
    }

    public static void showToast(final ToastUtils toastUtils, final String message) {
        show(toastUtils, message);
    }
}
