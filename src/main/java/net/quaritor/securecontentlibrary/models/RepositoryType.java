package net.quaritor.securecontentlibrary.models;

import android.app.Activity;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.RepoLoginActivity;
import net.quaritor.securecontentlibrary.authentication.OAuthLoginActivity;
import net.quaritor.securecontentlibrary.repository.LoginIntentInfo;

/**
 * Kinds of repository the app can browse. Each carries its {@link ServiceDelegate}: the service
 * code used in the configuration and in the repository table, the service name, its icons and,
 * for the services signed in with user name and password, the login screen.
 * <p>
 * WebDAV (1) and SharePoint on premise (2) are the collated services; COLLATED_DATA (9) stands for
 * them together. ServiceDelegate.fromCode gives NOT_RECOGNIZED for any unknown code.
 */
public enum RepositoryType {

    WEBDAV(new ServiceDelegate(1, "WebDAV",
            icons(R.drawable.repo_webdav, R.drawable.repo_webdav_gray),
            new LoginIntentInfo<Activity>(RepoLoginActivity.class, 2001))),

    SHAREPOINT_ON_PREMISE(new ServiceDelegate(2, "SharePoint 2013",
            icons(R.drawable.repo_sharepoint, R.drawable.repo_sharepoint_gray),
            new LoginIntentInfo<Activity>(RepoLoginActivity.class, 2001))),

    SHAREPOINT_ON_LINE(new ServiceDelegate(3, "SharePoint Online",
            icons(R.drawable.repo_sharepoint, R.drawable.repo_sharepoint_gray), null)),

    ONE_DRIVE(new ServiceDelegate(4, "OneDrive for Business",
            icons(R.drawable.repo_onedrive, R.drawable.repo_onedrive_gray), null)),

    ONE_DRIVE_PERSONAL(new ServiceDelegate(5, "OneDrive",
            icons(R.drawable.repo_onedrive, R.drawable.repo_onedrive_gray),
            new LoginIntentInfo<Activity>(OAuthLoginActivity.class, 2004))),

    BOX(new ServiceDelegate(7, "Box",
            icons(R.drawable.repo_box, R.drawable.repo_box_gray),
            new LoginIntentInfo<Activity>(OAuthLoginActivity.class, 2006))),

    NEXT_CLOUD(new ServiceDelegate(8, "Nextcloud",
            icons(R.drawable.repo_nextcloud, R.drawable.repo_nextcloud_gray),
            new LoginIntentInfo<Activity>(RepoLoginActivity.class, 2002))),

    COLLATED_DATA(new ServiceDelegate(9, "Collated",
            icons(R.drawable.repo_collated, R.drawable.repo_collated_gray),
            new LoginIntentInfo<Activity>(RepoLoginActivity.class, 2001))),

    CONTENT_LIBRARY(new ServiceDelegate(10, "Content Library",
            icons(R.drawable.repo_content_library, R.drawable.repo_content_library_gray), null)),

    SMB(new ServiceDelegate(11, "SMB",
            icons(R.drawable.repo_smb, R.drawable.repo_smb_gray),
            new LoginIntentInfo<Activity>(RepoLoginActivity.class, 2003))),

    MY_FILES(new ServiceDelegate(12, "My Files",
            icons(R.drawable.repo_my_files, R.drawable.repo_my_files_gray), null)),

    NOT_RECOGNIZED(new ServiceDelegate(0, "",
            icons(R.drawable.repo_unknown, R.drawable.repo_unknown_gray), null));

    public final ServiceDelegate serviceDelegate;

    RepositoryType(final ServiceDelegate serviceDelegate) {
        this.serviceDelegate = serviceDelegate;
    }

    /**
     * The same service icon in every place: the colored one when authenticated, the gray one when
     * not.
     */
    private static RepoIconResources icons(final int authenticatedIconRes, final int unauthenticatedIconRes) {
        return new RepoIconResources(authenticatedIconRes, unauthenticatedIconRes,
                authenticatedIconRes, unauthenticatedIconRes,
                authenticatedIconRes, unauthenticatedIconRes);
    }
}
