package net.quaritor.securecontentlibrary.repository.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.authentication.BoxAuthenticationHelper;
import net.quaritor.securecontentlibrary.authentication.OAuthLoginActivity;
import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.box.BoxStandIn;

/**
 * Box, reached through the repository proxy: opened from the drawer it shows Box's authorize page;
 * denied there, the app says so; allowed, the code is traded for a token, the root and a subfolder
 * (listed by their Box ids) are listed, and a file's details download it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {

    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    @Test
    public void signsInListsTheRootAndASubfolderAndDownloadsAFile() throws Exception {
        RepositoryTestHost.write(host.team, "Budget.txt", "the budget");
        RepositoryTestHost.write(host.team, "Contracts/Lease 2025.txt", "the lease");
        BoxStandIn box = BoxStandIn.start(host.team, "frank@example.com", "token-of-frank");
        host.stopAfterTest(box::stop);
        host.configure(7, "https://api.box.com/2.0", 2, "", "", box.url());
        host.signIn();

        host.openFromDrawer();
        authorize(host.signInScreen(OAuthLoginActivity.class), "error=access_denied");
        assertEquals(host.contentList.getString(R.string.box_access_denied), ShadowToast.getTextOfLatestToast());

        host.openFromDrawer();
        authorize(host.signInScreen(OAuthLoginActivity.class), "code=granted-code");
        assertEquals(Arrays.asList("Contracts", "Budget.txt"), host.waitForListing("Budget.txt"));
        host.tap("Contracts");
        assertEquals(Arrays.asList("Lease 2025.txt"), host.waitForListing("Lease 2025.txt"));
        File copy = host.openDetailsAndDownload(host.shownFile("Lease 2025.txt"));
        assertArrayEquals("the lease".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }

    /**
     * Box's authorize page redirects to the app's redirect URI with the user's answer.
     */
    private void authorize(OAuthLoginActivity login, String answer) throws InterruptedException {
        WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, BoxAuthenticationHelper.REDIRECT_URI + "?" + answer);
        host.returnResult(login);
    }
}
