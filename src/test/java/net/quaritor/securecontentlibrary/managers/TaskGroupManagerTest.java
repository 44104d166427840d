/*
 * Checks the task group manager's scheduling with a Step task that appends start and done events
 * to a shared list. A sequential group must run three submitted tasks strictly one after another
 * and then be empty. A parallel group is stopped while its task is blocked on a latch, and once
 * released the task must have started and finished only once.
 */
package net.quaritor.securecontentlibrary.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.models.BackgroundTask;
import net.quaritor.securecontentlibrary.models.TaskStatus;
import net.quaritor.securecontentlibrary.repository.RepositoryTestHost;
import net.quaritor.securecontentlibrary.taskgroup.ParallelTaskGroup;
import net.quaritor.securecontentlibrary.taskgroup.SequentialTaskGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskGroupManagerTest {

    /**
     * Synchronised because `doInBackground` adds from worker threads while the test thread reads
     * the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private class Step extends BackgroundTask<String> {
        private final String name;

        Step(String name) {
            this.name = name;
        }

        @Override
        protected String doInBackground() {
            events.add("start " + name);
            return name;
        }

        /**
         * Records completion before the base class's own post-execute handling runs.
         */
        @Override
        protected void onPostExecute(String result) {
            events.add("done " + result);
            super.onPostExecute(result);
        }
    }

    @Test
    public void aSequentialGroupRunsItsTasksOneAfterAnotherInOrder() throws Exception {
        AppBootstrapper.getInstance().reset(RuntimeEnvironment.getApplication());
        TaskGroupManager manager = AppBootstrapper.getInstance().getInjector().getInstance(TaskGroupManager.class);

        // All three go into the same "uploads" group, so their order of submission is the order
        // expected to run.
        for (String name : new String[]{"a", "b", "c"}) {
            manager.submitTask("uploads", new Step(name), SequentialTaskGroup.class);
        }
        // Polls for up to 10 s, idling the main looper each time so completions posted there run,
        // until six events (a start and a done per task) are seen.
        long end = System.currentTimeMillis() + 10_000;
        while (events.size() < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Any overlap would put a start before the previous done, so the strict order proves
        // one-at-a-time execution.
        assertEquals(Arrays.asList("start a", "done a", "start b", "done b", "start c", "done c"), events);
        // Finished tasks are expected to leave the group, leaving zero tasks.
        assertEquals(0, manager.getGroup("uploads").getTasks().size());
    }

    @Test
    public void stoppingAParallelGroupDoesNotRunItsRunningTaskAgain() throws Exception {
        AppBootstrapper.getInstance().reset(RuntimeEnvironment.getApplication());
        TaskGroupManager manager = AppBootstrapper.getInstance().getInjector().getInstance(TaskGroupManager.class);
        CountDownLatch release = new CountDownLatch(1);
        // This task records its start and then blocks on the latch, so the group can be stopped
        // while it is running.
        manager.submitTask("statuses", new Step("a") {
            @Override
            protected String doInBackground() {
                String name = super.doInBackground();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return name;
            }
        }, ParallelTaskGroup.class);
        RepositoryTestHost.waitUntil(() -> manager.getGroup("statuses").getTasks().get(0).getTaskStatus() == TaskStatus.RUNNING);

        manager.stopGroup("statuses");
        // The 200 ms pause gives the stopped group time to restart the task, if it would, before
        // the latch is released.
        Thread.sleep(200);
        release.countDown();
        RepositoryTestHost.waitUntil(() -> events.contains("done a"));

        // A second "start a" would show the task was run again after the stop.
        assertEquals(Arrays.asList("start a", "done a"), events);
    }
}
