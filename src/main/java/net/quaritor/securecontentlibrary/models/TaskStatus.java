package net.quaritor.securecontentlibrary.models;

/**
 * enum that represents the status of a task.
 */
public enum TaskStatus {
    /**
     * This tasks is new in queue. It has not been executed.
     */
    NEW,
    /**
     * This tasks is currently running.
     */
    RUNNING,

    /**
     * This tasks is completed. The result will be ready.
     */
    COMPLETED,

    /**
     * This tasks has been cancelled.
     */
    CANCELLED
}
