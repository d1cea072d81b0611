/*
 * Holds the helpers shared by the request screen tests, and tests the details page. open logs in
 * unless the application already has a data manager, loads one request's details in the order a
 * tap on the list would, and opens RequestContainer for that request. menu then picks an options
 * item and idles the main looper, so the fragment swap is finished before shown reads the frame.
 * texts flattens a view tree into one string for comparison, and session opens a separate server
 * login that changes data behind the screen's back. The test pins the default zone to UTC so the
 * shown dates can be compared with the server's New York times.
 */
package com.ralnetix.service.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.requests.ServerConnection;
import com.ralnetix.service.android.security.PasswordEncoder;
import com.ralnetix.service.android.task.CommsInitTask;
import com.ralnetix.service.android.task.RequestDetailsTask;
import com.ralnetix.service.android.task.ResultCallback;
import com.ralnetix.service.android.ui.preferences.RequestDetailFragment;
import com.ralnetix.service.soapclient.model.CustomRequestFields;
import com.ralnetix.service.soapclient.model.RequestFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RequestDetailTest extends DeskServerCase {

    /** Task result as a ResultCallback receives it. */
    static final class Result implements ResultCallback {
        /**
         * Stays null until the task reports, so a waiter can tell "no result yet" from a failure.
         */
        Boolean ok;
        @Override public void onResult(boolean succeeded) { ok = succeeded; }
        @Override public Application getApplication() { return RuntimeEnvironment.getApplication(); }
    }

    /** Connects as tech (filter 1's first page), loads the request's details as the list's tap does, opens its screen. */
    static RequestContainer open(String requestId) {
        configure("tech", "tech123");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Fixing filter 1 gives CommsInitTask a known first page to load.
        prefs.edit().putInt("dataMgr.initialFilter", 1).commit();
        Result connected = new Result(), loaded = new Result();
        // The login is skipped when a data manager remains from an earlier open in the same test,
        // so several opens share one session.
        if (((Service) RuntimeEnvironment.getApplication()).getDataManager() == null) {
            new CommsInitTask(connected, prefs).execute();
            waitFor(() -> connected.ok != null);
            assertTrue(connected.ok);
        }
        // The details are loaded before the screen is built, following the same order as a tap on
        // the list.
        new RequestDetailsTask(loaded).execute(requestId);
        waitFor(() -> loaded.ok != null);
        assertTrue(loaded.ok);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestContainer.class)
                .putExtra("com.ralnetix.service.android.data.Request.requestId", requestId);
        return Robolectric.buildActivity(RequestContainer.class, intent).setup().get();
    }

    /** Picks a menu item as the options menu would, and lets the fragment change happen. */
    static void menu(RequestContainer screen, int itemId) {
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
        // Idling the main looper runs the posted fragment transaction, so shown sees the new
        // fragment straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(RequestContainer screen) {
        return screen.getFragmentManager().findFragmentById(R.id.requestContainerFrame);
    }

    /** The texts of the view's tree, in order, joined by "|". */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Empty TextViews are skipped so blank labels add no stray separators; every text,
        // including the last, ends with a |.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, which fixes the order the
            // assertions depend on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** A session of its own on the server, as another technician would have. */
    static ServerConnection session() throws Exception {
        // The login uses the same technician's credentials as the app, with the password passed
        // through PasswordEncoder first.
        ServerConnection connection = new ServerConnection(host(), "Desk", "tech",
                PasswordEncoder.getInstance().encrypt("tech123"), "-1", false);
        connection.login();
        return connection;
    }

    @Test
    public void detailsShowRowsAndDatesInServerZoneAndRefresh() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        // A UTC default makes the device zone differ from the server's New York zone, so a missing
        // conversion would show up; the finally block restores the previous default.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            RequestContainer screen = open("1001");
            menu(screen, 1005);
            Fragment details = shown(screen);
            assertTrue(details instanceof RequestDetailFragment);
            String text = texts(details.getView());
            // Only the start and end of the text are fixed, because the dates in between depend on
            // the device formats and the update time.
            assertTrue(text, text.startsWith("Customer|Customer|Ann Smith|Organization|Finance|Phone|555-0101|"
                    + "Item|Item type|Printer|Item number|PR-0007|Criticality|Low|Item status|Deployed|Dates|Created|"));
            assertTrue(text, text.endsWith("|Request|Status|In Progress|Technician|Terry Tech|Team|Service Desk|"
                    + "Classification|Printing|Priority|High|Urgency|High|Impact|Department|Floor|3|"));
            // the server's New York time, shown in the device's zone and formats
            Map values = ((Service) screen.getApplication()).getDataManager().getRequest("1001").getValues();
            // Rebuilds the expected date text: the raw server value, read with the MM/dd/yyyy
            // HH:mm pattern in New York time, becomes an instant and is then formatted with the
            // device's own date and time formats.
            Date created = Date.from(LocalDateTime.parse((String) values.get("dateCreated"),
                    DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm")).atZone(ZoneId.of("America/New_York")).toInstant());
            String shown = android.text.format.DateFormat.getDateFormat(screen).format(created) + " "
                    + android.text.format.DateFormat.getTimeFormat(screen).format(created);
            assertTrue(text + " lacks " + shown, text.contains("|Created|" + shown + "|Updated|"));

            // another technician puts it on hold; a pull on the screen reloads the rows in place
            RequestFields onHold = new RequestFields();
            // The wait below expects this status to read On Hold once the screen reloads.
            onHold.setStatusId(3);
            session().getSoapClient().updateRequest("1001", onHold, new CustomRequestFields());
            View pulled = details.getView();
            long t = SystemClock.uptimeMillis();
            // A down event, a 390-pixel drag downward within 60 ms and an up event together make
            // the pull gesture.
            pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pulled.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
            pulled.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 400, 0));
            waitFor(() -> texts(details.getView()).contains("|Status|On Hold|"));
            // Apart from the status, the reloaded rows must match the first ones. The Updated
            // entries are stripped because the server-side change alters that time.
            assertEquals(text.replace("|Status|In Progress|", "|Status|On Hold|").replaceAll("\\|Updated\\|[^|]*\\|", ""),
                    texts(details.getView()).replaceAll("\\|Updated\\|[^|]*\\|", ""));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}
