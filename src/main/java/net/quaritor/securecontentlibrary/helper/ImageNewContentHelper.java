/*
 * Computes where a new camera photo is saved: a camera folder under the app's external "shared"
 * files directory, created on demand, holding one fixed file name.
 */
package net.quaritor.securecontentlibrary.helper;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;

import net.quaritor.securecontentlibrary.common.Logger;

public class ImageNewContentHelper {
    public static String newImagePath = "";

    public enum CameraResult {
        SUCCESS,
        ERROR_NO_CAMERA;
    }

    /**
     * The weak reference must still hold a context, or get() returns null and this throws. A
     * failed mkdirs is only not logged; the path is returned anyway.
     */
    public static String getHubCameraPath(WeakReference<Context> weakReferenceContext) {
        String hubCameraPath = weakReferenceContext.get().getExternalFilesDir("shared") + "/sotihub/camera";
        File hubCameraDir = new File(hubCameraPath);
        if (!hubCameraDir.exists()) {
            if (hubCameraDir.mkdirs()) {
                Logger.log("[ImageNewContentHelper][getHubCameraPath] camera path created at " + hubCameraPath);
            }
        }
        return hubCameraPath;
    }

    /**
     * The file name is fixed, so every capture targets the same path.
     */
    public static String getNewImagePath(WeakReference<Context> context) {
        return getHubCameraPath(context) + "/New Image.jpg";
    }

}
