/*
 * Signs in with an empty repository and drains the screens started during startup. It then moves
 * the paused main looper's clock to just under the timeout, and just past it. The logout must
 * start only after the timeout, and it must lead through the splash screen to the login. No real
 * time passes, since the clock is Robolectric's.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import net.quaritor.securecontentlibrary.models.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The session ends after the inactivity timeout of the agent's configuration (900 seconds): the
 * logout screen shows, then the splash screen, which leads to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class InactivityLogoutTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void inactivityLogsTheUserOutToTheLogin() throws Exception {
        host.start(Collections.emptyMap());
        // 900_000 is the configured 900 seconds in milliseconds.
        assertEquals(900_000L, LibraryHost.inject(AppSettings.class).getSessionTimeout());
        ContentListActivity list = host.screen;
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the queued start intents, so the null check after 899 seconds sees only what the
        // timeout starts.
        while (shadowOf(host.application).getNextStartedActivity() != null) {
            // screens the list asked for on its start
        }

        // The interaction starts the inactivity count that the 899 and 2 seconds below measure
        // from.
        list.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(899));
        assertNull(shadowOf(host.application).getNextStartedActivity());

        // 899 + 2 = 901 seconds, past the 900-second timeout, so the logout screen must now have
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent logout = host.nextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());
        // Robolectric records started activities without launching them, so each screen is built
        // from the intent the previous one started.
        Robolectric.buildActivity(LogoutActivity.class, logout).setup();
        Intent splash = host.nextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        assertEquals(AppLoginActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
    }
}
