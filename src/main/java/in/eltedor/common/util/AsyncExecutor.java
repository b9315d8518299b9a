/*
 * Runs tasks on one lazily created thread pool shared by every caller, through two identical entry
 * points. With no core threads and a direct-handoff queue, each task takes an idle thread or
 * starts a new one, and idle threads exit after 60 seconds.
 */
package in.eltedor.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {
    private static ExecutorService executor;

    private static Executor getExecutor() {
        if (executor == null) {
            synchronized (AsyncExecutor.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            60L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>());
                }
            }
        }
        return executor;
    }

    public static void execute3(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }
}
