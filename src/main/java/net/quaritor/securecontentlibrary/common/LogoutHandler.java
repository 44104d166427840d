package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.models.ContentActionList;

/**
 * Logs the user out when the session inactivity timeout runs out, as the logout from the menu
 * does: the logout events are written, then the session ends and the login screen follows.
 */
public class LogoutHandler {

    private final ApplicationState applicationState;
    private final LogoutEventLogger logoutEventLogger;
    private final AuthenticationManager authenticationManager;

    @Inject
    public LogoutHandler(ApplicationState applicationState, LogoutEventLogger logoutEventLogger,
                         AuthenticationManager authenticationManager) {
        this.applicationState = applicationState;
        this.logoutEventLogger = logoutEventLogger;
        this.authenticationManager = authenticationManager;
    }

    /**
     * Does nothing without a signed-in session or while a logout already runs.
     */
    public void logout() {
        if (!applicationState.isActive()) {
            Logger.info("[LogoutHandler][logout] no active session to log out", true);
            return;
        }
        Logger.info("[LogoutHandler][logout] session timed out, logging out", true);
        logoutEventLogger.logLogoutEvents(false);
        authenticationManager.logout(new ContentActionList());
    }
}
