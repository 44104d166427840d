package net.quaritor.securecontentlibrary.authentication.repo_login;

import android.app.Activity;

import com.microsoft.aad.adal.PromptBehavior;

import activityresult.ActivityResultHelper;

import net.quaritor.securecontentlibrary.authentication.OneDriveAuthenticationHelper;
import net.quaritor.securecontentlibrary.authentication.SharePointOnlineAuthenticationHelper;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.ContentEntity;

/**
 * Starts the sign-in that a repository asks for before an action on one of its items goes on:
 * SharePoint Online and OneDrive for Business sign in through their helpers; every other type
 * opens its login screen, whose result comes back through the launcher.
 */
public class GenericRepoAuthenticationHelper {

    private final Activity activity;
    private final SharePointOnlineAuthenticationHelper sharePointOnlineAuthenticationHelper;
    private final OneDriveAuthenticationHelper oneDriveAuthenticationHelper;

    public GenericRepoAuthenticationHelper(Activity activity, SharePointOnlineAuthenticationHelper sharePointOnlineAuthenticationHelper,
                                           OneDriveAuthenticationHelper oneDriveAuthenticationHelper) {
        this.activity = activity;
        this.sharePointOnlineAuthenticationHelper = sharePointOnlineAuthenticationHelper;
        this.oneDriveAuthenticationHelper = oneDriveAuthenticationHelper;
    }

    /**
     * The sign-in always shows its page, because the stored token was refused.
     */
    public void startAuthentication(ContentEntity entity, ContentAction action, ActivityResultHelper activityResultLauncher) {
        Logger.info("[GenericRepoAuthenticationHelper][startAuthentication] " + entity.getRepository().getType() + " for " + action);
        switch (entity.getRepository().getType()) {
            case SHAREPOINT_ON_LINE:
                sharePointOnlineAuthenticationHelper.startLogin(entity, PromptBehavior.Always, action);
                break;
            case ONE_DRIVE:
                oneDriveAuthenticationHelper.startLogin(entity, PromptBehavior.Always, action);
                break;
            default:
                entity.getRepository().getServiceDelegate().launchLogin(activity, entity, action, activityResultLauncher);
                break;
        }
    }
}
