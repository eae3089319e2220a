/*
 * A process-wide singleton that hands each Runnable to a fixed pool of three threads, so at most
 * three jobs run at once and later ones wait in the pool's queue.
 */
package adam.oiled.domainLayer.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on a small shared thread pool.
 */
public class JobExecutor {

    private static final JobExecutor INSTANCE = new JobExecutor();

    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private JobExecutor() {
    }

    public static JobExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
