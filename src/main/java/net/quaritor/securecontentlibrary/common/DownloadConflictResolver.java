/*
 * Decides whether a repository file may be downloaded over the current network, from the network
 * state, the repository's Restrictions and the user's stored cellular and roaming choices. Wi-Fi
 * always allows. No connection refuses, and so does a connected network that is neither Wi-Fi nor
 * cellular. Cellular needs both the repository and the user to allow it, and roaming needs both to
 * allow roaming as well. isDownloadAllowedOnNetwork reports refusals through
 * notifyDownloadBlocked, while isDownloadAllowedOnNetworkQuietly reaches the same decision with no
 * message.
 */
package net.quaritor.securecontentlibrary.common;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

import org.jetbrains.annotations.NotNull;

import app.remote.model.Restrictions;

public class DownloadConflictResolver {

    private final AppStoredPreferences settings;
    private final NetworkUtils networkState;
    private final ToastUtils notifier;
    private final FileStateChecker fileStateChecker;

    @Inject
    public DownloadConflictResolver(NetworkUtils networkState, ToastUtils notifier,
                                    AppStoredPreferences settings, FileStateChecker fileStateChecker) {
        this.notifier = notifier;
        this.networkState = networkState;
        this.settings = settings;
        this.fileStateChecker = fileStateChecker;
    }

    /**
     * Example: on cellular, with cellular allowed by both, while roaming, where the repository
     * allows roaming but the user does not, the result is false and the roaming message is
     * offered. The cellular check comes first, so a refused cellular setting gives the cellular
     * message even while roaming.
     */
    private boolean isDownloadAllowedOnCellular(RepoFile file, Context context, boolean isFileOpener) {
        Restrictions restrictions = file.getRepository().getRestrictions();
        Logger.debug("[DownloadConflictResolutionUtils][isDownloadAllowedOnCellular] " +
                "running download conflict resolution");
        boolean isDownloadOverCellularAllowedByUser = settings.isDownloadOverCellularAllowedByUser();
        boolean isDownloadOverRoamingAllowedByUser = settings.isDownloadOverRoamingAllowedByUser();

        if (restrictions.isAllowCellularDownload() && isDownloadOverCellularAllowedByUser) {

            if (networkState.isRoaming()) {
                if (restrictions.isAllowRoamingDownload() && isDownloadOverRoamingAllowedByUser) {
                    return true;
                } else {
                    notifyDownloadBlocked(context.getResources().getString(R.string.download_on_roaming_not_allowed), file, isFileOpener);
                    return false;
                }
            } else {
                return true;
            }
        } else {
            notifyDownloadBlocked(context.getResources().getString(R.string.download_on_cellular_not_allowed), file, isFileOpener);
            return false;
        }
    }

    private boolean isCellularDownloadPermitted(RepoFile file) {
        Restrictions restrictions = file.getRepository().getRestrictions();
        Logger.debug("[DownloadConflictResolutionUtils][isDownloadAllowedOnCellular] " +
                "running download conflict resolution");
        boolean isDownloadOverCellularAllowedByUser = settings.isDownloadOverCellularAllowedByUser();
        boolean isDownloadOverRoamingAllowedByUser = settings.isDownloadOverRoamingAllowedByUser();

        // && binds tighter than ||, so the second term reads: not roaming, or both roaming
        // allowances set. This matches isDownloadAllowedOnCellular without the messages.
        return (restrictions.isAllowCellularDownload() && isDownloadOverCellularAllowedByUser) &&
                (!networkState.isRoaming() || restrictions.isAllowRoamingDownload() && isDownloadOverRoamingAllowedByUser);
    }

    /**
     * A file opener always gets the message. Otherwise the message appears only when the file has
     * no local copy, so a check on an already downloaded file stays silent.
     */
    private void notifyDownloadBlocked(final String message, final RepoFile file, final boolean isFileOpener) {
        if (isFileOpener) {
            notifier.showMessage(message);
        } else if (!fileStateChecker.isFileDownloaded(file)) {
            notifier.showMessage(message);
        }
    }

    public boolean isDownloadAllowedOnNetwork(@NotNull RepoFile file, Context context, boolean isFileOpener) {
        Logger.debug("[DownloadConflictResolutionUtils][isDownloadAllowedOnNetwork] ");

        // Connection is tested first, so a disconnected state always gets the network_not_active
        // message and false, whatever the type checks would report.
        if (!networkState.isConnected()) {
            notifyDownloadBlocked(context.getResources().getString(R.string.network_not_active), file, isFileOpener);
            return false;
        } else if (networkState.isWifi()) {
            return true;
        } else if (networkState.isCellular()) {
            return isDownloadAllowedOnCellular(file, context, isFileOpener);
        }

        // Reached for a connected network that is neither Wi-Fi nor cellular, which returns false
        // with no message.
        return false;
    }

    public boolean isDownloadAllowedOnNetworkQuietly(@NotNull RepoFile file) {
        Logger.debug("[DownloadConflictResolutionUtils][isDownloadAllowedOnNetwork] ");
        if (!networkState.isConnected()) {
            return false;
        } else if (networkState.isWifi()) {
            return true;
        } else if (networkState.isCellular()) {
            return isCellularDownloadPermitted(file);
        }

        return false;
    }

    /**
     * Both this and resolveDownloadConflict forward unchanged to isDownloadAllowedOnNetwork.
     */
    public boolean resolveConflict(@NotNull RepoFile file, Context context, boolean isFileOpener) {
        return isDownloadAllowedOnNetwork(file, context, isFileOpener);
    }

    public boolean resolveDownloadConflict(@NotNull RepoFile file, Context context, boolean isFileOpener) {
        return isDownloadAllowedOnNetwork(file, context, isFileOpener);
    }
}
