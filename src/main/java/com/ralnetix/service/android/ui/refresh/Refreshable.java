/*
 * Lets callers end a pull-to-refresh indicator and its related visual state.
 */
package com.ralnetix.service.android.ui.refresh;

public interface Refreshable {
    void stopRefreshing();
}
