package net.quaritor.securecontentlibrary.coroutinetask;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.google.inject.Inject;

import java.lang.ref.WeakReference;

import coroutines.CoroutineLauncher;
import coroutines.DispatcherProvider;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.ResourceListFragment;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.helper.ImageNewContentHelper;

/**
 * Turns an image picked from the gallery into new content: the image is copied, off the main
 * thread, to the path where camera captures go, and on the main thread the list asks where to
 * save it, as it does after a capture.
 */
public class ContentListTask {

    private final DispatcherProvider dispatchers;
    private final CoroutineLauncher launcher;

    @Inject
    public ContentListTask(final DispatcherProvider dispatchers, final CoroutineLauncher launcher) {
        this.dispatchers = dispatchers;
        this.launcher = launcher;
    }

    public void handleContentUri(final Activity activity, final Uri imageUri, final ResourceListFragment fragment) {
        if (imageUri == null) {
            Logger.error("[ContentListTask][handleContentUri] no image picked");
            return;
        }
        launcher.launch(dispatchers.getIo(), new Runnable() {
            @Override
            public void run() {
                // The extension is taken from the image's MIME type.
                final String path = ContentUtils.resolveGalleryUriToPath(activity, imageUri,
                        ImageNewContentHelper.getNewImagePath(new WeakReference<>(activity.getApplicationContext())));
                dispatchers.getMain().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (path.isEmpty()) {
                            Logger.error("[ContentListTask][handleContentUri] image not readable: " + imageUri);
                            Toast.makeText(activity, R.string.cannot_insert_image, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ImageNewContentHelper.newImagePath = path;
                        fragment.createNewImage("New image" + path.substring(path.lastIndexOf('.')));
                    }
                });
            }
        });
    }
}
