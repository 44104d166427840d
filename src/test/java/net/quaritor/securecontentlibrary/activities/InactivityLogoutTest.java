package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session ends after the configured inactivity timeout: the logout screen shows, then the
 * splash screen, which leads to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class InactivityLogoutTest {

    @Test
    public void inactivityLogsTheUserOut() {
        Application application = RuntimeEnvironment.getApplication();
        AppBootstrapper.getInstance().reset(application);
        ApplicationState state = AppBootstrapper.getInstance().getInjector().getInstance(ApplicationState.class);
        state.setUserLoggedIn(true);
        AppBootstrapper.getInstance().getInjector().getInstance(AppSettings.class).setSessionTimeout(60_000L);

        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        screen.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(shadowOf(application).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent logout = shadowOf(application).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());
        assertFalse(state.isUserLoggedIn());

        Robolectric.buildActivity(LogoutActivity.class, logout).setup();
        Intent splash = shadowOf(application).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }
}
