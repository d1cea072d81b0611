package com.ralnetix.service.android.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnetix.service.android.requests.ResponseMapper;
import com.ralnetix.service.android.requests.ServerConnection;

import java.util.Map;

/**
 * AsyncTask implementation to obtain mappings from the current configuration
 * and return them to the owning activity.
 */
public class CommsMapTask extends AsyncTask<Void, Void, Map> {

    /**
     * Stays false when the preferences are incomplete, and fetchMap then returns null.
     */
    private boolean succeeded = false;
    private MapCallback callback = null;

    private String host = null;
    private String instance = null;
    private boolean https = false;

    /**
     * Initialize the new task instance with dependencies.
     *
     * @param caller the activity deploying the task
     * @param params the shared preferences to access the current config
     */
    public CommsMapTask(MapCallback caller, SharedPreferences params) {
        callback = caller;
        // Missing preferences fall back to "", which isConfigured rejects.
        host = params.getString("pref_server_host", "");
        instance = params.getString("pref_server_instance", "");
        https = params.getBoolean("pref_security_https", false);
    }

    protected Map fetchMap(Void... params) {
        Map options = null;

        if (isConfigured()) {
            try {
                // A temporary connection with null credentials, used only to read the summary; it
                // is not stored on the application.
                options = ResponseMapper.toNamedOptions(new ServerConnection(host, instance, null, null, null, https).getSoapClient().getLdapSources());
                succeeded = true;
            } catch (Exception ex) {
                Log.w(getClass().getSimpleName(), "An exception was thrown initializing a CommsManager instance: " + ex.getMessage(), ex);
                succeeded = false;
            }
        }

        return options;
    }

    protected void deliverMap(Map result) {
        callback.onMapResult(succeeded, result);
    }

    /**
     * Check to see if the values obtained from the Preferences are sufficient
     * to contact the server.
     *
     * @return true if the host and instance preferences are not empty, so the
     * summary data can be fetched.
     */
    public boolean isConfigured() {
        // Whitespace-only values count as empty, e.g. host "  ".
        return host != null && host.trim().length() != 0 && instance != null && instance.trim().length() != 0;
    }

    @Override
    protected Map doInBackground(Void... params) {
        return fetchMap(params);
    }

    @Override
    protected void onPostExecute(Map result) {
        deliverMap(result);
    }
}
