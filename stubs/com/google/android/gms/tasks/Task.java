// Stand-in for Google's Task (Play services tasks) for local runs and tests.
package com.google.android.gms.tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The result of an asynchronous call. It is completed exactly once, with a result or with an
 * exception, by Tasks.call; Tasks.await waits for that.
 */
public class Task<TResult> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile TResult result;
    private volatile Exception exception;

    Task() {
    }

    public boolean isComplete() {
        return done.getCount() == 0;
    }

    /** True once the task has completed without an exception. */
    public boolean isSuccessful() {
        return isComplete() && exception == null;
    }

    /**
     * @throws IllegalStateException if the task has not completed yet, or failed (the failure is
     *                               the cause)
     */
    public TResult getResult() {
        if (!isComplete()) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    /** The failure, or null while the task is running or if it succeeded. */
    public Exception getException() {
        return exception;
    }

    void setResult(TResult result) {
        this.result = result;
        done.countDown();
    }

    void setException(Exception exception) {
        this.exception = exception;
        done.countDown();
    }

    boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return done.await(timeout, unit);
    }
}
