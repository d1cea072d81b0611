package com.ralnetix.service.android.task;

import android.util.Log;

import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.model.RequestState;
import com.ralnetix.service.android.requests.ServerConnection;
import com.ralnetix.service.soapclient.model.CustomRequestFields;
import com.ralnetix.service.soapclient.model.RequestFields;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * The extended RequestDetailsTask allows the request to be updated with a
 * note and state change before its details are reloaded.
 *
 * @see RequestDetailsTask
 */
public class RequestApplyTask extends RequestDetailsTask {

    private String note = null;
    private RequestState stateOption = null;
    /**
     * Passed on unchanged to addNoteToRequest.
     */
    private boolean flag = false;
    private BigDecimal amount = null;

    /**
     * Filled with the server's last message only when the client is not ready after applying.
     */
    private String state = null;

    public RequestApplyTask(ResultCallback caller, RequestState state, String note, BigDecimal amount, boolean flag) {
        super(caller);

        stateOption = state;
        this.note = note;
        this.flag = flag;
        this.amount = amount;
    }

    /**
     * Editable if "editable" is true, or if "approvable" is true and "userHasVoted" is false.
     */
    private boolean isEditable(ServerConnection ms, Request request) {
        boolean isEditable = false;

        try {
            Map values = ms.getSoapClient().getRequestDetail(request.getRequestId());

            // Only a case-insensitive "true" parses as true; a missing key throws and is caught.
            isEditable = Boolean.parseBoolean(values.get("editable").toString());

            String touchedText = values.get("approvable").toString();
            String votedText = values.get("userHasVoted").toString();
            boolean touched = Boolean.parseBoolean(touchedText);
            boolean voted = Boolean.parseBoolean(votedText);

            // Example: editable false, approvable true, userHasVoted false gives true.
            isEditable = isEditable || (touched && !voted);
        } catch (Exception ex) {
            // If a later key is missing, the value already read from "editable" is returned.
            Log.e(getClass().getSimpleName(), "Failed to check the request editability flag", ex);
        }

        return isEditable;
    }

    private boolean applyChanges(ServerConnection ms, Request request) {
        boolean updated = false;
        boolean applied = false;

        try {
            // The amount and note are sent first; if this throws, the status change is skipped.
            ms.getSoapClient().addNoteToRequest(request.getRequestId(), note, flag, amount);

            // The status is sent when a state is chosen and there is no local status or the chosen
            // state differs from it.
            if (stateOption != null && (request.getStatusId() == null || !request.getStatusId().equals(stateOption.getId()))) {
                RequestFields standard = new RequestFields();
                // The state id must parse as an integer, or the exception is logged, the status is
                // not sent and the apply fails.
                standard.setStatusId(Integer.parseInt(stateOption.getId()));

                ms.getSoapClient().updateRequest(request.getRequestId(), standard, new CustomRequestFields());
            }
            applied = true;
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "An error occured when applying request note &/or state change", ex);
        }

        // Store the status locally so the request reflects the change immediately.
        if (!ms.getSoapClient().isReady()) {
            state = ms.getSoapClient().getLastMessage();
        } else if (applied) {
            // Only a ready client whose calls all went through counts as an update; otherwise
            // false is returned and getState holds the version, or null after another failure.
            updated = true;

            // No state is chosen when an approval is saved with neither approve nor reject.
            if (stateOption != null) {
                request.setStatus(stateOption.getName());
                request.setStatusId(stateOption.getId());
            }
        }

        return updated;
    }

    public String getState() {
        return state;
    }

    @Override
    protected Void fetchDetails(String... params) {
        Service app = (Service) callback.getApplication();
        ServerConnection ms = app.getCommsManager();

        synchronized (ms) {
            try {
                app.getCommsManager().login();
            } catch (Exception ex) {
                Log.w(getClass().getSimpleName(), "An error occurred whilst retrieving extended request details", ex);
                return null;
            }

            String requestId = params[0];
            Request request = app.getDataManager().getRequest(requestId);

            // succeeded reflects the apply step, not the reload that follows.
            if (isEditable(ms, request)) {
                succeeded = applyChanges(ms, request);
            } else {
                succeeded = false;
            }

            if (request.getAttachments() != null) {
                // Clear to populate with refreshed results
                request.getAttachments().clear();
            }

            if (request.getHistory() != null) {
                // Clear to populate with refreshed results
                request.getHistory().clear();
            }

            // The reload runs whether or not the changes were applied.
            loadRequestDetails(ms, request);

            app.getCommsManager().logout();
            request.setLastUpdated(new Date());
        }

        return null;
    }

    @Override
    protected void deliverResult(Void result) {
        callback.onResult(succeeded);
    }

    @Override
    protected Void doInBackground(String... params) {
        return fetchDetails(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }
}
