/*
 * Base list fragment that wraps the ListFragment's own view in a ListSwipeLayout, so that pulling
 * down on the list can trigger a refresh. The wrapper is created in onCreateView and the other
 * methods use it, so they work only once the view exists.
 */
package com.ralnetix.service.android.ui.refresh;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ListRefreshFragment extends ListFragment
        implements Refreshable {

    private SwipeRefreshLayout refreshLayout;

    public void setRefreshListener(OnRefreshListener listener) {
        // Setting a new listener also clears any refreshing state left on the layout.
        this.refreshLayout.setOnRefreshListener(listener);
        this.refreshLayout.setRefreshing(false);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    @Override
    public void stopRefreshing() {
        // Besides setRefreshing(false), this also drops the wrapper's drawing cache and any running animation.
        refreshLayout.setRefreshing(false);
        refreshLayout.destroyDrawingCache();
        refreshLayout.clearAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contents = super.onCreateView(inflater, container, savedInstanceState);

        // Only container's context is used here, so the view must be created with a parent
        // container.
        this.refreshLayout = new ListSwipeLayout(this, container.getContext());
        refreshLayout.addView(contents, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return refreshLayout;
    }
}
