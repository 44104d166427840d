package net.quaritor.securecontentlibrary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.ToastUtils;

/**
 * Tells the user of the viewer that a newer version of the mandatory file being viewed has
 * arrived. The broadcast carries the file's uri under its own action name; other files are
 * ignored, as is everything while no file is set.
 */
public class FileNewVersionAvailableReceiver extends BroadcastReceiver {

    private final Context viewerContext;
    private String fileCurrentlyViewed;

    public FileNewVersionAvailableReceiver(Context viewerContext) {
        this.viewerContext = viewerContext;
    }

    /**
     * @param uri the uri of the file the viewer shows, or null when it shows none
     */
    public void setFileCurrentlyViewed(String uri) {
        this.fileCurrentlyViewed = uri;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra(ContentLibraryConstants.BroadcastActions.NEW_FILE_AVAILABLE_ACTION);
        if (fileCurrentlyViewed == null || !fileCurrentlyViewed.equals(uri)) {
            return;
        }
        Logger.info("[FileNewVersionAvailableReceiver][onReceive] new version available for " + uri);
        new ToastUtils(viewerContext).showLongToast(viewerContext.getString(R.string.file_new_version_available));
    }
}
