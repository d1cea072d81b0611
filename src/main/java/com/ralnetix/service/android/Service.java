package com.ralnetix.service.android;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ralnetix.service.android.requests.RequestLoader;
import com.ralnetix.service.android.requests.ServerConnection;

import java.io.File;

/**
 * Singleton application instance that can be accessed via the parent Context to
 * obtain shared components such as the comms / data managers.
 */
public class Service extends Application {

    /**
     * Set once, by the first onCreate, and null before that.
     */
    private static Context appContext = null;

    private ServerConnection commsManager;
    private RequestLoader dataManager;

    /**
     * Retrieve the global application context
     *
     * @return application context, or null if initialization was not performed.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Ensure that the path is available, and throw if it is not
     *
     * @param path the path to check and make
     */
    public static void ensureDirectory(File path) {
        // An existing path passes, even if it is a plain file.
        if (!path.exists()) {
            // mkdirs returning false ends in IllegalStateException, not a false result.
            if (!path.mkdirs()) {
                throw new IllegalStateException(
                        "Check if you've added permissions in AndroidManifest.xml: \n" +
                        "<uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\"/> \n");
            }
        }
    }

    /**
     * Set an active ServerConnection that can be retrieved from anywhere within
     * the application.
     *
     * @param ms the new active ServerConnection instance
     */
    public void setCommsManager(ServerConnection ms) {
        commsManager = ms;
    }

    public void setDataManager(RequestLoader dm) { dataManager = dm; }

    /**
     * Check the device's connectivity to report whether an outbound connection
     * is possible or available.
     *
     * @return true if the device has Internet connectivity
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // No active network gives null, which counts as unavailable.
        return ni != null && ni.isAvailable() && ni.isConnected();
    }

    /**
     * Retrieve the shared ServerConnection instance.
     *
     * @return the globally shared ServerConnection instance.
     */
    public ServerConnection getCommsManager() { return commsManager; }

    /**
     * Retrieve the shared RequestLoader instance.
     *
     * @return the globally shared RequestLoader instance.
     */
    public RequestLoader getDataManager() { return dataManager; }

    /**
     * Override getCacheDir to use the external storage path of the device.
     *
     * @return the external storage path.
     */
    @Override
    public File getCacheDir() {
        File cacheDir = null;

        File externalStorage = Environment.getExternalStorageDirectory();
        // appContext must already be set by onCreate before this is called.
        String packageName = appContext.getPackageName();
        // For package "com.x" this yields "<external storage>/Android/data/com.x/cache/".
        String cacheSubPath = String.format("/Android/data/%s/cache/", packageName);
        cacheDir = new File(externalStorage, cacheSubPath);

        if (!cacheDir.exists()) {
            ensureDirectory(cacheDir);
        }

        return cacheDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The guard keeps the first context if onCreate runs again.
        if (appContext == null) {
            appContext = getApplicationContext();
        }

        // Both managers start empty and are only set through the setters, as CommsInitTask does.
        commsManager = null;
        dataManager = null;
    }

}
