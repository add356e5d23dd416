/*
 * Runs a supplier on the Handler's thread and blocks the caller until its result is ready.
 * runTaskAndSignal stores the result in a shared list and counts down the latch; both fields are
 * nulled after the wait.
 */
package com.longtailvideo.jwplayer.utils;

import android.os.Handler;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class MainThreadRunner<T> {
    public Handler handler;
    public ResultSupplier task;

    public MainThreadRunner(Handler handler, ResultSupplier task) {
        this.handler = handler;
        this.task = task;
    }

    public final Object executeOnMainThread() {
        List results = new LinkedList();
        CountDownLatch taskComplete = new CountDownLatch(1);
        handler.post(() -> {
            runTaskAndSignal(results, taskComplete);
        });
        boolean interrupted = false;
        // Interrupts are held back until the task finishes, then the flag is restored; the caller
        // must not be the handler's own thread, since the posted task could not run while that
        // thread waits.
        while (true) {
            try {
                taskComplete.await();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        task = null;
        handler = null;
        return results.get(0);
    }

    public interface ResultSupplier<T> {
        Object execute();
    }

    public final void runTaskAndSignal(List results, CountDownLatch signal) {
        results.add(task.execute());
        signal.countDown();
    }
}
