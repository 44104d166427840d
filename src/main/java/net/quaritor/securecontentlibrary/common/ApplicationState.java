package net.quaritor.securecontentlibrary.common;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URI;
import java.net.URISyntaxException;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**
 * The state of the running application: the signed-in user, the drawer selection and list mode,
 * the repository being browsed and the loading, search and logout flags. One instance lives per
 * injector; a few values that code without the instance needs are kept statically.
 */
@Singleton
public class ApplicationState {

    /**
     * The lists the drawer offers. The ids are the drawer positions: 1 library, 2 mandatory files,
     * 3 favorites.
     */
    public enum ApplicationStateMode {
        MyLibrary(1),
        MandatoryFiles(2),
        Favorites(3);

        private final int id;

        ApplicationStateMode(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Unknown ids give null.
         */
        public static ApplicationStateMode fromId(final int id) {
            for (ApplicationStateMode mode : values()) {
                if (mode.id == id) {
                    return mode;
                }
            }
            return null;
        }
    }

    private static ApplicationState current;
    private static Activity activeScreen;
    private static String currentSearch;
    private static volatile boolean loading;
    private static volatile RepoFile fileInProgress;

    private final AppStoredPreferences appStoredPreferences;

    private ApplicationStateMode mode = ApplicationStateMode.MyLibrary;
    private int drawerPosition;
    private Repository currentRepository;
    private Repository selectedRepository;
    private ContactDetails userCredentials;
    private volatile boolean userLoggedIn;
    private volatile boolean exiting;
    private volatile boolean logoutInProgress;
    private boolean logoutSuccess;
    private boolean authenticationComplete;
    private boolean repoListingShowing;
    private volatile boolean searchInProgress;

    @Inject
    public ApplicationState(final AppStoredPreferences appStoredPreferences) {
        this.appStoredPreferences = appStoredPreferences;
    }

    public static ApplicationState getCurrent() {
        return current;
    }

    public static void setCurrent(final ApplicationState state) {
        current = state;
    }

    public static void setActiveScreen(final Activity screen) {
        activeScreen = screen;
    }

    public static void setCurrentSearch(final String search) {
        currentSearch = search;
    }

    /**
     * Marks the file the user waits on (an opening dialog is up for it). Passing false for that
     * same file releases it; false for any other file leaves the waited-on file as it is.
     */
    public static void setDownloading(final RepoFile file, final boolean userWaiting) {
        if (userWaiting) {
            fileInProgress = file;
        } else if (isSameFile(fileInProgress, file)) {
            fileInProgress = null;
        }
    }

    /**
     * True while a folder listing requested through setLoading(true) has not come back yet.
     */
    public static boolean isFolderLoading(final Folder folder) {
        if (loading) {
            Logger.debug("[ApplicationState][isFolderLoading] listing still loading, requested: "
                    + (folder == null ? null : folder.getMappingUri()));
        }
        return loading;
    }

    private static boolean isSameFile(final RepoFile first, final RepoFile second) {
        return first != null && second != null && second.getRepository() != null && first.equals(second);
    }

    public void setLoading(final boolean isLoading) {
        loading = isLoading;
    }

    public boolean isInProgress(final RepoFile file) {
        return isSameFile(fileInProgress, file);
    }

    public ApplicationStateMode getMode() {
        return mode;
    }

    public ApplicationStateMode getApplicationStateMode() {
        return getMode();
    }

    public void setMode(final ApplicationStateMode mode) {
        this.mode = mode;
    }

    /**
     * Sets the mode by its drawer id; an unknown id leaves the mode unchanged.
     */
    public void setModeId(final int modeId) {
        ApplicationStateMode newMode = ApplicationStateMode.fromId(modeId);
        if (newMode != null) {
            mode = newMode;
        }
    }

    public void setBrowseMode(final int modeId) {
        setModeId(modeId);
    }

