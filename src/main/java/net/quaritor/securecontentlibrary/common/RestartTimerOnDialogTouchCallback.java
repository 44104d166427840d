package net.quaritor.securecontentlibrary.common;

/**
 * The touch callback of the app's dialogs, under the name some screens use: a touch on a dialog
 * restarts the session inactivity timeout, as CacheClearerImpl does.
 */
public class RestartTimerOnDialogTouchCallback extends CacheClearerImpl {
}
