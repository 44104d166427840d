package net.quaritor.securecontentlibrary.common;

/**
 * Writes an uncaught exception to the log file, then hands it to the handler that was the
 * default before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A handler set again over an earlier CrashHandler keeps that one's predecessor, so an
        // exception is logged once.
        if (current instanceof CrashHandler) {
            current = ((CrashHandler) current).previousHandler;
        }
        previousHandler = current;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        Logger.error("[CrashHandler][uncaughtException] uncaught exception in thread " + thread.getName(), throwable, true);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
