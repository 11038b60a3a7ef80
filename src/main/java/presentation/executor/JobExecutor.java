/*
 * Implements ThreadExecutor over one scheduled pool of 50 core threads, reached through a lazily
 * created singleton. Both execute methods hand the runnable to that same pool, either at once or
 * after a delay.
 */
package presentation.executor;

import com.nortetia.domain.executor.ThreadExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JobExecutor implements ThreadExecutor {

    private static final int MAX_POOL_SIZE = 50;
    private final ScheduledExecutorService scheduledExecutorService;
    private static JobExecutor INSTANCE;

    public static JobExecutor getInstance() {
        if (INSTANCE == null)
            INSTANCE = new JobExecutor();
        return INSTANCE;
    }

    private JobExecutor() {
        scheduledExecutorService = Executors.newScheduledThreadPool(MAX_POOL_SIZE);
    }

    @Override
    public void execute(final Runnable runnable) {
        scheduledExecutorService.execute(runnable);
    }

    @Override
    public void execute(Runnable runnable, long delay) {
        // The delay is in milliseconds, so 1500 runs the task about 1.5 s later.
        scheduledExecutorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
