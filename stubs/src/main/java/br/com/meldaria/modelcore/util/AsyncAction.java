// Stand-in for the host platform's AsyncAction: runs added tasks, in order, on one background thread.
package br.com.meldaria.modelcore.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued task bodies one at a time on a daemon thread and only prints a RuntimeException;
 * AsyncTask ignores both of its flags.
 */
public class AsyncAction {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AsyncAction");
        t.setDaemon(true);
        return t;
    });

    public static void addTask(AsyncTask task) {
        WORKER.execute(() -> {
            try {
                task.getTaskBody().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    public static class AsyncTask {
        private final String name;
        private Runnable taskBody;

        public AsyncTask(String name, boolean b1, boolean b2) {
            this.name = name;
        }

        public Runnable getTaskBody() {
            return taskBody;
        }

        public void setTaskBody(Runnable r) {
            this.taskBody = r;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
