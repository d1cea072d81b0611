/*
 * Refreshes one filter's requests off the main thread and reports whether the refresh worked.
 * doInBackground passes the filter id to refreshFilter. That method holds the lock on the app's
 * shared ServerConnection while the data manager reloads the filter. onPostExecute then runs on
 * the main thread and hands the succeeded flag to the callback.
 */
package com.ralnetix.service.android.task;

import android.os.AsyncTask;

import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.requests.ServerConnection;

/**
 * Internal background thread to communicate with the api.
 */
public class FilterRefreshTask extends AsyncTask<Integer, Void, Void> {

    /**
     * Written on the background thread and read in onPostExecute; it stays false until the data
     * manager's refresh returns.
     */
    private boolean succeeded = false;
    private ResultCallback callback = null;

    public FilterRefreshTask(ResultCallback caller) {
        callback = caller;
    }

    /**
     * params[0], the filter id, is required.
     */
    protected Void refreshFilter(Integer... params) {
        Service app = (Service) callback.getApplication();

        ServerConnection ms = app.getCommsManager();
        // Locked on the shared connection like the other tasks that use it.
        synchronized (ms) {
            // Calling with no parameters throws ArrayIndexOutOfBoundsException here.
            Integer filterId = params[0];
            app.getDataManager().refreshFilter(filterId);

            // Set whenever refreshFilter returns without throwing.
            succeeded = true;
        }

        return null;
    }

    protected void deliverResult(Void result) {
        callback.onResult(succeeded);
    }

    @Override
    protected Void doInBackground(Integer... params) {
        return refreshFilter(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }
}
