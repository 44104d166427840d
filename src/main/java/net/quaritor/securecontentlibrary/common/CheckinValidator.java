package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.tasks.checkin.CheckinTask;

/**
 * Decides whether a finished upload task may report its completion to its group, which then
 * starts the next upload. Without a network the task stays, so that it runs again once the
 * network is back.
 */
public class CheckinValidator {

    private final NetworkUtils networkUtils;

    @Inject
    public CheckinValidator(NetworkUtils networkUtils) {
        this.networkUtils = networkUtils;
    }

    public boolean isValid(CheckinTask task) {
        boolean valid = networkUtils.isConnected();
        Logger.debug("[CheckinValidator][isValid] task " + task + " completed, network connected: " + valid);
        return valid;
    }
}
