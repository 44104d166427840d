/*
 * Starts and stops one logout countdown whose length comes from the session timeout in the app
 * settings. The timer field doubles as the running flag, so the two methods pair up around it.
 */
package net.quaritor.securecontentlibrary.controller;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.receivers.LogoutCountDownTimer;

public class ConfigurationController {

    private final AppSettings configuration;
    private LogoutCountDownTimer sessionTimer;

    @Inject
    public ConfigurationController(AppSettings configuration) {
        this.configuration = configuration;
    }

    public void startSessionTimer() {
        long timeout = configuration.getSessionTimeout();
        // A start while a timer already exists is ignored, and a timeout of zero or less starts no
        // timer at all.
        if (sessionTimer == null && timeout > 0) {
            Logger.log("[ConfigurationController][startSessionTimer]");
            sessionTimer = new LogoutCountDownTimer(timeout);
            sessionTimer.start();

        }
    }

    public void stopSessionTimer() {
        if (sessionTimer != null) {
            Logger.log("[ConfigurationController][stopSessionTimer] starting");
            sessionTimer.cancel();
            // Clearing the field lets a later startSessionTimer create a fresh countdown rather
            // than being blocked by the cancelled one.
            sessionTimer = null;
        }
    }

}
