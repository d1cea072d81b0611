package com.ralnetix.service.android.ui.refresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ScrollView;

/**
 * Refresh layout wrapping the fragment's ScrollView. The swipe is only handed to the
 * refresh layout when the visible ScrollView can no longer scroll up.
 */
class ScrollSwipeLayout extends SwipeRefreshLayout {

    final ScrollRefreshFragment fragment;

    public ScrollSwipeLayout(ScrollRefreshFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public boolean canChildScrollUp() {
        // scrollView is set by inflateLayout before this layout is created. The method returns
        // true only while it is visible and ViewCompat.canScrollVertically(scroll, -1) holds.
        ScrollView scroll = fragment.scrollView;
        return scroll.getVisibility() == View.VISIBLE
                && ViewCompat.canScrollVertically(scroll, -1);
    }
}
