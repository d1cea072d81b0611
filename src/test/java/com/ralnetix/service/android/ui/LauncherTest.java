/*
 * Checks where the Launcher sends the user at start. It goes to the request navigation panel once
 * a login succeeds and the data manager holds the filters and the first requests; otherwise it
 * goes to Settings with the fail flag set. launch and prefs are shared with the other screen
 * tests, which use them to reach a connected state. Settings go into the default shared
 * preferences, which CommsInitTask reads. The Service application keeps the resulting data
 * manager, so a null one shows that no connection was made.
 */
package com.ralnetix.service.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.requests.RequestLoader;
import com.ralnetix.service.android.task.CommsInitTask;
import com.ralnetix.service.android.task.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends DeskServerCase {

    /** Starts the Launcher as the host does and returns the screen it moves on to. */
    public static Intent launch() {
        // setup runs the activity through its start lifecycle, but the next screen is started
        // later, so launch waits for it.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // A one-slot array lets the lambda store the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return next[0];
    }

    static Service app() {
        return (Service) RuntimeEnvironment.getApplication();
    }

    private static void assertSettingsWithFailFlag(Intent next) {
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.ralnetix.service.android.ui.Preferences.failMessage", false));
    }

    @Test
    public void startsAndConnectsToNavPanel() {
        configure("tech", "tech123");
        prefs().edit().putInt("dataMgr.initialFilter", 1).commit(); // the filter remembered from before
        Intent next = launch();
        assertEquals(RequestNavPanel.class.getName(), next.getComponent().getClassName());
        RequestLoader dm = app().getDataManager();
        // The figures come from the test server's data: three filters, 30 requests reported for
        // filter 1 with 25 of them held in memory, while the pages-loaded count stays at 0.
        assertEquals(3, dm.getFilters().size());
        assertEquals(Integer.valueOf(30), dm.getRequestCount(1));
        assertEquals(Integer.valueOf(0), dm.getPagesLoaded(1));
        assertEquals(25, dm.getRequests(1).size());
        assertNotNull(dm.getSummary().getSlaAchievement());
    }

    @Test
    public void failedLoginGoesToSettingsWithFailFlag() {
        configure("tech", "wrong");
        assertSettingsWithFailFlag(launch());
        // A failed login leaves no data manager behind.
        assertNull(app().getDataManager());
    }

    @Test
    public void notConfiguredGoesToSettingsWithFailFlag() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // There is no waitFor here, because with nothing configured the Settings screen has
        // already been started when setup returns.
        assertSettingsWithFailFlag(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void noNetworkGoesToSettingsWithoutConnecting() {
        configure("tech", "tech123");
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertSettingsWithFailFlag(shadowOf(launcher).getNextStartedActivity());
        // The data manager stays null, showing that no login was attempted.
        assertNull(app().getDataManager());
    }

    @Test
    public void isConfiguredNeedsEveryFieldNonBlank() {
        // isConfigured reads only the preferences, so this callback does nothing.
        ResultCallback none = new ResultCallback() {
            public void onResult(boolean ok) { }
            public Application getApplication() { return app(); }
        };
        configure("tech", "tech123");
        assertTrue(new CommsInitTask(none, prefs()).isConfigured());
        // Each key is checked on its own, first holding only spaces and then removed, and
        // configure restores all the other fields before each check.
        for (String key : new String[] {"pref_server_host", "pref_server_instance", "pref_account_username",
                "pref_account_password"}) {
            configure("tech", "tech123");
            prefs().edit().putString(key, "  ").commit();
            assertFalse(key, new CommsInitTask(none, prefs()).isConfigured());
            // Removing the key covers the missing case as well as the blank one.
            prefs().edit().remove(key).commit();
            assertFalse(key, new CommsInitTask(none, prefs()).isConfigured());
        }
    }

    /**
     * Shared with the other tests so that they read and write the same preferences the Launcher
     * and CommsInitTask use.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }
}
