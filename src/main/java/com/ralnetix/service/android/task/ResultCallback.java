package com.ralnetix.service.android.task;

/**
 * Basic interface to help with determining where the result should be delivered
 * when the task is being managed by an Activity
 */
public interface ResultCallback extends ApplicationProvider {

    /**
     * Called from onPostExecute, which runs on the main thread.
     */
    void onResult(boolean succeeded);

}
