package net.quaritor.securecontentlibrary.activities;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.EventLogger;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.contracts.FilePropUiListener;
import net.quaritor.securecontentlibrary.contracts.FilePropUpdateListener;
import net.quaritor.securecontentlibrary.controller.FilePropertiesController;
import net.quaritor.securecontentlibrary.managers.AuthenticationManager;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

/**
 * Fetches a file's metadata through FilePropertiesController, stores it, and passes results to the
 * given UI listener.
 */
public class FetchFileProperty {

    private final FilePropUiListener fetchFilePropertyCallBack;
    @Inject
    private FilePropertiesController filePropertiesController;
    @Inject
    private AuthenticationManager authenticationManager;
    @Inject
    private FileDao fileDao;
    @Inject
    private EventLogger eventLogger;
    @Inject
    private Context context;
    @Inject
    private ToastUtils toastUtils;
    @Inject
    private ApplicationState applicationState;
    @Inject
    private AppSettings appSettings;

    public FetchFileProperty(final FilePropUiListener fetchFilePropertyCallBack) {
        this.fetchFilePropertyCallBack = fetchFilePropertyCallBack;
        // Injection runs in the constructor, so the injected fields are set before any fetch
        // starts.
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    /**
     * Each call installs a new listener on the shared controller, so only the latest fetch reports
     * back.
     */
    public void initiateFileMetaDataFetching(final RepoFile selectedFile) {
        final FilePropUpdateListener updateRepoFileCallBack = new FilePropUpdateListener() {

            @Override
            public void onFilePropUIUpdateFailure(final int errorCode) {
                if (errorCode == 200) {
                    fetchFilePropertyCallBack.onFilePropUIUpdateFailure(errorCode);
                } else if (errorCode == 401) {
                    /* unauthorized: report an invalid access token */
                    fetchFilePropertyCallBack.onFilePropUIUpdateFailure(1206);
                    // The UI is told first, then the repository's access token is marked invalid.
                    authenticationManager.notifyAuthenticationFailure(selectedFile.getRepository());
                } else {
                    fetchFilePropertyCallBack.onFilePropUIUpdateFailure(errorCode);
                }
            }

            @Override
            public void onFilePropUIUpdatePreExecute() {
                fetchFilePropertyCallBack.onFilePropUIUpdatePreExecute();

            }

            @Override
            public void onFilePropUIUpdateComplete(RepoFile repoFile) {

                // The fetched file is stored first and then read back, so the UI receives the
                // stored record when one exists.
                fileDao.insertOrUpdateFileByMappingUri(repoFile);
                final RepoFile updatedFile = fileDao.fetchFileByUri(repoFile.getUri(), repoFile.getRepository());

                // If the read-back finds nothing, the fetched object is passed on instead.
                if (updatedFile == null) {
                	// The local path always comes from the file the fetch started with, whichever
                	// object is passed on.
                	repoFile.setLocalPath(selectedFile.getLocalPath());
                	fetchFilePropertyCallBack.onFilePropUIUpdateComplete(repoFile);
                } else {
                    updatedFile.setLocalPath(selectedFile.getLocalPath());
                    fetchFilePropertyCallBack.onFilePropUIUpdateComplete(updatedFile);
                }
            }
        };
        // The listener is set before loading starts so callbacks raised during loading reach it.
        filePropertiesController.setListener(updateRepoFileCallBack);
        filePropertiesController.loadFileProperties(selectedFile);
    }

    /**
	 * Cancels the metadata fetching of the file.
	 */
    public void cancelFilePropertyFetch() {
    	filePropertiesController.cancel();
    }
}
