/*
 * Checks the navigation drawer of RequestNavPanel after a real login through the Launcher. The
 * drawer lists fixed items, then a header, then one row per filter. Choosing a filter shows its
 * RequestListFragment, titles the action bar, checks the row and stores the filter id in
 * preferences, and the next opening of the panel reads that id. The other rows start screens and
 * leave the filter row checked, while a missing data manager sends the user back to the Launcher.
 * Loading is asynchronous, so waitForFilter and waitFor hold the test until the expected state
 * appears.
 */
package com.ralnetix.service.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.R;
import com.ralnetix.service.android.ui.drawer.DrawerItem;
import com.ralnetix.service.android.ui.preferences.RequestListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavPanelTest extends DeskServerCase {

    /**
     * Both fields are replaced together by open, so the drawer always belongs to the current
     * screen.
     */
    private RequestNavPanel screen;
    private ListView drawer;

    @Before
    public void connect() {
        configure("tech", "tech123");
        // The panel is built from the very intent the Launcher started, so any extras it carries
        // reach the panel.
        open(LauncherTest.launch());
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(RequestNavPanel.class, intent).setup().get();
        drawer = screen.findViewById(R.id.requestNavPanelList);
    }

    /** Waits until the request list of the filter is shown, checked and titled. */
    private void waitForFilter(int filterId, String title) {
        waitFor(() -> {
            // The frame holds the request list once it has loaded, and the list's arguments carry
            // the chosen filter id.
            Fragment shown = screen.getFragmentManager().findFragmentById(R.id.requestNavPanelFrame);
            return shown instanceof RequestListFragment
                    && shown.getArguments().getInt("selectedFilterId") == filterId;
        });
        assertEquals(title, screen.getActionBar().getTitle());
        assertEquals(title, ((DrawerItem) drawer.getItemAtPosition(drawer.getCheckedItemPosition())).getTitle());
        // The default of -1 makes a missing stored filter fail the check.
        assertEquals(filterId, LauncherTest.prefs().getInt("dataMgr.initialFilter", -1));
    }

    private void click(int position) {
        // No row view is passed, so the drawer's click handling must work from the position alone.
        drawer.performItemClick(null, position, position);
    }

    @Test
    public void drawerItemsAndFilterSelection() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) titles.add(((DrawerItem) drawer.getItemAtPosition(i)).getTitle());
        // Positions 0 to 2 are the fixed items, 3 is the filters header and 4 onward hold one row
        // per filter, so filter 2 sits at 5 and filter 3 at 6.
        assertEquals(List.of(screen.getString(R.string.misc_dashboard), screen.getString(R.string.app_name),
                screen.getString(R.string.misc_settings), screen.getString(R.string.requestNavPanel_filters),
                "All Requests", "Open Requests", "Closed Requests"), titles);

        waitForFilter(1, "All Requests"); // nothing remembered: the first filter
        click(5);
        waitForFilter(2, "Open Requests");

        open(new Intent(screen, RequestNavPanel.class)); // the remembered filter opens next time
        waitForFilter(2, "Open Requests");

        // the session was lost meanwhile: a filter sends the user back to the Launcher
        LauncherTest.app().setDataManager(null);
        // Earlier starts are cleared so the wait below sees only the start caused by this click.
        shadowOf(screen).clearNextStartedActivities();
        click(6);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Launcher.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherItemsStartTheirScreensAndKeepTheFilterChecked() {
        waitForFilter(1, "All Requests");
        shadowOf(screen).clearNextStartedActivities();
        // Index 1 opens the server's URL as intent data rather than a class, hence the choice made
        // in the comparison below.
        String[] started = {Dashboard.class.getName(), server.getUrl(), Settings.class.getName()};
        for (int i = 0; i < 3; i++) {
            click(i);
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(started[i], i == 1 ? next.getDataString() : next.getComponent().getClassName());
            // The first filter row, at position 4, stays checked after each start.
            assertEquals(4, drawer.getCheckedItemPosition());
        }
        click(3); // the header does nothing
        // Idling the looper for a second gives any delayed start time to happen before the test
        // checks that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(4, drawer.getCheckedItemPosition());
    }
}
