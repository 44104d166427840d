/*
 * Signs in with no files, opens the logout confirmation from the drawer and accepts it. It then
 * checks that the login flag is cleared and follows the started screens from the logout, through
 * the splash screen, to the login. Robolectric only records started activities, so each next
 * screen is built by hand from the intent the previous one started. host.nextStartedActivity waits
 * for each intent, running the main looper.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.Collections;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ApplicationState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log out from the drawer: after the confirmation, the logout screen shows, then the splash
 * screen, which leads to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void logOutFromTheDrawerLandsOnTheLogin() throws Exception {
        host.start(Collections.emptyMap());
        ApplicationState state = LibraryHost.inject(ApplicationState.class);
        ContentListActivity list = host.screen;

        // The asserts that follow check that this drawer tap opened the logout confirmation, by
        // its header and its text.
        Drawer.tap(list, -1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Log out", ((TextView) confirm.findViewById(R.id.dialog_header)).getText().toString());
        assertEquals("Do you want to log out?",
                ((TextView) confirm.findViewById(R.id.dialog_text)).getText().toString());
        // Confirming is what starts the logout screen and clears the flag checked below.
        confirm.findViewById(R.id.applyBtn).performClick();

        Intent logout = host.nextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());
        // The flag is already false once the logout screen has been started, before that screen is
        // even built.
        assertFalse(state.isUserLoggedIn());
        Robolectric.buildActivity(LogoutActivity.class, logout).setup();
        Intent splash = host.nextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        assertEquals(AppLoginActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
    }
}
