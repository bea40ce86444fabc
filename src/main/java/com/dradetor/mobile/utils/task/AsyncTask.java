/*
 * Runs a task's work away from the calling thread and hands its result to the main thread.
 * execute() queues on a serial executor that feeds tasks one at a time to a shared pool, while
 * executeOnExecutor() takes any executor, e.g. THREAD_POOL_EXECUTOR to run tasks side by side.
 * onPreExecute runs before queuing and onPostExecute after the work finishes.
 */
package com.dradetor.mobile.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background task in the shape of android.os.AsyncTask: onPreExecute on the calling thread,
 * doInBackground on an executor, onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Because the queue is unbounded, tasks wait in it rather than start threads beyond the 4 core
     * ones.
     */
    public static final Executor THREAD_POOL_EXECUTOR =
            new ThreadPoolExecutor(4, 16, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /** Runs one task at a time, in the order they were handed in. */
    public static final Executor SERIAL_EXECUTOR = new Executor() {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // scheduleNext runs in finally, so a task that throws still lets the next
                        // one start.
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when nothing is running; otherwise the finishing task picks
            // this one up.
            if (active == null) scheduleNext();
        }

        private synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) THREAD_POOL_EXECUTOR.execute(active);
        }
    };

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // Runs at once on the caller's thread, before the work is queued.
        onPreExecute();
        executor.execute(new Runnable() {
            public void run() {
                final Result result = doInBackground(params);
                // Posted to the main looper; if doInBackground throws, this post never happens and
                // onPostExecute is skipped.
                MAIN.post(new Runnable() {
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
