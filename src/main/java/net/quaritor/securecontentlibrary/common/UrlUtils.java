package net.quaritor.securecontentlibrary.common;

import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.google.inject.Injector;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.activities.NavigationDrawerActivity;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Repository helpers: what a repository needs (sign-in, a valid url), its identifier in the
 * local database, and the urls and paths of its items.
 */
public final class UrlUtils {

    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final float DISABLED_ALPHA = 0.5f;

    private UrlUtils() {
    }

    /**
     * OAuth services, which sign in through their own accounts: SharePoint Online, OneDrive and
     * Box.
     */
    public static boolean isCloudRepository(final Repository repository) {
        if (repository == null) {
            return false;
        }
        RepositoryType type = repository.getType();
        return type == RepositoryType.SHAREPOINT_ON_LINE || type == RepositoryType.ONE_DRIVE
                || type == RepositoryType.ONE_DRIVE_PERSONAL || type == RepositoryType.BOX;
    }

    /**
     * Repositories kept on the device, which need no sign-in and no server: My Files and the
     * Content Library.
     */
    public static boolean isLocalRepository(final Repository repository) {
        return repository != null && (repository.getType() == RepositoryType.MY_FILES
                || repository.getType() == RepositoryType.CONTENT_LIBRARY);
    }

    public static boolean isOfflineRepository(final Repository repository) {
        return repository != null && repository.isOffline();
    }

    /**
     * The user name of a cloud repository comes from the account that signed in, so it is kept
     * with its token and not replaced by configuration updates.
     */
    public static boolean isUsernameLocked(final Repository repository) {
        return isCloudRepository(repository);
    }

    /**
     * A server repository without an authorisation token must be signed in to first.
     */
    public static boolean isAuthenticationRequired(final Repository repository) {
        if (repository == null || isLocalRepository(repository)) {
            return false;
        }
        return TextUtils.isEmpty(repository.getAuthorisationToken());
    }

    public static boolean requiresAuthentication(final Repository repository) {
        return isAuthenticationRequired(repository);
    }

    /**
     * A repository that is missing or signed out cannot serve its files.
     */
    public static boolean isRepositoryUnavailable(final Repository repository) {
        return repository == null || isAuthenticationRequired(repository);
    }

    /**
     * True for a missing repository and for a server repository whose url is not an absolute
     * http or https url (smb for an SMB share). Local and cloud repositories use no configured url.
     */
    public static boolean isUrlInvalid(final Repository repository) {
        if (repository == null) {
            return true;
        }
        if (isLocalRepository(repository) || isCloudRepository(repository)) {
            return false;
        }
        String url = repository.getUrl();
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        try {
            URI uri = new URI(new UriUtils().encodeUriPath(url.trim()));
            String scheme = uri.getScheme();
            if (repository.getType() == RepositoryType.SMB) {
                return uri.getHost() == null || !"smb".equalsIgnoreCase(scheme);
            }
            return uri.getHost() == null || scheme == null
                    || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        } catch (URISyntaxException e) {
            Logger.error("[UrlUtils][isUrlInvalid] malformed Url " + url, e);
            return true;
        }
    }

    public static boolean isRepositoryUrlInvalid(final Repository repository) {
        return isUrlInvalid(repository);
    }

    /**
     * The value of the repoIdentifier column for the repository's files and folders.
     */
    public static String getRepoIdentifier(final Repository repository) {
        return repository.getRepositoryId();
    }

    /**
     * Text after the last dot of the name, without the dot; empty when there is none.
     */
    public static String getFileExtension(final String fileName) {
        return AppUtils.getFileExtension(fileName);
    }

    /**
     * The current local date and time as yyyy-MM-dd HH:mm:ss.
     */
    public static String getTimestamp() {
        return DateUtils.formatDate(new Date(), TIMESTAMP_PATTERN);
    }

