package activityresult;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import net.quaritor.securecontentlibrary.common.ActivityResultCallback;

/**
 * Starts activities for a result through the activity's ActivityResultRegistry and hands each
 * result to the callback together with the request code it was launched with. Only one launch is
 * pending at a time: a second launch before the first result replaces the request code. The
 * launcher is registered when the helper is built and unregistered when the activity is destroyed.
 */
public class ActivityResultHelper {

    private final ActivityResultLauncher<Intent> launcher;
    private int pendingRequestCode;

    public ActivityResultHelper(ComponentActivity activity, ActivityResultCallback callback) {
        // The key is named after the callback's class, so the helper that a recreated activity
        // builds gets the result launched before, with the request code saved with the activity.
        String key = "activity_result_helper_" + callback.getClass().getName();
        Bundle saved = activity.getSavedStateRegistry().consumeRestoredStateForKey(key);
        if (saved != null) {
            pendingRequestCode = saved.getInt(key);
        }
        activity.getSavedStateRegistry().unregisterSavedStateProvider(key);
        activity.getSavedStateRegistry().registerSavedStateProvider(key, () -> {
            Bundle state = new Bundle();
            state.putInt(key, pendingRequestCode);
            return state;
        });
        // Registering without a lifecycle owner works at any point of the activity's life, so
        // fragments may build the helper after the activity has started.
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
