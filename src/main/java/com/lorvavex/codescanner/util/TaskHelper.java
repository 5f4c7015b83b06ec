/*
 * Runs work off the main thread through AsyncTask on the shared thread-pool executor, so separate
 * calls may run in parallel. A Task has run() done in the background and then afterRun() on the UI
 * thread once run() has returned, while a plain Runnable gets only the background step.
 */
package com.lorvavex.codescanner.util;

import android.os.AsyncTask;

public final class TaskHelper {
    public interface Task
    {
        void run();
        void afterRun();
    }

    public static void execute(final Task task){
        if(task == null)
            throw new IllegalArgumentException("task cannot be null");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Exceptions from run() are logged and swallowed, so afterRun() still follows even
                // when the background step failed.
                try {
                    task.run();
                }
                catch (Exception e){
                    Logger.error(e);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                try {
                    task.afterRun();
                }
                catch (Exception e){
                    Logger.error(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void execute(final Runnable task){
        if(task == null)
            throw new IllegalArgumentException("task cannot be null");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    task.run();
                }
                catch (Exception e){
                    Logger.error(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