    public boolean isFavoriteEnabled() {
        return mode == ApplicationStateMode.Favorites;
    }

    /**
     * Navigation through the favorites: the favorites list is the active mode.
     */
    public boolean isNavigationActive() {
        return isFavoriteEnabled();
    }

    public void setDrawerPosition(final int position) {
        drawerPosition = position;
    }

    /**
     * The drawer position last selected, which the drawer list highlights.
     */
    public int getDrawerPosition() {
        return drawerPosition;
    }

    public Repository getCurrentRepository() {
        return currentRepository;
    }

    public void setCurrentRepository(final Repository repository) {
        currentRepository = repository;
    }

    public Repository getSelectedRepository() {
        return selectedRepository;
    }

    public void setSelectedRepository(final Repository repository) {
        selectedRepository = repository;
    }

    public Repository getRepository() {
        return getSelectedRepository();
    }

    public void setRepository(final Repository repository) {
        setSelectedRepository(repository);
    }

    /**
     * Scheme, host and port of the current repository's url; null without a current repository.
     */
    public String getBaseUrl() {
        Repository repository = currentRepository;
        if (repository == null || repository.getUrl() == null) {
            return null;
        }
        return new UriUtils().getRepositoryBaseUrl(repository.getUrl());
    }

    /**
     * Separator count of the current repository's url path, the depth of its root folder; 0
     * without a current repository or with a malformed url.
     */
    public int getDepth() {
        Repository repository = currentRepository;
        if (repository == null || repository.getUrl() == null) {
            return 0;
        }
        try {
            String path = new URI(new UriUtils().encodeUriPath(repository.getUrl())).getPath();
            return path == null ? 0 : Folder.countSeparators(path);
        } catch (URISyntaxException e) {
            Logger.error("[ApplicationState][getDepth] malformed Url", e);
            return 0;
        }
    }

    public ContactDetails getUserCredentials() {
        return userCredentials;
    }

    public ContactDetails getContactDetails() {
        return getUserCredentials();
    }

    public void setUserCredentials(final ContactDetails credentials) {
        userCredentials = credentials;
    }

    /**
     * The user name of the signed-in user's credentials, or null.
     */
    public String getUserName() {
        ContactDetails credentials = userCredentials;
        return credentials == null ? null : credentials.getUsername();
    }

    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    public boolean isLoggedIn() {
        return isUserLoggedIn();
    }

    /**
     * A new sign-in starts a new session, so it also ends an earlier exit.
     */
    public void setUserLoggedIn(final boolean loggedIn) {
        userLoggedIn = loggedIn;
        if (loggedIn) {
            exiting = false;
        }
    }

    /**
     * The state is ready once a user has signed in in this process.
     */
    public boolean isReady() {
        return userLoggedIn;
    }

    /**
     * A signed-in session that is neither exiting nor logging out.
     */
    public boolean isActive() {
        return userLoggedIn && !exiting && !logoutInProgress;
    }

    public void setExiting(final boolean isExiting) {
        exiting = isExiting;
    }

    public void setLogoutInProgress(final boolean inProgress) {
        logoutInProgress = inProgress;
    }

    public void setLogoutSuccess(final boolean success) {
        logoutSuccess = success;
    }

    public boolean isAuthenticationComplete() {
        return authenticationComplete;
    }

    public void setAuthenticationComplete(final boolean complete) {
        authenticationComplete = complete;
    }

    /**
     * Whether the configuration profile changed since it was last acknowledged.
     */
    public boolean isChanged() {
        return appStoredPreferences.isProfileChanged();
    }

    public boolean isRepoListingShowing() {
        return repoListingShowing;
    }

    public void setRepoListingShowing(final boolean showing) {
        repoListingShowing = showing;
    }

    public void setRepoListingSelected(final boolean selected) {
        setRepoListingShowing(selected);
    }

    public void setSearchInProgress(final boolean inProgress) {
        searchInProgress = inProgress;
    }
}
