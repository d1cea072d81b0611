/*
 * Exercises the Settings activity: the domain list it loads from the server, how typed preferences
 * are stored, and what its connect item and home button do. open builds the screen and keeps its
 * PreferenceFragment, and type, domains and click all act on that screen and fragment, so open
 * must run first in each test. Values typed here land in the shared preferences that
 * LauncherTest.prefs reads, which is where the stored values are checked.
 */
package com.ralnetix.service.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.R;
import com.ralnetix.service.android.security.PasswordEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends DeskServerCase {

    private Settings screen;
    private PreferenceFragment fragment;

    /**
     * failFlag is passed as the failMessage extra. The assertion then requires the up arrow
     * exactly when the flag is false.
     */
    private void open(boolean failFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class)
                .putExtra("com.ralnetix.service.android.ui.Preferences.failMessage", failFlag);
        screen = Robolectric.buildActivity(Settings.class, intent).setup().get();
        fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.settingsFrame);
        // after a failed start there is no way back (no home as up)
        assertEquals(!failFlag, (screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    /**
     * setText persists the value through the preference, and that stored value is what the checks
     * read.
     */
    private void type(String key, String text) {
        ((EditTextPreference) fragment.findPreference(key)).setText(text);
    }

    private ListPreference domains() {
        return (ListPreference) fragment.findPreference("pref_account_domain");
    }

    /** Clicks a menu item and returns the toast it shows. */
    private String click(int item) {
        // Resetting first means a null result shows that this click raised no toast, rather than
        // only that an older toast is gone.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(item);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void domainListFromServerThenConnect() {
        // Host and instance are set before the screen opens so the domain list can be fetched from
        // that server.
        LauncherTest.prefs().edit().putString("pref_server_host", host()).putString("pref_server_instance", "Desk").commit();
        open(true);
        // The wait ends at three entries: the not-applicable item with value -1 first, then the
        // server's two domains.
        waitFor(() -> domains().getEntries().length == 3);
        assertArrayEquals(new CharSequence[] {screen.getString(R.string.misc_notapplicable), "CORP", "LAB"},
                domains().getEntries());
        assertArrayEquals(new CharSequence[] {"-1", "1", "2"}, domains().getEntryValues());

        // The summary follows the chosen value and shows its entry name.
        domains().setValue("1");
        assertEquals("CORP", domains().getSummary());
        type("pref_account_username", "jdoe");
        type("pref_account_password", "ldap123");
        // The stored password differs from the typed text but decrypts to it, while the preference
        // itself still returns the plain text.
        String stored = LauncherTest.prefs().getString("pref_account_password", null);
        assertNotEquals("ldap123", stored);
        assertEquals("ldap123", PasswordEncoder.getInstance().decrypt(stored));
        assertEquals("ldap123", ((EditTextPreference) fragment.findPreference("pref_account_password")).getText());

        // A non-default initial filter is stored first so the test can see the connect reset it to
        // -1.
        LauncherTest.prefs().edit().putInt("dataMgr.initialFilter", 2).commit();
        // With every field filled, item 1009 shows no toast and starts RequestNavPanel; the data
        // manager then holds the server's 3 filters.
        assertNull(click(1009));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(RequestNavPanel.class.getName(), next[0].getComponent().getClassName());
        assertEquals(3, LauncherTest.app().getDataManager().getFilters().size());
        assertEquals(-1, LauncherTest.prefs().getInt("dataMgr.initialFilter", 0));
    }

    @Test
    public void connectNamesFirstBlankFieldAndReportsRefusal() {
        open(false);
        // Each click of item 1009 reports the first blank field. With nothing set it gives the
        // domain message, then instance, username and password as each earlier field is filled.
        assertEquals(screen.getString(R.string.errors_domainNotDefined), click(1009));
        type("pref_server_host", host());
        assertEquals(screen.getString(R.string.errors_instanceNotDefined), click(1009));
        type("pref_server_instance", "Desk");
        assertEquals(screen.getString(R.string.errors_usernameNotDefined), click(1009));
        type("pref_account_username", "tech");
        type("pref_account_password", "secret");
        type("pref_account_password", "   "); // blank clears the stored password
        // The key is removed rather than stored empty, so the password check fails again.
        assertFalse(LauncherTest.prefs().contains("pref_account_password"));
        assertEquals(screen.getString(R.string.errors_passwordNotDefined), click(1009));

        // home connects when settings changed; a refused login stays here with a toast
        type("pref_account_password", "wrong");
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        String failed = screen.getString(R.string.errors_unableToConnect, host());
        // The toast is awaited because the connect attempt ends later than the click. After the
        // refusal no activity is started and the app has no data manager.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(LauncherTest.app().getDataManager());

        // unchanged settings: home goes straight back to the requests
        open(false);
        // A fresh screen with nothing typed counts as unchanged, so home starts RequestNavPanel at
        // once, with no wait.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(RequestNavPanel.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Round trip with non-ASCII text. decrypt returns null instead of throwing, both for text it
     * cannot decrypt and for null.
     */
    @Test
    public void passwordEncoderRoundTrip() {
        PasswordEncoder encoder = PasswordEncoder.getInstance();
        String secret = encoder.encrypt("pässwörd 123");
        assertNotEquals("pässwörd 123", secret);
        assertEquals("pässwörd 123", encoder.decrypt(secret));
        assertNull(encoder.decrypt("not ciphertext"));
        assertNull(encoder.decrypt(null));
    }
}
