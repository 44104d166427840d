package net.quaritor.securecontentlibrary.common;

import android.content.Context;

import com.google.inject.Inject;

import app.remote.model.Repository;
import app.remote.model.Restrictions;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

/**
 * Tells whether content may be sent to a repository over the current network, by the same rules
 * as downloads: Wi-Fi always, cellular only when the repository's restrictions and the user allow
 * it, and when roaming only when both allow roaming too.
 */
public class ContentNameResolver {

    private final Context context;
    private final NetworkUtils networkUtils;
    private final AppStoredPreferences settings;

    @Inject
    public ContentNameResolver(final Context context, final NetworkUtils networkUtils, final AppStoredPreferences settings) {
        this.context = context;
        this.networkUtils = networkUtils;
        this.settings = settings;
    }

    /**
     * The reason a transfer to the repository is not allowed now, or an empty text when it is.
     */
    public String getTransferRestriction(final Repository repository) {
        if (!networkUtils.isCellular()) {
            return "";
        }
        Restrictions restrictions = repository.getRestrictions();
        if (!(restrictions.isAllowCellularDownload() && settings.isDownloadOverCellularAllowedByUser())) {
            return context.getString(R.string.download_on_cellular_not_allowed);
        }
        if (networkUtils.isRoaming()
                && !(restrictions.isAllowRoamingDownload() && settings.isDownloadOverRoamingAllowedByUser())) {
            return context.getString(R.string.download_on_roaming_not_allowed);
        }
        return "";
    }

    public String getErrorMessage(final Repository repository) {
        return getTransferRestriction(repository);
    }
}
