/*
 * Checks that the application state's mode follows the drawer position id. After a bootstrap reset
 * the mode is MyLibrary. Id 3 gives Favorites with favorites enabled, id 2 gives MandatoryFiles
 * with favorites disabled, and an unrecognised id leaves the mode as it was. The injector must
 * return the same state instance each time it is asked.
 */
package net.quaritor.securecontentlibrary.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState.ApplicationStateMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStateTest {

    @Test
    public void theDrawerPositionSwitchesTheModeAndAnUnknownOneKeepsIt() {
        // The reset gives this test a fresh injector, so the default mode is not left over from
        // another test.
        AppBootstrapper.getInstance().reset(RuntimeEnvironment.getApplication());
        ApplicationState state = AppBootstrapper.getInstance().getInjector().getInstance(ApplicationState.class);
        assertEquals(ApplicationStateMode.MyLibrary, state.getMode());

        state.setModeId(3);
        assertEquals(ApplicationStateMode.Favorites, state.getMode());
        assertTrue(state.isFavoriteEnabled());

        state.setModeId(2);
        assertEquals(ApplicationStateMode.MandatoryFiles, state.getMode());
        assertFalse(state.isFavoriteEnabled());

        // Id 7 matches no mode, so the MandatoryFiles mode set by id 2 must survive.
        state.setModeId(7);
        assertEquals(ApplicationStateMode.MandatoryFiles, state.getMode());
        // the one injector hands every screen the same state
        assertEquals(state, AppBootstrapper.getInstance().getInjector().getInstance(ApplicationState.class));
    }
}
