/*
 * Reacts to each completion callback from DoneListener by restarting the timeout of the injected
 * InactivityManager, and does nothing else when work completes.
 */
package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.contracts.DoneListener;
import net.quaritor.securecontentlibrary.managers.InactivityManager;

public class CacheClearerImpl implements DoneListener {

    @Inject
    private InactivityManager storageManager;

    @Override
    public void onDone() {
        storageManager.restartTimeout();
    }
}
