/*
 * Preference screen for the server, account and domain settings. On first creation it shows each
 * text setting's value as its summary and masks the password. It also quietly asks the server for
 * the domain list through CommsMapTask, and onMapResult fills that list with a leading
 * not-applicable entry. While resumed, the screen listens for preference changes: it refreshes
 * summaries, re-queries domains when the host, instance or a checkbox changes, and records that
 * something changed. onPause stops listening, cancels any domain query and dismisses its progress
 * dialog.
 */
package com.ralnetix.service.android.ui.preferences;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.model.NamedOption;
import com.ralnetix.service.android.task.CommsMapTask;
import com.ralnetix.service.android.task.MapCallback;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, MapCallback {

    private boolean preferencesChanged;
    private CommsMapTask domainLoader;
    private ProgressDialog progressDialog;

    /**
     * Shows the stored domain's label as the summary; a stored id that is not among the list
     * values is reset to -1 and shown as not applicable.
     */
    private void updateDomainSummary(ListPreference domainPreference) {
        String domainId = PreferenceManager.getDefaultSharedPreferences(getAppContext())
                .getString("pref_account_domain", "-1");

        // Entries and entry values are parallel arrays, so the index found among the values picks
        // the matching label.
        int index = Arrays.asList(domainPreference.getEntryValues()).indexOf(domainId);
        String summary;

        if (index != -1) {
            summary = Arrays.asList(domainPreference.getEntries()).get(index).toString();
        } else {
            domainPreference.setValue("-1");
            summary = getString(R.string.misc_notapplicable);
        }

        domainPreference.setSummary(summary);
    }

    /**
     * Checks run in order: network, then host, then instance. The first check that fails stops the
     * query and, unless suppressToast is set, shows its own toast. onCreate passes true, so
     * opening the screen shows none of these toasts.
     */
    private void refreshDomains(boolean suppressToast) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());

        Service app = (Service) getApplication();
        boolean canQuery = app.isNetworkAvailable();

        if (!canQuery && !suppressToast) {
            Toast.makeText(getAppContext(), R.string.errors_noDataConnection, Toast.LENGTH_LONG).show();
        }

        String host = prefs.getString("pref_server_host", "");

        if (canQuery && (host == null || host.trim().length() == 0)) {

            if (!suppressToast) {
                Toast.makeText(getAppContext(), R.string.errors_domainNotDefined, Toast.LENGTH_LONG).show();
            }

            canQuery = false;
        }

        String instance = prefs.getString("pref_server_instance", "");

        if (canQuery && (instance == null || instance.trim().length() == 0)) {

            if (!suppressToast) {
                Toast.makeText(getAppContext(), R.string.errors_instanceNotDefined, Toast.LENGTH_LONG).show();
            }

            canQuery = false;
        }

        if (canQuery) {
            // An existing dialog is reused, so a second refresh made before the first one answers
            // does not stack dialogs.
            if (progressDialog == null) {

                String title = getString(R.string.misc_loading);
                String message = getString(R.string.preferences_loadingDomain, host);

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setIcon(R.drawable.app_icon_rounded);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            // The task reports back through onMapResult, which fills the list and dismisses the
            // dialog.
            domainLoader = new CommsMapTask(this, prefs);
            domainLoader.execute();
        }
    }

    /**
     * This helper and getApplication both return null once the fragment is detached from its
     * activity.
     */
    public Context getAppContext() {
        return getActivity() == null ? null : getActivity().getBaseContext();
    }

    @Override
    public void onMapResult(boolean success, Map map) {
        try {
            if (success) {

                ListPreference domainPreference = (ListPreference) findPreference("pref_account_domain");

                String[] entries = new String[] { getString(R.string.misc_notapplicable) };
                String[] values = new String[] { "-1" };

                // Example: a map with two domains gives three-element arrays, with not
                // applicable/-1 first, then each name paired with its integer key as text.
                if (map != null && map.size() > 0) {

                    entries = new String[map == null ? 1 : map.size() + 1];
                    values = new String[map == null ? 1 : map.size() + 1];

                    int i = 0;

                    entries[i] = getString(R.string.misc_notapplicable);
                    values[i++] = "-1";

                    // The casts expect Integer keys and NamedOption values; labels follow the
                    // map's key iteration order.
                    Set<Integer> keys = (Set<Integer>) map.keySet();
                    NamedOption opt;

                    for (Integer key: keys) {
                        opt = (NamedOption) map.get(key);

                        entries[i] = opt.getName();
                        values[i++] = Integer.toString(key);
                    }
                }

                domainPreference.setEntries(entries);
                domainPreference.setEntryValues(values);
                // Reading the summary again resets the choice to -1 if the stored domain is no
                // longer offered.
                updateDomainSummary(domainPreference);

            } else {
                Toast.makeText(getAppContext(), R.string.errors_unableToLoadDomain, Toast.LENGTH_LONG).show();
            }
        } finally {

            // Runs on both success and failure, so the dialog never outlives the result.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * True once any preference has changed after the initial setup in onCreate.
     */
    public boolean hasChanged() {
        return preferencesChanged;
    }

    @Override
    public Application getApplication() {
        return getActivity() == null ? null : getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Only set up the preferences when there is no saved state.
        if (savedInstanceState == null) {

            addPreferencesFromResource(R.xml.preferences);
            // With false, defaults are applied only if they have not been applied before.
            PreferenceManager.setDefaultValues(getAppContext(), R.xml.preferences, false);

            //Editable text box settings. Picked up as their text representation.
            EditTextPreference hostPref = (EditTextPreference) findPreference("pref_server_host");
            hostPref.setSummary(hostPref.getText());

            EditTextPreference instancePref = (EditTextPreference) findPreference("pref_server_instance");
            instancePref.setSummary(instancePref.getText());

            EditTextPreference userPref = (EditTextPreference) findPreference("pref_account_username");
            userPref.setSummary(userPref.getText());

            EditTextPreference passwordPref = (EditTextPreference) findPreference("pref_account_password");
            String password = passwordPref.getText();
            int passLength = password == null ? 0 : password.trim().length();

            if (passLength > 0) {
                // Only a password that is non-blank after trimming gets the fixed mask; an empty
                // one leaves the summary unset.
                passwordPref.setSummary("********");
            }

            refreshDomains(true);
            // Cleared last so that hasChanged reports only changes made after this setup.
            preferencesChanged = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Listening only between onResume and onPause keeps change callbacks away from a fragment
        // that is not in the foreground.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        if (domainLoader != null) {
            domainLoader.cancel(true);
            domainLoader = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Updates the summary of a changed preference. Note that checkBox settings
     * are picked up as their boolean state (enabled or not, rather than a string).
     *
     * @param sharedPreferences The prefs being changed.
     * @param key               The key of the changed preference.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Preference pref = findPreference(key);

        //If the updated setting is a checkBox, show enabled or disabled in the summary text box.
        if (pref instanceof CheckBoxPreference) {

            boolean checked = sharedPreferences.getBoolean(key, false);
            String enabledText = checked ? getString(R.string.misc_enabled) : getString(R.string.misc_disabled);

            pref.setSummary(enabledText);
            // Any checkbox change re-queries the domains, this time with toasts enabled.
            refreshDomains(false);
        }

        if (pref instanceof ListPreference) {
            // Any ListPreference change is handled as the domain list, and its summary comes from
            // the stored pref_account_domain value.
            updateDomainSummary((ListPreference) pref);
        }

        //If the updated setting is regular editable textBox, retrieve the text and apply to text summary.
        if (pref instanceof EditTextPreference) {

            String newValue = sharedPreferences.getString(key, "");

            if (key.equals("pref_account_password")) {
                //Hide the password from view.
                newValue = newValue != null && newValue.length() > 0 ? "********" : "";
            }

            pref.setSummary(newValue);

            // Host and instance decide where domains come from, so changing either reloads the
            // domain list.
            if (key.equals("pref_server_host") || key.equals("pref_server_instance")) {
                refreshDomains(false);
            }
        }

        // Set for every key, including keys with no matching preference on this screen.
        preferencesChanged = true;
    }
}
