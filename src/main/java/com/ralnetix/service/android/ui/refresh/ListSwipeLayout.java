package com.ralnetix.service.android.ui.refresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

/**
 * Refresh layout wrapping the fragment's ListView. The swipe is only handed to the
 * refresh layout when the visible list can no longer scroll up.
 */
class ListSwipeLayout extends SwipeRefreshLayout {

    final ListRefreshFragment fragment;

    public ListSwipeLayout(ListRefreshFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Returns true only while the list is visible and ViewCompat.canScrollVertically(list, -1) holds.
     */
    @Override
    public boolean canChildScrollUp() {
        View list = fragment.getListView();

        return list.getVisibility() == View.VISIBLE &&
                ViewCompat.canScrollVertically(list, -1);
    }
}
