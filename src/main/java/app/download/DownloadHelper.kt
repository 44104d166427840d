/*
 * Keeps at most one pending download request per rank in a three-slot array (priority, mandatory,
 * regular), with every access guarded by one lock. queueDownload chooses the slot from
 * DownloadManager's state and overwrites whatever was there. startDownload passes the
 * highest-ranked pending request to ContentLibraryServiceManager. A started request stays in its
 * slot until removeDownload clears it.
 */
package app.download

import android.content.Context
import com.google.inject.Inject
import java.io.File
import net.quaritor.securecontentlibrary.common.ContentUtils
import net.quaritor.securecontentlibrary.managers.ContentLibraryServiceManager
import net.quaritor.securecontentlibrary.managers.DownloadManager
import net.quaritor.securecontentlibrary.models.DownloadContext
import net.quaritor.securecontentlibrary.models.RepoFile

class DownloadHelper @Inject constructor(
    private val context: Context,
    private val downloadManager: DownloadManager,
    private val contentLibraryServiceManager: ContentLibraryServiceManager
) {

    /**
     * Indexed by the companion constants; a newer request for an occupied slot replaces the older
     * one.
     */
    private val requestArray: Array<DownloadContext?> = Array(3) { // To hold download requests
        null
    }

    private var lock: Any = Any()

    /**
     * Matching uses DownloadContext equality and clears every slot holding it; cancellation
     * applies to the service's current download even when no slot matches.
     */
    fun removeDownload(downloadContext: DownloadContext, shouldCancelDownload: Boolean) {
        synchronized(lock) {
            if (shouldCancelDownload) {
                contentLibraryServiceManager.cancelDownload()
            }
            requestArray.forEachIndexed { index, request ->
                if (request == downloadContext) {
                    requestArray[index] = null
                }
            }
        }
    }

    /**
     * Re-entering the same lock inside startDownload works because JVM monitors are reentrant; the
     * success result is dropped.
     */
    fun startPendingDownload() {
        synchronized(lock) {
            startDownload()
        }
    }

    fun startDownload(): Boolean {
        synchronized(lock) {
            // Priority requests go first, then mandatory ones, then regular ones
            var downloadIndex: Int = when {
                requestArray[PRIORITY_FILE_DOWNLOAD_INDEX] != null -> PRIORITY_FILE_DOWNLOAD_INDEX
                requestArray[MANDATORY_FILE_DOWNLOAD_INDEX] != null -> MANDATORY_FILE_DOWNLOAD_INDEX
                requestArray[FILE_DOWNLOAD_INDEX] != null -> FILE_DOWNLOAD_INDEX
                else -> -1
            }
            // Returns the service's acceptance result, or false when all three slots are empty.
            if (downloadIndex != -1) {
                requestArray[downloadIndex]?.let { downloadContext ->
                    val contentInfo: RepoFile = downloadContext.contentInfo
                    val downloadFile: File =
                        ContentUtils.getDownloadFile(context, contentInfo)
                    val fileName: String = contentInfo.mappingUri
                    // File.length() gives 0 when the local file does not exist yet.
                    val fileSize: Long = downloadFile.length()
                    val callback = downloadContext.listener
                    val success =
                        contentLibraryServiceManager.requestDownload(fileName, fileSize, callback)
                    return success
                }
            }
        }
        return false
    }


    fun queueDownload(file: RepoFile, downloadContext: DownloadContext) {
        synchronized(lock) {
            val index: Int =
                when {
                    // A file both priority-downloading and queued goes to slot 2, since this check
                    // comes first.
                    downloadManager.isPriorityDownloading(file) -> PRIORITY_FILE_DOWNLOAD_INDEX
                    downloadManager.hasQueued(file) -> FILE_DOWNLOAD_INDEX
                    else -> MANDATORY_FILE_DOWNLOAD_INDEX
                }

            requestArray[index] = downloadContext
        }
    }

    companion object {

        private const val MANDATORY_FILE_DOWNLOAD_INDEX = 0
        private const val FILE_DOWNLOAD_INDEX = 1
        private const val PRIORITY_FILE_DOWNLOAD_INDEX = 2
    }
}
