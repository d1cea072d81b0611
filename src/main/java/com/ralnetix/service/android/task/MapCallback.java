package com.ralnetix.service.android.task;

import java.util.Map;

/**
 * Basic interface to help with determining where the options returned from
 * the server should be delivered.
 */
public interface MapCallback extends ApplicationProvider {

    /**
     * options is null when the task was not configured or the fetch failed.
     */
    void onMapResult(boolean succeeded, Map options);

}
