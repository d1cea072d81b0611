package com.ralnetix.service.android.ui.refresh;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.K;
import android.support.v4.widget.T;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ListFragment whose list view is wrapped in a ListSwipeLayout. refreshLayout exists only after
 * onCreateView, so the methods below throw if called before then.
 */
public abstract class ListRefreshFragment extends ListFragment
        implements Refreshable {

    private K refreshLayout;

    public void setRefreshListener(T listener) {
        this.refreshLayout.a(listener);
        this.refreshLayout.a(false);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.a(refreshing);
    }

    public boolean isRefreshing() {
        return refreshLayout.a();
    }

    @Override
    public void stopRefreshing() {
        // Besides a(false), this also drops the wrapper's drawing cache and any running animation.
        refreshLayout.a(false);
        refreshLayout.destroyDrawingCache();
        refreshLayout.clearAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default list content is wrapped. The wrapper fills its parent and becomes the
        // fragment's view.
        View contents = super.onCreateView(inflater, container, savedInstanceState);

        this.refreshLayout = new ListSwipeLayout(this, container.getContext());
        refreshLayout.addView(contents, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return refreshLayout;
    }
}
