/*
 * Base fragment that inflates a ScrollView layout and wraps it in a ScrollSwipeLayout, so that
 * pulling down can trigger a refresh. inflateLayout must run before the other methods, since they
 * all use the wrapper it creates.
 */
package com.ralnetix.service.android.ui.refresh;

import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.ViewGroup;
import android.widget.ScrollView;

public abstract class ScrollRefreshFragment extends Fragment
        implements Refreshable {

    private SwipeRefreshLayout refreshLayout;
    ScrollView scrollView;

    public ViewGroup inflateLayout(int layoutId) {
        // scrollView is set before the wrapper is built because ScrollSwipeLayout reads it to
        // decide whether a swipe belongs to the scroll view.
        this.scrollView = (ScrollView) getActivity().getLayoutInflater().inflate(layoutId, null);

        this.refreshLayout = new ScrollSwipeLayout(this, getActivity().getBaseContext());
        refreshLayout.addView(this.scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return refreshLayout;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        // Setting a listener also clears any refreshing state.
        this.refreshLayout.setOnRefreshListener(listener);
        this.refreshLayout.setRefreshing(false);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void stopRefreshing() {

        // Besides clearing the indicator, this drops the wrapper's drawing cache and stops any
        // running animation.
        refreshLayout.setRefreshing(false);
        refreshLayout.destroyDrawingCache();
        refreshLayout.clearAnimation();
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }
}
