/*
 * Waits a given number of milliseconds, ticking every second without acting on the ticks, and
 * calls the injected logout handler once the time runs out.
 */
package net.quaritor.securecontentlibrary.receivers;

import android.os.CountDownTimer;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.LogoutHandler;

public class LogoutCountDownTimer extends CountDownTimer {
    @Inject
    private LogoutHandler logoutHandler;

    public LogoutCountDownTimer(final long totalTime) {
        super(totalTime, 1000L);
        // The timer is built with new, so its field is injected here from the app injector before
        // any finish callback can use it.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    @Override
    public void onFinish() {
        logoutHandler.logout();
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        // do nothing
    }
}
