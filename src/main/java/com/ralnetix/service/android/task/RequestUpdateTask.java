/*
 * Loads requests for a filter on a background thread. With no start index or index 0 it asks the
 * data manager for the filter's requests directly; otherwise it logs in, loads the page at that
 * index and logs out, all under the shared comms manager's lock. The caller's onResult gets true
 * whenever a filter id was given and no login failed.
 */
package com.ralnetix.service.android.task;

import android.os.AsyncTask;
import android.util.Log;

import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.requests.ServerConnection;

/**
 * Task to obtain an updated list of requests from the server. Uses the filter
 * and start index arguments to determine the next data to request.
 */
public class RequestUpdateTask extends AsyncTask<Integer, Void, Void> {

    private boolean succeeded = false;
    private ResultCallback callback = null;

    public RequestUpdateTask(ResultCallback caller) {
        callback = caller;
    }

    /**
     * params[0] is the filter id and params[1] the start index; either may be absent.
     */
    protected Void updateRequestState(Integer... params) {
        Service app = (Service) callback.getApplication();
        ServerConnection ms = app.getCommsManager();

        synchronized (ms) {
            Integer filterId = null;
            Integer startIndex = null;

            if (params.length > 0) {
                filterId = params[0];
            }

            if (params.length > 1) {
                startIndex = params[1];
            }

            if (filterId != null) {
                // Example: params (5) or (5, 0) call getRequests(5), while params (5, 20) log in
                // and call loadPage(5, 20).
                if (startIndex == null || startIndex == 0) {
                    app.getDataManager().getRequests(filterId);
                } else {
                    // Re-entering a monitor this thread already holds does not block, as Java
                    // locks are reentrant.
                    synchronized (ms) {
                        try {
                            ms.login();
                        } catch (Exception ex) {
                            Log.w(getClass().getSimpleName(), "An error occurred whilst retrieving extended request details", ex);
                            // Returns before succeeded is set, so the caller receives false.
                            return null;
                        }

                        app.getDataManager().loadPage(filterId, startIndex);
                        ms.logout();
                    }
                }

                succeeded = true;
            } else {
                succeeded = false;
            }
        }

        return null;
    }

    protected void deliverResult(Void result) {
        callback.onResult(succeeded);
    }

    @Override
    protected Void doInBackground(Integer... params) {
        return updateRequestState(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }
}
