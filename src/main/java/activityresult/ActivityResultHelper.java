package activityresult;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.securecontentlibrary.common.ActivityResultCallback;

/**
 * Starts activities for a result through the activity's ActivityResultRegistry and hands each
 * result to the callback together with the request code it was launched with. Only one launch is
 * pending at a time: a second launch before the first result replaces the request code. The
 * launcher is registered when the helper is built and unregistered when the activity is destroyed.
 */
public class ActivityResultHelper {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final ActivityResultLauncher<Intent> launcher;
    private int pendingRequestCode;

    public ActivityResultHelper(ComponentActivity activity, ActivityResultCallback callback) {
        // Registering without a lifecycle owner works at any point of the activity's life, so
        // fragments may build the helper after the activity has started.
        String key = "activity_result_helper_" + NEXT_KEY.getAndIncrement();
        launcher = activity.getActivityResultRegistry().register(key, new ActivityResultContracts.StartActivityForResult(),
                result -> callback.handleOnActivityResult(result.getData(), result.getResultCode(), pendingRequestCode));
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                launcher.unregister();
            }
        });
    }

    public void launch(Intent intent, int requestCode) {
        pendingRequestCode = requestCode;
        launcher.launch(intent);
    }
}
