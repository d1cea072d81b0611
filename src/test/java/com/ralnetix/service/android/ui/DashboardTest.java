/*
 * Checks the dashboard against the server's own reports. Each section's rows must equal what a
 * separate ServiceClient fetches directly, and the SLA dial must show the success percentage. A
 * pull-down gesture must refresh both. Further tests drive the dial colour thresholds and a
 * refresh whose login fails, and check RequestSummary's percent parsing.
 */
package com.ralnetix.service.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.R;
import com.ralnetix.service.android.model.RequestSummary;
import com.ralnetix.service.android.requests.ServerConnection;
import com.ralnetix.service.android.security.PasswordEncoder;
import com.ralnetix.service.android.ui.preferences.DashboardFragment;
import com.ralnetix.service.soapclient.ServiceClient;
import com.ralnetix.service.soapclient.ServiceClientFactory;
import com.ralnetix.service.soapclient.model.RequestFields;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends DeskServerCase {

    private Dashboard screen;
    private DashboardFragment fragment;
    private ServiceClient desk;

    /**
     * Each test logs in through the launcher before building the dashboard. desk is a direct
     * client for the same user that reads and changes server data without going through the app.
     */
    @Before
    public void open() throws Exception {
        configure("tech", "tech123");
        LauncherTest.launch();
        screen = Robolectric.buildActivity(Dashboard.class).setup().get();
        fragment = (DashboardFragment) screen.getFragmentManager().findFragmentById(R.id.dashboardFrame);
        desk = ServiceClientFactory.create(new URL(server.getUrl()));
        desk.setUserId("tech");
        desk.setAuthKey("tech123");
        desk.connect();
    }

    /** The texts of each row of a section, joined by spaces. */
    private List<String> rows(int section) {
        // Joins the visible TextViews of each row, in child order, with single spaces; hidden ones
        // are skipped.
        ViewGroup content = screen.findViewById(section);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            ViewGroup entry = (ViewGroup) content.getChildAt(i);
            for (int j = 0; j < entry.getChildCount(); j++) {
                View v = entry.getChildAt(j);
                if (v instanceof TextView && v.getVisibility() == View.VISIBLE) row.append(((TextView) v).getText()).append(' ');
            }
            rows.add(row.toString().trim());
        }
        return rows;
    }

    /**
     * Keeps the first five entries in the map's iteration order, each as key and value joined by a
     * space, which is the form the section rows are compared in.
     */
    private static List<String> top(Map<?, ?> report) {
        List<String> rows = new ArrayList<>();
        for (Map.Entry<?, ?> e : report.entrySet()) if (rows.size() < 5) rows.add(e.getKey() + " " + e.getValue());
        return rows;
    }

    private org.achartengine.GraphicalView dial() {
        return screen.findViewById(Integer.MAX_VALUE);
    }

    /**
     * Cuts the final character, the percent sign, from text such as 87.5% before parsing it as a
     * double.
     */
    private double serverSla() throws Exception {
        String percent = (String) desk.getSlaAchievement().get("SUCCESS_PERCENT");
        return Double.parseDouble(percent.substring(0, percent.length() - 1));
    }

    /**
     * A down at y=10, a move to y=400 after 50 ms and an up 10 ms later make a 390-pixel downward
     * drag, which starts the fragment's refresh.
     */
    private void pull() {
        View layout = fragment.getView();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void sectionsShowTheServerReportsAndRefresh() throws Exception {
        assertEquals(top(desk.getRequestsByTopTypes()), rows(R.id.dashboardRequestsByTypeContent));
        assertEquals(top(desk.getRequestsByTopOrgUnits()), rows(R.id.dashboardRequestorsContent));
        assertEquals(List.of(5, 4), List.of(rows(R.id.dashboardRequestsByTypeContent).size(),
                rows(R.id.dashboardRequestorsContent).size())); // top five of six classifications, four org units
        List<String> last30 = new ArrayList<>();
        Map<?, ?> types = desk.getRequestTypes();
        // The last-30-days rows follow this fixed type order, each showing count then share.
        for (String type : new String[] {"SERVICE_REQUEST_STRING", "INCIDENT_STRING", "PROBLEM_STRING", "CHANGE_STRING",
                "DEPLOYMENT_TASK_STRING"}) {
            Object[] countAndShare = (Object[]) types.get(type);
            last30.add(countAndShare[0] + " " + countAndShare[1]);
        }
        last30.add(""); // the blank closing row
        assertEquals(last30, rows(R.id.dashboardLast30DaysContent));
        double before = serverSla();
        assertEquals(before, dial().getSeries().getValue(0), 0.001);

        // the server changes (request 1001 resolved before it is due), then a pull shows it
        RequestFields resolved = new RequestFields();
        resolved.setStatusId(4);
        desk.updateRequest("1001", resolved, null);
        double after = serverSla();
        // The change must move the server's figure; otherwise the wait below would pass without
        // any refresh.
        assertNotEquals(before, after, 0.001);
        pull();
        // Passes only once the dial shows the new value. isRefreshing must then be false, so the
        // refresh indicator was cleared.
        waitFor(() -> Math.abs(dial().getSeries().getValue(0) - after) < 0.001);
        assertEquals(false, fragment.isRefreshing());
    }

    @Test
    public void dialColourFollowsSlaAndFailedRefreshKeepsTheData() {
        RequestSummary summary = LauncherTest.app().getDataManager().getSummary();
        Map<String, String> sla = new HashMap<>();
        // The same map stays in the summary and is changed in place; each onResult(true) redraws
        // the dial from it.
        summary.setSlaAchievement(sla);
        // 80 and above is green, 50 up to below 80 is yellow, and below 50 is red. 79,9 is read as
        // 79.9, and a bare % counts as 0.
        for (Object[] c : new Object[][] {{"80.0%", Color.GREEN}, {"79,9%", Color.YELLOW}, {"50%", Color.YELLOW},
                {"49.9%", Color.RED}, {"%", Color.RED}}) {
            sla.put("SUCCESS_PERCENT", (String) c[0]);
            fragment.onResult(true);
            assertEquals((String) c[0], c[1], dial().getRenderer().getSeriesRendererAt(0).getColor());
        }

        // a refresh whose login is refused: a toast, and the dashboard keeps what it showed
        List<String> shown = rows(R.id.dashboardRequestorsContent);
        // Swapping the shared connection for one with a wrong password makes the next refresh's
        // login fail.
        LauncherTest.app().setCommsManager(new ServerConnection(host(), "Desk", "tech",
                PasswordEncoder.getInstance().encrypt("wrong"), "-1", false));
        pull();
        String failed = screen.getString(R.string.errors_unableToLoadDashboard);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown, rows(R.id.dashboardRequestorsContent));
        assertEquals(false, fragment.isRefreshing());
    }

    @Test
    public void successPercentParsing() {
        // A fresh summary and one without a SUCCESS_PERCENT entry both give 0. A comma or a point
        // works as the decimal mark, and a bare % gives 0.
        RequestSummary summary = new RequestSummary();
        assertEquals(0, summary.getSuccessPercent(), 0);
        summary.setSlaAchievement(new HashMap<>()); // no success entry
        assertEquals(0, summary.getSuccessPercent(), 0);
        for (String[] c : new String[][] {{"87,5%", "87.5"}, {"100.0%", "100"}, {"%", "0"}}) {
            summary.setSlaAchievement(new HashMap<>(Map.of("SUCCESS_PERCENT", c[0])));
            assertEquals(c[0], Double.parseDouble(c[1]), summary.getSuccessPercent(), 0.0001);
        }
    }
}
