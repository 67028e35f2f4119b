// Stand-in for Google's Tasks (Play services tasks) for local runs and tests.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Starts tasks and waits for them.
 */
public final class Tasks {

    private Tasks() {
    }

    /**
     * Blocks until the task completes or the timeout passes. Do not call it on the main thread.
     *
     * @return the task's result
     * @throws ExecutionException if the task failed; the task's exception is the cause
     * @throws TimeoutException   if the task did not complete in time
     */
    public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (!task.await(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }

    /**
     * Runs callable on executor. The task gets its return value, or the exception it throws.
     */
    public static <TResult> Task<TResult> call(Executor executor,
            final Callable<TResult> callable) {
        final Task<TResult> task = new Task<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.setResult(callable.call());
                } catch (Exception e) {
                    task.setException(e);
                }
            }
        });
        return task;
    }
}
