package net.quaritor.securecontentlibrary.common;

import android.content.Intent;

/**
 * Callback to be invoked when an activity result is delivered.
 */

@FunctionalInterface
public interface ActivityResultCallback {
    /**
     * Arguments are the data, then resultCode, then the request code the activity was launched with.
     */
    void handleOnActivityResult(Intent data, int resultCode, int requestCode);
}
