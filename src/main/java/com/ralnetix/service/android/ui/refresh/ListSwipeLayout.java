package com.ralnetix.service.android.ui.refresh;

import android.content.Context;
import android.support.v4.g.ao;
import android.support.v4.widget.K;
import android.view.View;

/**
 * Refresh layout wrapping the fragment's ListView. The swipe is only handed to the
 * refresh layout when the visible list can no longer scroll up.
 */
class ListSwipeLayout extends K {

    final ListRefreshFragment fragment;

    public ListSwipeLayout(ListRefreshFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Returns true only while the list is visible and ao.a(list, -1) holds.
     */
    @Override
    public boolean b() {
        View list = fragment.getListView();

        return list.getVisibility() == View.VISIBLE &&
                ao.a(list, -1);
    }
}
