/*
 * No-argument signal that a task has finished.
 */
package net.quaritor.securecontentlibrary.contracts;

public interface TaskDoneListener {
    void onTaskDone();
}
