package net.quaritor.securecontentlibrary.repository.onedrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.UnaryOperator;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.authentication.OAuthLoginActivity;
import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.graph.GraphStandIn;
import stubs.http.LoopbackRedirect;

/**
 * OneDrive (personal), reached through the repository proxy: opened from the drawer it shows the
 * authorize page, whose redirect hands the app a code; the app trades it at
 * login.microsoftonline.com and asks graph.microsoft.com/v1.0/me (both on the Graph stand-in through
 * LoopbackRedirect), then lists the drive's root and a subfolder, and a file's details download it.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDrivePersonalTest {

    @Rule
    public final RepositoryTestHost host = new RepositoryTestHost();

    @Test
    public void signsInListsTheDriveAndASubfolderAndDownloadsAFile() throws Exception {
        signInWith(redirect -> redirect);

        assertEquals(Arrays.asList("Holiday 2024", "Shopping list.txt"), host.waitForListing("Shopping list.txt"));
        host.tap("Holiday 2024");
        assertEquals(Arrays.asList("Day one.txt"), host.waitForListing("Day one.txt"));
        File copy = host.openDetailsAndDownload(host.shownFile("Day one.txt"));
        assertArrayEquals("the beach".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aSignInWhoseCodeIsRefusedEndsTheLoading() throws Exception {
        signInWith(redirect -> redirect.replaceAll("code=[^&]*", "code=expired"));

        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(host.application.getString(R.string.loading), ((TextView) loading.findViewById(R.id.content_loading)).getText().toString());
        RepositoryTestHost.waitUntil(() -> !loading.isShowing());
    }

    /**
     * Opens the drive from the drawer and signs in on the page, which redirects to the app with a
     * code; the redirect goes through the given change.
     */
    private void signInWith(UnaryOperator<String> redirect) throws Exception {
        RepositoryTestHost.write(host.team, "Shopping list.txt", "milk");
        RepositoryTestHost.write(host.team, "Holiday 2024/Day one.txt", "the beach");
        GraphStandIn graph = GraphStandIn.startPersonal(host.team, "erin@example.com", "token-of-erin");
        host.stopAfterTest(graph::stop);
        LoopbackRedirect.to(graph.url(), "login.microsoftonline.com", "graph.microsoft.com");
        host.configure(5, "https://graph.microsoft.com/v1.0/me/drive/root", 2, "", "", graph.url());
        host.signIn();

        host.openFromDrawer();
        OAuthLoginActivity login = host.signInScreen(OAuthLoginActivity.class);
        WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // The page the WebView loads answers with the redirect to the app, which carries the code.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect.apply(authorize.getHeaderField("Location")));
        host.returnResult(login);
    }
}
