package com.quarelio.spiritaddon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Single daemon I/O executor for the addon.
 *
 * <p>{@link #run} hands the job to a background thread and returns immediately.
 * {@link #awaitShutdown} is a no-op; the worker thread is a daemon and dies with
 * the JVM.
 */
final class AddonIo
{
    /**
     * A single thread, so queued jobs run one at a time in submission order. It is a daemon, so it
     * never keeps the JVM alive at exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "spiritaddon-io");
        thread.setDaemon(true);
        return thread;
    });

    private AddonIo()
    {
    }

    /**
     * Queue {@code task} for the background thread; if the executor rejects it,
     * the task runs inline instead.
     */
    static void run(Runnable task)
    {
        if (task == null)
        {
            return;
        }
        try
        {
            // Because of the inline fallback, a task may run on the caller's thread. Callers must
            // not rely on it running in the background.
            EXECUTOR.execute(task);
        }
        catch (RejectedExecutionException ignored)
        {
            // Executor rejected the task: run inline rather than lose it.
            try
            {
                task.run();
            }
            catch (Exception ignoredToo)
            {
                // Failures of the inline fallback are swallowed.
            }
        }
    }

    /**
     * No-op: the executor thread is a daemon, so nothing needs to be stopped.
     */
    static void awaitShutdown()
    {
    }
}
