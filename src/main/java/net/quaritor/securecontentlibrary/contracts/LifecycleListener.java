package net.quaritor.securecontentlibrary.contracts;

/**
 * Lifecycle events of an operation.
 */
public interface LifecycleListener {
    /**
     * Called when an operation starts.
     */
    void onStart();

    /**
     * Called when an operation stops.
     */
    void onStop();

    /**
     * Called when retrying an operation.
     */
    void onRetry();
}
