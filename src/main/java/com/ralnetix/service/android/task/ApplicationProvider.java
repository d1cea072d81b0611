package com.ralnetix.service.android.task;

import android.app.Application;

/**
 * Simplified access to the parent's Application.
 */
public interface ApplicationProvider {

    /**
     * Tasks cast this to Service, so it must return that application class.
     */
    Application getApplication();

}
