/*
 * Reloads one request's full details from the server on a background thread and stores them on the
 * Request model held by the data manager. fetchDetails locks the shared comms manager, logs in,
 * looks up the request named by params[0], runs loadRequestDetails, logs out and stamps
 * lastUpdated; onPostExecute passes the success flag to the callback. The subclass
 * RequestApplyTask also calls loadRequestDetails after applying its changes.
 */
package com.ralnetix.service.android.task;

import android.os.AsyncTask;
import android.util.Log;

import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.model.HtmlEntry;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.requests.ResponseMapper;
import com.ralnetix.service.android.requests.ServerConnection;
import com.ralnetix.service.soapclient.util.ResultMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Background async task to obtain request details from the server and apply
 * them to the current request model returned by the data manager.
 */
public class RequestDetailsTask extends AsyncTask<String, Void, Void> {

    /**
     * Protected so subclasses can set their own outcome; it stays false when login fails.
     */
    protected boolean succeeded = false;
    protected ResultCallback callback = null;

    public RequestDetailsTask(ResultCallback caller) {
        callback = caller;
    }

    @Override
    protected Void doInBackground(String... params) {
        return fetchDetails(params);
    }

    protected Void fetchDetails(String... params) {
        Service app = (Service) callback.getApplication();
        ServerConnection ms = app.getCommsManager();

        // Holding the connection's monitor across login, loading and logout stops other tasks that
        // synchronize on it from using the session in between.
        synchronized (ms) {
            try {
                app.getCommsManager().login();
            } catch (Exception ex) {
                Log.w(getClass().getSimpleName(), "An error occurred whilst retrieving extended request details", ex);
                return null;
            }

            // params[0] is the request id looked up in the data manager.
            String requestId = params[0];
            Request request = app.getDataManager().getRequest(requestId);
            loadRequestDetails(ms, request);

            app.getCommsManager().logout();
            // Stamped after any successful login, even if some of the detail calls failed.
            request.setLastUpdated(new Date());
            succeeded = true;
        }

        return null;
    }

    /**
     * Each step sits in its own try block, so a failing call is only logged and later steps still
     * run; the result flag does not reflect these failures.
     */
    protected void loadRequestDetails(ServerConnection ms, Request request) {
        Map values = null;

        try {
            values = ms.getSoapClient().getRequestDetail(request.getRequestId());
            // Entries from getDescription overwrite getRequestDetail entries that have the same key.
            values.putAll(ms.getSoapClient().getDescription(request.getRequestId()));
            request.setValues(ResultMapper.toStringMap(values));
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Failed to retrieve the request details for request " + request.getRequestId(), ex);
        }

        try {
            Map notes = ms.getSoapClient().getNotesDetail(request.getRequestId(), 0, 0);
            // Notes go into attachments here, while listAttachments below fills history.
            request.setAttachments(ResponseMapper.toNotes(notes, request.getRequestId()));
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Failed to retrieve the request notes for request " + request.getRequestId(), ex);
        }

        try {
            ResponseMapper.applyStatusActions(ms.getSoapClient().getNextStates(request.getRequestId()), request);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Failed to retrieve the next state transitions for request " + request.getRequestId(), ex);
        }

        try {
            ResponseMapper.applyFormFields(ms.getSoapClient().getResponseTemplates(request.getRequestId()), request);

            // Each key added by applyFormFields is a template id whose contents are fetched one
            // call at a time, and the HTML is read from the returned map under that same key.
            for (String key : (Set<String>) request.getExtraDetails().keySet()) {
                values = ms.getSoapClient().getResponseTemplateContents(key, request.getRequestId());
                ((HtmlEntry) request.getExtraDetails().get(key)).setHtml(values.get(key).toString());
            }
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Failed to retrieve the note templates for request " + request.getRequestId(), ex);
        }

        try {
            request.setHistory(ms.getSoapClient().listAttachments(request.getRequestId()));
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Failed to retrieve the request attachments for request " + request.getRequestId(), ex);
        }

        try {
            // Fetch a list of data for the customer
            values = ms.getSoapClient().getGeoLocation(request.getCustomerId());

            // Extract the details, if any exist
            Object latitudeObj = values.get("lat");
            // Either coordinate may be absent from the map; a missing entry becomes null instead
            // of a call on null.
            String latitude = (latitudeObj != null ? latitudeObj.toString() : null);
            Object longitudeObj = values.get("lon");
            String longitude = (longitudeObj != null ? longitudeObj.toString() : null);

            // Store the customer coordinates on the request when both are present.
            if (latitude != null && longitude != null) {
                // A fresh map carries only the two coordinate keys to putValues.
                values = new HashMap();
                values.put("customerLat", latitude);
                values.put("customerLon", longitude);

                if (values.size() > 0) {
                    request.putValues(values);
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Failed to retrieve the customer locationd data for request " + request.getRequestId(), ex);
        }
    }

    protected void deliverResult(Void result) {
        callback.onResult(succeeded);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }
}
