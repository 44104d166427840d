/*
 * Loads a file's properties through FilePropModule and relays its progress to a
 * FilePropUpdateListener. loadFileProperties wraps the listener in a ProgressCancelListener, hands
 * the file and that callback to the module, then starts it; cancel stops the same module.
 */
package net.quaritor.securecontentlibrary.controller;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.contracts.FilePropUpdateListener;
import net.quaritor.securecontentlibrary.contracts.ProgressCancelListener;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.modules.FilePropModule;

public class FilePropertiesController {

    private final FilePropModule fileOperations;
    private FilePropUpdateListener listener;

    @Inject
    public FilePropertiesController(FilePropModule fileOperations) {
        this.fileOperations = fileOperations;
    }

    public void cancel() {
        fileOperations.cancel();
    }

    /**
     * Must be set before loadFileProperties, because every callback dereferences this field when
     * it fires.
     */
    public void setListener(FilePropUpdateListener listener) {
        this.listener = listener;
    }

    public void loadFileProperties(RepoFile file) {
        ProgressCancelListener callback = new ProgressCancelListener() {

            @Override
            public void onFailure(int status) {
                listener.onFilePropUIUpdateFailure(status);
            }

            @Override
            public void onPreExecute() {
                listener.onFilePropUIUpdatePreExecute();
            }

            @Override
            public void onFilePropComplete(RepoFile file) {
                listener.onFilePropUIUpdateComplete(file);
            }

        };
        // File and callback are set before start so the module has both when it begins; one module
        // is reused, so a new load replaces the previous file and callback.
        fileOperations.setFile(file);
        fileOperations.setCallback(callback);
        fileOperations.start();
    }
}
