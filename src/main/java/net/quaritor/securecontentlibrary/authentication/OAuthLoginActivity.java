package net.quaritor.securecontentlibrary.authentication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;

import app.remote.model.Repository;
import app.ui.binding.OneDriveLoginBinding;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.managers.OneDrivePersonalLoginManager;
import net.quaritor.securecontentlibrary.models.RepositoryType;

/**
 * Login screen of the repositories signed in with OAuth in the browser: OneDrive personal (result
 * under request code 2004) and Box (2006). The provider's authorize page runs in the WebView; when
 * it redirects to the app's redirect URI the screen ends: with RESULT_OK and the authorization code
 * ("authorization_code"), the repository's type ("service_type"), the entity and the action it was
 * started with; or, when the user denied access, with result 2 for Box (RESULT_CANCELED for
 * OneDrive). A page that cannot be loaded ends a Box login with result 3 (no network).
 */
public class OAuthLoginActivity extends Activity {

    public static final int RESULT_ACCESS_DENIED = 2;
    public static final int RESULT_NO_NETWORK = 3;

    @Inject
    private OneDrivePersonalLoginManager oneDrivePersonalLoginManager;
    @Inject
    private BoxAuthenticationHelper boxAuthenticationHelper;

    private RepositoryType serviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrapper.getComponent().getInjector().injectMembers(this);
        OneDriveLoginBinding binding = OneDriveLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Repository repository = (Repository) getIntent().getSerializableExtra("repo_data");
        serviceType = repository.getType();
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleRedirect(request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    Logger.error("[OAuthLoginActivity][onReceivedError] " + error.getDescription());
                    finishWith(serviceType == RepositoryType.BOX ? RESULT_NO_NETWORK : RESULT_CANCELED, null);
                }
            }
        });
        String authorizeUrl = serviceType == RepositoryType.BOX ? boxAuthenticationHelper.buildAuthorizeUrl()
                : oneDrivePersonalLoginManager.buildAuthorizeUrl();
        Logger.info("[OAuthLoginActivity][onCreate] sign-in of " + serviceType);
        binding.webView.loadUrl(authorizeUrl);
    }

    /**
     * The OneDrive redirect URI has the app's "msal" scheme; Box redirects to
     * BoxAuthenticationHelper.REDIRECT_URI. Other URLs are pages of the provider and load in the
     * WebView.
     */
    private boolean handleRedirect(String url) {
        boolean isRedirect = serviceType == RepositoryType.BOX ? url.startsWith(BoxAuthenticationHelper.REDIRECT_URI)
                : url.startsWith("msal");
        if (!isRedirect) {
            return false;
        }
        Uri redirect = Uri.parse(url);
        String code = redirect.getQueryParameter("code");
        if (code != null) {
            Intent data = new Intent();
            data.putExtra("authorization_code", code);
            data.putExtra("service_type", serviceType);
            data.putExtra("generic_repo_data", getIntent().getSerializableExtra("generic_repo_data"));
            data.putExtra("genericAuthenticationMode", getIntent().getSerializableExtra("genericAuthenticationMode"));
            finishWith(RESULT_OK, data);
        } else {
            Logger.info("[OAuthLoginActivity][handleRedirect] sign-in refused: " + redirect.getQueryParameter("error"));
            finishWith(serviceType == RepositoryType.BOX ? RESULT_ACCESS_DENIED : RESULT_CANCELED, null);
        }
        return true;
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
