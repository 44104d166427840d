package net.quaritor.securecontentlibrary.common;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * Decides whether a file may be fetched now, for actions that download it (check-out).
 */
public class DownloadUtils {

    private final Context context;
    private final DownloadConflictResolver downloadConflictResolver;

    @Inject
    public DownloadUtils(final Context context, final DownloadConflictResolver downloadConflictResolver) {
        this.context = context;
        this.downloadConflictResolver = downloadConflictResolver;
    }

    /**
     * True when the current network and the repository's and user's settings allow the download;
     * otherwise the reason is shown to the user.
     */
    public boolean canDownload(final RepoFile file) {
        return downloadConflictResolver.isDownloadAllowedOnNetwork(file, context, true);
    }
}
