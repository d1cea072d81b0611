/*
 * Drives the request list end to end under Robolectric: the app logs in from the Launcher against
 * the local desk server, RequestNavPanel shows a RequestListFragment, and the tests read the rows
 * back through its list adapter. The class setup restarts the shared server on a copy of the data
 * with one added filter that matches nothing. openList and openRequest are the entry paths the
 * other view tests reuse. row, views, texts and text read what the adapter renders, and pull sends
 * the touch sequence that starts a refresh.
 */
package com.ralnetix.service.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.ui.preferences.RequestListFragment;

import deskserver.DeskServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The request list of a filter. Also holds the steps the request view tests share. */
@RunWith(RobolectricTestRunner.class)
public class RequestListTest extends DeskServerCase {

    /** Serves the shipped data plus filter 4, which matches no request. */
    @BeforeClass
    public static void serverWithEmptyFilter() throws Exception {
        // The copy goes to a fresh temp directory, so this class never writes to the shipped data
        // file.
        Path dir = Files.createTempDirectory("desk");
        // String.replace inserts filter 4 after every element that ends in statuses="4,5,8"; if
        // that text is absent, no filter 4 is added and emptyFilterShowsEmptyFooter fails. Status
        // 99 is what leaves the filter without requests.
        Files.writeString(dir.resolve("desk.xml"), Files.readString(Paths.get("stubs/data/desk.xml")).replace(
                "statuses=\"4,5,8\"/>", "statuses=\"4,5,8\"/><filter id=\"4\" name=\"Empty\" statuses=\"99\"/>"));
        // The link gives the temp directory the same files entry that sits beside the shipped
        // desk.xml.
        Files.createSymbolicLink(dir.resolve("files"), Paths.get("stubs/data/files").toAbsolutePath());
        // The running server is stopped before its replacement starts on port 0, a free port the
        // system picks; the tests then reach it through the same server field.
        server.stop();
        server = DeskServer.start(0, dir.resolve("desk.xml"));
    }

    /** Connects from the Launcher as tech and shows the filter's list in RequestNavPanel. */
    static RequestListFragment openList(int filterId) {
        configure("tech", "tech123");
        // This preference chooses which filter the list opens with. commit writes it
        // synchronously, so it is in place before the launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("dataMgr.initialFilter", filterId).commit();
        Intent next = LauncherTest.launch();
        // The launch must hand over to RequestNavPanel; any other target fails here, before the
        // panel is built.
        assertEquals(RequestNavPanel.class.getName(), next.getComponent().getClassName());
        Activity panel = Robolectric.buildActivity(RequestNavPanel.class, next).setup().get();
        // A one-slot array lets the lambda keep the fragment it finds, because captured locals
        // must be effectively final.
        Fragment[] list = new Fragment[1];
        // Both conditions are needed because the adapter can still be null after the fragment is
        // attached; returning earlier would give callers a null adapter.
        waitFor(() -> (list[0] = panel.getFragmentManager().findFragmentById(R.id.requestNavPanelFrame)) != null
                && ((RequestListFragment) list[0]).getListAdapter() != null);
        return (RequestListFragment) list[0];
    }

