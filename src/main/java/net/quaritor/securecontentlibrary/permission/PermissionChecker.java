package net.quaritor.securecontentlibrary.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Checks and requests the runtime permissions the app needs before it starts. Event logs and
 * exported files are written below the public Downloads folder, which needs the storage
 * permissions up to Android 10; later releases need no runtime permission for it.
 */
public class PermissionChecker {

    /**
     * Request code of the permission request; the result arrives in the activity's
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 101;

    private static PermissionChecker instance;

    private final Context context;

    /**
     * Weak, so the single instance does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityReference = new WeakReference<>(null);

    private PermissionChecker(Context context) {
        this.context = context;
    }

    public static synchronized PermissionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionChecker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The permissions needed on this release of Android.
     */
    private static List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions;
    }

    private List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public boolean hasAllPermissions() {
        return getMissingPermissions().isEmpty();
    }

    /**
     * True when every required permission is held.
     */
    public boolean isGranted() {
        return hasAllPermissions();
    }

    /**
     * The activity that asks for the permissions and receives the result.
     */
    public void setActivity(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }

    /**
     * Asks for the permissions not yet held. Needs an activity set through setActivity; without
     * one, or with nothing missing, no request is made.
     */
    public void requestPermissions() {
        Activity activity = activityReference.get();
        List<String> missing = getMissingPermissions();
        if (activity == null || missing.isEmpty()) {
            Logger.debug("[PermissionChecker][requestPermissions] nothing to request");
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }
}
