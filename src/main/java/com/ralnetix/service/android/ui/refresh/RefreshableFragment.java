/*
 * Base for a fragment that shows one request, resolved in onCreate from the targetRequest argument
 * through the data manager. startLoading runs a RequestDetailsTask for that request id. onResult
 * stops the swipe indicator, the task and the dialog, then calls the subclass's reload on success
 * or shows a toast naming the request on failure. onPause stops any load in progress the same way.
 */
package com.ralnetix.service.android.ui.refresh;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.task.RequestDetailsTask;
import com.ralnetix.service.android.task.ResultCallback;

public abstract class RefreshableFragment extends ScrollRefreshFragment
        implements ResultCallback {

    protected LinearLayout contentLayout;
    protected RequestDetailsTask loadTask;
    protected ProgressDialog progressDialog;
    public Request target;

    protected abstract void reload();

    /**
     * Each step is guarded, so calling this when nothing is loading changes nothing.
     */
    private void stopLoading() {
        if (isRefreshing()) {
            setRefreshing(false);
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResult(boolean success) {
        stopLoading();

        if (success) {
            reload();
        } else {
            String message = getString(R.string.errors_unableToRefresh, target.getRequestId());

            if (message != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void startLoading() {
        loadTask = new RequestDetailsTask(this);
        loadTask.execute(target.getRequestId());
    }

    @Override
    public Application getApplication() {
        return getActivity() == null ? null : getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The request is looked up by the string passed as the targetRequest argument, so the
        // fragment needs arguments set before onCreate.
        String targetRequestStr = getArguments().getString("targetRequest");
        target = ((Service) getActivity().getApplication()).getDataManager().getRequest(targetRequestStr);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLoading();
    }
}
