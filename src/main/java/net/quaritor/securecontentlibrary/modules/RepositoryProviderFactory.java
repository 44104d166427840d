/*
 * Chooses the repository client for a RepositoryType. Each backend is held as a Guice Provider, so
 * nothing is built until getRepository asks for that type. Whether a call yields a fresh or a
 * shared instance depends on how that module is scoped in the bindings. A null type, or a type
 * with no case, yields null, and callers must check for it.
 */
package net.quaritor.securecontentlibrary.modules;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class RepositoryProviderFactory {

    private final Provider<WebDavModule> webDavProvider;
    /**
     * Two different SharePointModule classes are held: one from this app's sharepoint package for
     * on-premise servers, and one for SharePoint Online, chosen by separate enum cases.
     */
    private final Provider<net.quaritor.securecontentlibrary.repository.sharepoint.SharePointModule> sharePointOnPremiseProvider;
    private final Provider<sharepoint.SharePointModule> sharePointOnlineProvider;
    private final Provider<net.quaritor.securecontentlibrary.repository.onedrive.OneDriveModule> oneDriveProvider;
    private final Provider<net.quaritor.securecontentlibrary.repository.box.BoxModule> boxProvider;
    private final Provider<net.quaritor.securecontentlibrary.repository.nextcloud.NextCloudRepository> nextCloudProvider;
    private final Provider<contentlibrary.ContentLibraryModule> contentLibraryProvider;
    private final Provider<net.quaritor.securecontentlibrary.repository.smb.SmbModule> smbProvider;

    /**
     * Receives Providers rather than modules, so building the factory constructs none of the eight
     * backends.
     */
    @Inject
    public RepositoryProviderFactory(final Provider<WebDavModule> webDavProvider,
                                     final Provider<net.quaritor.securecontentlibrary.repository.sharepoint.SharePointModule> sharePointOnPremiseProvider,
                                     final Provider<sharepoint.SharePointModule> sharePointOnlineProvider,
                                     final Provider<net.quaritor.securecontentlibrary.repository.onedrive.OneDriveModule> oneDriveProvider,
                                     final Provider<net.quaritor.securecontentlibrary.repository.box.BoxModule> boxProvider,
                                     final Provider<net.quaritor.securecontentlibrary.repository.nextcloud.NextCloudRepository> nextCloudProvider,
                                     final Provider<contentlibrary.ContentLibraryModule> contentLibraryProvider,
                                     Provider<net.quaritor.securecontentlibrary.repository.smb.SmbModule> smbProvider) {
        this.webDavProvider = webDavProvider;
        this.sharePointOnPremiseProvider = sharePointOnPremiseProvider;
        this.sharePointOnlineProvider = sharePointOnlineProvider;
        this.oneDriveProvider = oneDriveProvider;
        this.boxProvider = boxProvider;
        this.nextCloudProvider = nextCloudProvider;
        this.contentLibraryProvider = contentLibraryProvider;
        this.smbProvider = smbProvider;
    }

    /**
     * Calls get() on the matching provider on every call. For example, WEBDAV returns
     * webDavProvider.get(), so two calls give two WebDavModule instances unless that module is
     * bound as a singleton.
     */
    public RepositoryClient getRepository(final net.quaritor.securecontentlibrary.models.RepositoryType type) {
        RepositoryClient client = null;
        // A null type skips the switch, because switching on a null enum would throw
        // NullPointerException.
        if (type != null) {
            switch (type) {
                case WEBDAV:
                    client = webDavProvider.get();
                    break;
                case SHAREPOINT_ON_PREMISE:
                    client = sharePointOnPremiseProvider.get();
                    break;
                case SHAREPOINT_ON_LINE:
                    client = sharePointOnlineProvider.get();
                    break;
                case ONE_DRIVE:
                // ONE_DRIVE and ONE_DRIVE_PERSONAL fall through to the same OneDrive provider.
                case ONE_DRIVE_PERSONAL:
                    client = oneDriveProvider.get();
                    break;
                case BOX:
                    client = boxProvider.get();
                    break;
                case NEXT_CLOUD:
                    client = nextCloudProvider.get();
                    break;
                case CONTENT_LIBRARY:
                    client = contentLibraryProvider.get();
                    break;
                case SMB:
                    client = smbProvider.get();
                    break;
                // Any other RepositoryType leaves client null.
                default:
                    break;
            }
        }
        return client;
    }
}
