package net.quaritor.securecontentlibrary.ue2fileviewer;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Folders of the document viewer's session, all under "secure" in the base path: the engine's
 * settings and working files ("tmp"), mail attachments, camera pictures, the viewer's own edit and
 * viewer folders, and the user documents folder. The viewer deletes them when it closes, so none of
 * them holds the app's downloaded or edited files.
 */
public class FileViewerHelper {

    /**
     * Set by the viewer before any folder is asked for.
     */
    public static String basePath;

    public String getSecurePath() {
        return basePath + File.separator + "secure";
    }

    public String getAttachmentDirectory(WeakReference<Context> context) {
        return getSecurePath() + File.separator + "attachments";
    }

    public String getEditDirectory(WeakReference<Context> context) {
        return getSecurePath() + File.separator + "edit";
    }

    public String getViewerDirectory(Context context) {
        return getSecurePath() + File.separator + "viewer";
    }

    public String getUserDocumentsPath() {
        return getSecurePath() + File.separator + "documents";
    }

    /**
     * A new, not yet existing file in the camera folder, which is created if needed.
     */
    public String createCameraImagePath(WeakReference<Context> context) {
        File cameraDirectory = new File(getSecurePath() + File.separator + "camera");
        cameraDirectory.mkdirs();
        return new File(cameraDirectory, "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
    }
}
