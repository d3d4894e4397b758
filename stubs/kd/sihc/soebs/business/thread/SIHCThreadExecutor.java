// Stand-in for the base-service library's thread pool (kd.sihc.soebs.business.thread): a real
// executor that runs each task on a thread of its own.
package kd.sihc.soebs.business.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class SIHCThreadExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "sihc-task");
        thread.setDaemon(true);
        return thread;
    });

    private SIHCThreadExecutor() {
    }

    public static <T> Future<T> submit(Callable<T> task, SIHCUnifiedTaskTypeEnum type) {
        return POOL.submit(task);
    }
}
