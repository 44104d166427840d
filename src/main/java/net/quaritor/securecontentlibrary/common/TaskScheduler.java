package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import java.util.Timer;

/**
 * The timer that runs delayed jobs of the session, such as the configuration refresh after a
 * configuration push. Cancelled at logout; a cancelled timer refuses new jobs with
 * IllegalStateException.
 */
public class TaskScheduler extends Timer {

    @Inject
    public TaskScheduler() {
        super("TaskScheduler", true);
    }
}
