package net.quaritor.securecontentlibrary.common;

import android.content.Intent;

/**
 * Callback to be invoked when an activity result is delivered.
 */

@FunctionalInterface
public interface ActivityResultCallback {
    /**
     * Arguments are the data, then resultCode; no request code is passed.
     */
    void onActivityResult(Intent data, int resultCode);
}
