// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command.grid;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.Session;

/**
 * Runs grid jobs with at most a given number on the grid at once; the rest
 * wait their turn. {@link #shutdownNow()} terminates the running jobs and
 * fails the waiting ones, and the ones handed in afterwards.
 */
public class GridJobExecutorService extends ThreadPoolExecutor {

    /**
     * @param session the session the jobs are submitted through (each job
     * holds it).
     * @param name names the threads that wait on the jobs.
     */
    public GridJobExecutorService(Session session, String name, int maxConcurrentJobs) {
        super(maxConcurrentJobs, maxConcurrentJobs, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), createThreadFactory(name), FAIL_AFTER_SHUTDOWN);
    }

    /** A job handed in after shutdown fails like one that was waiting. */
    private static final RejectedExecutionHandler FAIL_AFTER_SHUTDOWN = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            ((GridFuture<?>) r).failNotRun();
        }
    };

    /** Jobs go through {@link GridUtils#getGlobalSession()}. */
    public GridJobExecutorService(String name, int maxConcurrentJobs) throws DrmaaException {
        this(GridUtils.getGlobalSession(), name, maxConcurrentJobs);
    }

    private static ThreadFactory createThreadFactory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new GridFuture<T>(callable);
    }

    /**
     * Interrupts the running jobs, which terminates them; each job not yet
     * submitted fails (its Future throws ExecutionException).
     */
    @Override
    public List<Runnable> shutdownNow() {
        List<Runnable> notRun = super.shutdownNow();
        for (Runnable r : notRun) {
            if (r instanceof GridFuture) {
                ((GridFuture<?>) r).failNotRun();
            }
        }
        return notRun;
    }

    private static final class GridFuture<T> extends FutureTask<T> {

        GridFuture(Callable<T> callable) {
            super(callable);
        }

        void failNotRun() {
            setException(new IllegalStateException("grid job not submitted: the executor was shut down"));
        }
    }
}
