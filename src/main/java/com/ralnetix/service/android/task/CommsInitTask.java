package com.ralnetix.service.android.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.requests.RequestLoader;
import com.ralnetix.service.android.requests.ServerConnection;
import com.ralnetix.service.soapclient.exceptions.SoapClientException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * AsyncTask implementation of attempting to connect to the server from account
 * activity. It will set the shared comms and data managers on the application
 * when needed and notify the caller.
 */
public class CommsInitTask extends AsyncTask<Void, Void, Void> {
    private boolean succeeded = false;
    private ResultCallback callback = null;

    private String host = null;
    private String instance = null;
    private String domain = null;
    private String username = null;
    private String password = null;
    private boolean https = false;

    /**
     * Task implementation for initializing
     *
     * @param caller the caller awaiting the result of the initialization
     * @param params the SharedPreferences where Settings values are stored
     */
    public CommsInitTask(ResultCallback caller, SharedPreferences params) {
        callback = caller;
        host = params.getString("pref_server_host", "");
        instance = params.getString("pref_server_instance", "");

        try {
            // A non-numeric domain falls back to "-1"; e.g. "abc" becomes "-1" and "12" is kept.
            domain = params.getString("pref_account_domain", "-1");
            Integer.parseInt(domain);
        } catch (Exception ex1) {
            domain = "-1";
        }

        username = params.getString("pref_account_username", "");
        password = params.getString("pref_account_password", "");
        https = params.getBoolean("pref_security_https", false);
    }

    /**
     * Open a new communications manager to the requested instance
     *
     * @throws XmlPullParserException thrown when logging in to the server fails
     * @throws SoapClientException internal logic exception for the soap client
     * @throws IOException internal exception to notify of a disconnect
     */
    private void connect() throws XmlPullParserException, SoapClientException, IOException {
        // If this login throws, nothing on the application is replaced.
        ServerConnection soap = new ServerConnection(host, instance, username, password, domain, https);
        soap.login();

        Service app = (Service) callback.getApplication();
        ServerConnection current = app.getCommsManager();

        // Replaces the managers when none exist yet, when differsFrom holds, or when the data manager
        // is missing.
        if (current == null || current.differsFrom(soap) || app.getDataManager() == null) {
            app.setCommsManager(soap);
            RequestLoader dm = new RequestLoader();

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
            // -1 is used when no initial filter has been saved.
            int initialStatus = settings.getInt("dataMgr.initialFilter", -1);

            dm.connect(soap, initialStatus);

            app.setDataManager(dm);
        }

        // Runs whether or not the managers were replaced.
        soap.logout();
    }

    protected Void initInBackground(Void... params) {
        // When not configured, succeeded stays false and the caller gets false.
        if (isConfigured()) {
            try {
                connect();
                succeeded = true;
            } catch (Exception ex) {
                Log.w(getClass().getSimpleName(), "An exception was thrown initializing a CommsManager instance: " + ex.getMessage(), ex);
                succeeded = false;
            }
        }

        return null;
    }

    protected void deliverResult(Void param) {
        callback.onResult(succeeded);
    }

    /**
     * Check for any invalid setting values, they are not allowed to be empty
     * or null. This should be sufficient to let the code know if the server
     * connection is worth attempting or not.
     *
     * @return true if the preferences and the arguments won't cause the server
     * connection to fail, this doesn't guarantee results, just filters what
     * might be obvious abuse. false if the preferences are not valid.
     */
    public boolean isConfigured() {
        // All four values must be non-blank; e.g. a password of "  " fails.
        return host != null && host.trim().length() != 0 && instance != null && instance.trim().length() != 0
                && username != null && username.trim().length() != 0 && password != null && password.trim().length() != 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return initInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }
}