    /** Taps the request's row and opens the RequestContainer that the tap starts. */
    static RequestContainer openRequest(String id) {
        RequestListFragment list = openList(1);
        row(list, id).performClick();
        Activity panel = list.getActivity();
        // peekNextStartedActivity leaves the intent in place while polling; getNextStartedActivity
        // then takes it off, so later checks see only newer starts.
        waitFor(() -> shadowOf(panel).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(RequestContainer.class, shadowOf(panel).getNextStartedActivity()).setup().get();
    }

    /**
     * Finds the row whose adapter item id equals the request id and builds a fresh view with no
     * convert view, so the result shows the adapter's current data rather than the view on screen.
     * An id that is not a number throws NumberFormatException, and an id that is not listed fails
     * the test.
     */
    static View row(RequestListFragment list, String id) {
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == Long.parseLong(id)) return adapter.getView(i, null, list.getListView());
        }
        throw new AssertionError(id + " is not listed");
    }

    /** A downward pull on the refresh layout. */
    static void pull(View layout) {
        // All three events share down time t. The pointer drags from y 10 to y 400 at x 50, which
        // is 390 pixels downward, and lifts 60 ms after the press.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** The text views with this id under root, in order. */
    static List<TextView> views(View root, int id) {
        // Walks the tree depth first in pre-order, root first and then each child subtree in child
        // order, so the results follow layout order. A matching view that is not a TextView throws
        // ClassCastException.
        List<TextView> out = new ArrayList<>();
        if (root.getId() == id) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /**
     * Returns the text of each view that views finds, in the same order.
     */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (TextView view : views(root, id)) out.add(view.getText().toString());
        return out;
    }

    /**
     * Reads the first view with this id under row; throws NullPointerException when row has none.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Footer positions come after the data rows in the list's adapter, so with one footer the last
     * position is the footer. Returns null when no footer is attached.
     */
    private static TextView footer(ListView view) {
        return view.getFooterViewsCount() == 0 ? null
                : (TextView) view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view);
    }

    /**
     * The filter holds 30 requests. The first page shows 25, the next page brings the total to 30
     * and removes the footer, and a pull refresh reloads the data while keeping every loaded row.
     */
    @Test
    public void rowsNextPageAndPullToRefresh() {
        RequestListFragment list = openList(1);
        assertEquals(25, list.getListAdapter().getCount());
        View row = row(list, "1001");
        assertEquals("Printer jams on floor 3", text(row, R.id.requestSubjectLine));
        assertEquals("Ann Smith, Finance", text(row, R.id.requestContactLine));
        assertEquals("1001", text(row, R.id.requestIdField));
        assertEquals("In Progress", text(row, R.id.requestStatusField));
        assertFalse(text(row, R.id.requestDateField).isEmpty());
        assertEquals("The printer on floor 3 jams on every second page.  Photo of the display:",
                text(row, R.id.requestDescriptionLine));
        ImageView icon = row(list, "1003").findViewById(R.id.requestProcessIcon);
        assertEquals("Change request", icon.getContentDescription());
        // The icon is matched by the resource its drawable was created from, which the Robolectric
        // shadow records.
        assertEquals(R.drawable.p_c, shadowOf(icon.getDrawable()).getCreatedFromResId());

        TextView footer = footer(list.getListView());
        assertEquals(list.getString(R.string.requestList_loadNextPage), footer.getText().toString());
        footer.performClick();
        // Once all 30 are shown there is no further page, so the footer goes away.
        waitFor(() -> list.getListAdapter().getCount() == 30);
        assertEquals(0, list.getListView().getFooterViewsCount());

        Service app = (Service) RuntimeEnvironment.getApplication();
        Request cached = app.getDataManager().getRequest("1001");
        // Changing the cached copy proves the refresh fetches from the server, because only a
        // reload brings back "In Progress".
        cached.setStatus("stale");
        pull(list.getView());
        // row builds a new view on every poll, so the wait sees the adapter's updated data.
        waitFor(() -> "In Progress".equals(text(row(list, "1001"), R.id.requestStatusField)));
        // The refresh keeps both loaded pages and does not fall back to 25 rows.
        assertEquals(30, list.getListAdapter().getCount());
    }

    /**
     * Request 1002 starts without its extra fields. The first tap loads them and only then starts
     * RequestContainer, with the id passed as an extra.
     */
    @Test
    public void tapLoadsDetailsThenOpensRequest() {
        RequestListFragment list = openList(1);
        Service app = (Service) RuntimeEnvironment.getApplication();
        assertFalse(app.getDataManager().getRequest("1002").hasExtraFieldsSet());
        row(list, "1002").performClick();
        Activity panel = list.getActivity();
        waitFor(() -> shadowOf(panel).peekNextStartedActivity() != null);
        Intent open = shadowOf(panel).getNextStartedActivity();
        assertEquals(RequestContainer.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("com.ralnetix.service.android.data.Request.requestId"));
        assertTrue(app.getDataManager().getRequest("1002").hasExtraFieldsSet());

        // With the details loaded, a second tap opens the request at once.
        row(list, "1002").performClick();
        // This is read without waitFor, so the start must already have happened inside
        // performClick.
        assertNotNull(shadowOf(panel).getNextStartedActivity());
    }

    /**
     * Filter 4 from the class setup matches nothing, so the list has no rows and its footer is a
     * plain message with no click listener.
     */
    @Test
    public void emptyFilterShowsEmptyFooter() {
        RequestListFragment list = openList(4);
        assertEquals(0, list.getListAdapter().getCount());
        TextView footer = footer(list.getListView());
        assertEquals(list.getString(R.string.requestList_emptyList), footer.getText().toString());
        assertFalse(footer.hasOnClickListeners());
    }
}