    /**
     * Enables or disables the view; a disabled view is dimmed.
     */
    public static void setViewEnabled(final View view, final boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    public static void configureWindowInsets(final Window window) {
        WindowInsetsHelper.applyWindowInsets(window);
    }

    /**
     * Brings the authorisation tokens of the configured repositories up to date with the ones
     * stored, so that a sign-in or sign-out made elsewhere shows on the resumed screen.
     */
    public static void refreshRepositories(final NavigationDrawerActivity activity) {
        Injector injector = AppBootstrapper.getInstance().getInjector();
        RepositoryDao repositoryDao = injector.getInstance(RepositoryDao.class);
        for (Repository repository : injector.getInstance(AppSettings.class).getRepositories()) {
            Repository stored = repositoryDao.fetchRepository(repository.getRepositoryId());
            if (stored != null) {
                repository.setAuthorisationToken(stored.getAuthorisationToken());
            }
        }
        Logger.debug("[UrlUtils][refreshRepositories] repositories refreshed for " + activity.getClass().getSimpleName());
    }

    /**
     * The url of a request: on the proxy when the repository goes through one (the proxy's scheme
     * and authority with the url's path), otherwise the url itself.
     */
    public static String resolveUrl(final String url, final Repository repository) {
        if (repository.isProxyEnabled() && !TextUtils.isEmpty(repository.getProxyUrl())) {
            return new UriUtils().changeToProxyUrl(url, repository.getProxyUrl());
        }
        return url;
    }

    public static String resolveRepositoryUrl(final String url, final Repository repository) {
        return resolveUrl(url, repository);
    }

    /**
     * The logical (mapping) path of a path under the repository's root: the path below the
     * filter's target, or the path itself when the target is "/". "a/b" is taken as "/a/b".
     */
    public static String toRelativePath(final String path, final Repository repository) {
        String rootedPath = path.startsWith("/") ? path : "/" + path;
        FileFilter filter = repository.getFilterFromFolder();
        String target = filter == null ? null : filter.getTarget();
        if (TextUtils.isEmpty(target) || "/".equals(target)) {
            return rootedPath;
        }
        return stripTrailingSlash(target) + rootedPath;
    }

    public static String buildRepositoryUrl(final String path, final Repository repository) {
        return toRelativePath(path, repository);
    }

    /**
     * The server url of a path under the repository's root: the repository url, its filter path,
     * then the path, joined by single slashes and not encoded.
     */
    public static String toServerPath(final String path, final Repository repository, final UriUtils uriUtils) {
        StringBuilder serverPath = new StringBuilder(stripTrailingSlash(repository.getUrl()));
        FileFilter filter = repository.getFilterFromFolder();
        String filterPath = filter == null ? null : filter.getFilterPath();
        if (!TextUtils.isEmpty(filterPath) && !"/".equals(filterPath)) {
            serverPath.append('/').append(stripSlashes(filterPath));
        }
        String itemPath = stripSlashes(path);
        if (!itemPath.isEmpty()) {
            serverPath.append('/').append(itemPath);
        }
        return serverPath.toString();
    }

    /**
     * The SharePoint REST url of the item at a path under the repository's root: the encoded site
     * url, then GetFileByServerRelativePath (SharePoint Online) or GetFileByServerRelativeUrl with
     * the encoded server-relative path of the item.
     */
    public static String buildRepositoryUrl(final String path, final Repository repository, final UriUtils uriUtils) {
        String serverPath = toServerPath(path, repository, uriUtils);
        String siteUrl = stripTrailingSlash(repository.getUrl());
        String authority = siteUrl;
        int schemeEnd = siteUrl.indexOf("://");
        int pathStart = siteUrl.indexOf('/', schemeEnd < 0 ? 0 : schemeEnd + 3);
        if (pathStart >= 0) {
            authority = siteUrl.substring(0, pathStart);
        }
        String serverRelativePath = serverPath.substring(authority.length());
        if (!serverRelativePath.startsWith("/")) {
            serverRelativePath = "/" + serverRelativePath;
        }
        String apiSegment = repository.getType() == RepositoryType.SHAREPOINT_ON_LINE
                ? ContentLibraryConstants.SharePointUrls.GET_FILE_BY_PATH
                : ContentLibraryConstants.SharePointUrls.GET_FILE_BY_URL;
        return stripTrailingSlash(uriUtils.encodeUriPath(siteUrl)) + apiSegment
                + repository.encodePath(serverRelativePath) + "')";
    }

    public static String buildUrl(final String path, final Repository repository, final UriUtils uriUtils) {
        return buildRepositoryUrl(path, repository, uriUtils);
    }

    public static String resolveSharePointPath(final String path, final Repository repository, final UriUtils uriUtils) {
        return buildRepositoryUrl(path, repository, uriUtils);
    }

    private static String stripTrailingSlash(final String value) {
        String result = value == null ? "" : value;
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private static String stripSlashes(final String value) {
        String result = stripTrailingSlash(value);
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }
}
