/*
 * Base class for tests that need a live server. JUnit class hooks start one server per test class
 * on a system-chosen port and stop it afterwards. Static helpers write the app's connection
 * settings into default preferences and drive the main looper until a condition holds. server is
 * static, so host() and configure(user, password) work only between startServer and stopServer.
 */
package com.ralnetix.service.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralnetix.service.android.security.PasswordEncoder;

import deskserver.DeskServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the desk server stand-in on a free port for each test class, and sets the app's settings
 * as a user would in Settings.
 */
public abstract class DeskServerCase {

    protected static DeskServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so host() reads the real port back from the
        // server.
        server = DeskServer.start(0, Paths.get("stubs/data/desk.xml"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Host as the settings take it: this machine and the server's port. */
    protected static String host() {
        return "127.0.0.1:" + server.getPort();
    }

    /**
     * Shortcut for the local server: app name Desk, domain -1 and plain HTTP.
     */
    protected static void configure(String user, String password) {
        configure(host(), "Desk", user, password, "-1", false);
    }

    public static void configure(String host, String instance, String user, String password, String domain,
            boolean https) {
        // The password is stored in encrypted form; commit writes synchronously, so the settings
        // are in place before anything is launched afterwards.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_server_host", host)
                .putString("pref_server_instance", instance)
                .putString("pref_account_username", user)
                .putString("pref_account_password", PasswordEncoder.getInstance().encrypt(password))
                .putString("pref_account_domain", domain)
                .putBoolean("pref_security_https", https)
                .commit();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round gives the main looper 50 ms of its time, then sleeps 20 ms of real time so
        // other threads can post back. The condition is checked before the deadline, so it still
        // passes if it first holds in the last round. An interrupt fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
