// Stand-in for the company library com.colossus.common: runs a task off the UI thread and hands its result back on it.
package com.colossus.common.util;

import android.os.AsyncTask;

public class LoadImageTask extends AsyncTask<Void, Void, Object> {

    public interface Task {
        Object doInBackground();

        void onPostExecute(Object result);
    }

    private final Task task;

    public LoadImageTask(Task task) {
        this.task = task;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        return task.doInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        task.onPostExecute(result);
    }
}
