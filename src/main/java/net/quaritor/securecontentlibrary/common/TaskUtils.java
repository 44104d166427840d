package net.quaritor.securecontentlibrary.common;

/**
 * Lets long work on a background task stop between steps once the task has been cancelled
 * (cancelling a task interrupts its thread).
 */
public class TaskUtils {

    /**
     * Throws when the current thread has been interrupted; the interrupt flag is cleared, as for
     * any InterruptedException.
     *
     * @throws InterruptedException if the current thread was interrupted
     */
    public void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException("task cancelled");
        }
    }
}
