/*
 * Decides what a tap on the detail screen's download button does for one content item, using
 * fields of the owning FileDetailActivity. Depending on which check passes first, it shows an
 * unsupported-type toast, starts a metadata fetch or a download, or opens the local copy; if no
 * check passes, the tap is ignored.
 */
package net.quaritor.securecontentlibrary.activities;

import android.net.Uri;
import android.view.View;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.b.ar;
import net.quaritor.securecontentlibrary.h.y;

class FileDetailActivity$DownloadButtonListener implements View.OnClickListener {
	final FileDetailActivity activity;
	private final y fileContent;

	public FileDetailActivity$DownloadButtonListener(FileDetailActivity activity, final y fileContent) {
		this.activity = activity;
		this.fileContent = fileContent;
	}

	@Override
	public void onClick(final View v) {
		// The checks run in order. The unsupported-type toast takes priority over every other
		// branch, and the file is opened only when downloadConflictResolutionUtils.a returns
		// false.
		if (activity.downloadManager.b(this.fileContent)) {
			activity.toastUtils.a(this.fileContent.b() + " " + activity.context.getString(R.string.file_type_not_supported));
		} else if ((activity.downloadConflictResolutionUtils.a(this.fileContent, activity, true))) {
			ar.a("[DownloadButtonListener][onClick] : file clicked"
                    + Uri.decode(this.fileContent.c()));
			if (net.quaritor.securecontentlibrary.b.y.c(activity, this.fileContent)) {
				activity.initiateFileMetaDataFetching(this.fileContent);
			} else {
				activity.startDownloadOfFile(this.fileContent);
			}
		} else if (net.quaritor.securecontentlibrary.b.y.c(activity.context, this.fileContent)) {
			ar.a("[DownloadButtonListener][onClick] : file clicked, opening file "
                    + Uri.decode(this.fileContent.c()));
			activity.openDownloadedFile(this.fileContent);
		}
	}

}
