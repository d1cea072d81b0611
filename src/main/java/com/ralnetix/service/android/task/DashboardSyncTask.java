/*
 * Refreshes the data manager's summary on a background thread. The shared comms manager is locked
 * and logged in, the summary is refreshed and the session logged out. The success flag then goes
 * to the caller's onResult on the UI thread.
 */
package com.ralnetix.service.android.task;

import android.os.AsyncTask;
import android.util.Log;

import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.requests.ServerConnection;

/**
 * Basic AsyncTask implementation to log in and refresh the dashboard summary
 * data.
 */
public class DashboardSyncTask extends AsyncTask<Void, Void, Void> {

    private boolean succeeded = false;
    private ResultCallback callback = null;

    public DashboardSyncTask(ResultCallback caller) {
        callback = caller;
    }

    protected Void syncDashboard(Void... params) {
        Service app = (Service) callback.getApplication();

        ServerConnection ms = app.getCommsManager();
        // Locking the shared connection keeps other tasks that also synchronize on it from
        // interleaving their login and logout with this one.
        synchronized (ms) {
            try {
                app.getCommsManager().login();
            } catch (Exception ex) {
                Log.w(getClass().getSimpleName(), "An error occurred whilst retrieving dashboard data", ex);
                // On a failed login succeeded stays false, so the caller receives false.
                return null;
            }

            app.getDataManager().refreshSummary();
            app.getCommsManager().logout();
            succeeded = true;
        }

        return null;
    }

    protected void deliverResult(Void result) {
        callback.onResult(succeeded);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return syncDashboard(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }
}
