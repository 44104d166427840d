package net.quaritor.securecontentlibrary.coroutinetask;

import android.content.Context;
import android.net.Uri;

import com.entwrx.tgv.lib.request.TGVRequest;
import com.entwrx.tgv.lib.request.TGVRequestGetImage;
import com.entwrx.tgv.lib.request.TGVRequestResultType;

import java.io.File;

import coroutines.CoroutineLauncher;
import coroutines.DispatcherProvider;

import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Answers the document engine's request for an image picked from the gallery: the picked image
 * is copied into the viewer's cache, off the main thread, and the engine gets its path on the
 * main thread. An image that cannot be read rejects the request.
 */
public class ImageInsertTask {

    private final Context context;
    private final TGVRequestGetImage event;
    private final TGVRequest tgvRequest;
    private final DispatcherProvider dispatchers;
    private final CoroutineLauncher launcher;

    public ImageInsertTask(final Context context, final TGVRequestGetImage event, final TGVRequest tgvRequest,
                           final DispatcherProvider dispatchers, final CoroutineLauncher launcher) {
        this.context = context;
        this.event = event;
        this.tgvRequest = tgvRequest;
        this.dispatchers = dispatchers;
        this.launcher = launcher;
    }

    public void execute(final Uri imageUri) {
        launcher.launch(dispatchers.getIo(), new Runnable() {
            @Override
            public void run() {
                final File imageDirectory = new File(context.getCacheDir(), "images");
                if (!imageDirectory.exists() && !imageDirectory.mkdirs()) {
                    Logger.error("[ImageInsertTask][execute] unable to create " + imageDirectory.getPath());
                }
                // The extension is taken from the image's MIME type.
                final String path = ContentUtils.resolveGalleryUriToPath(context, imageUri,
                        new File(imageDirectory, "image" + System.currentTimeMillis() + ".jpg").getPath());
                dispatchers.getMain().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!path.isEmpty() && new File(path).canRead()) {
                            Logger.debug("[ImageInsertTask][execute] inserting image " + path);
                            event.setResponse(path);
                        } else {
                            Logger.error("[ImageInsertTask][execute] image not readable: " + imageUri);
                            event.setResult(TGVRequestResultType.REJECTED);
                        }
                        tgvRequest.notifyGetImage(event);
                    }
                });
            }
        });
    }
}
