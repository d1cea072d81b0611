/*
 * Runs RequestLoader against the local server, where filter 1 holds 30 requests, to check how many
 * pages a refresh reloads at 25 requests per page.
 */
package com.ralnetix.service.android.requests;

import static org.junit.Assert.assertEquals;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.security.PasswordEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page counts of reloadFilter: a refresh reloads the pages that were loaded, 25 requests a page. */
@RunWith(RobolectricTestRunner.class)
public class RequestLoaderTest extends DeskServerCase {

    @Test
    public void refreshReloadsTheLoadedPages() throws Exception {
        ServerConnection connection = new ServerConnection(host(), "Desk", "tech",
                PasswordEncoder.getInstance().encrypt("tech123"), "-1", false);
        RequestLoader loader = new RequestLoader();
        loader.connect(connection, 1);
        // connect loads page 0 of the filter together with its total count: 25 requests loaded out
        // of 30.
        assertEquals(Integer.valueOf(30), loader.getRequestCount(1));
        assertEquals(25, loader.getRequests(1).size());

        // One page loaded: the refresh keeps one page.
        loader.refreshFilter(1);
        assertEquals(25, loader.getRequests(1).size());
        // getPagesLoaded holds the index of the last page loaded, so 0 means one page and 1 means
        // two.
        assertEquals(Integer.valueOf(0), loader.getPagesLoaded(1));

        // Two pages loaded (30 requests): the refresh reloads both.
        connection.login();
        loader.loadPage(1, 1);
        connection.logout();
        assertEquals(30, loader.getRequests(1).size());
        loader.refreshFilter(1);
        assertEquals(30, loader.getRequests(1).size());
        assertEquals(Integer.valueOf(1), loader.getPagesLoaded(1));

        // A filter without requests is stored as an empty page 0.
        loader.refreshFilter(99);
        assertEquals(Integer.valueOf(0), loader.getRequestCount(99));
        assertEquals(0, loader.getRequests(99).size());
        assertEquals(Integer.valueOf(0), loader.getPagesLoaded(99));
    }
}
