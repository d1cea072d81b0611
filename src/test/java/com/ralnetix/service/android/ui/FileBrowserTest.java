/*
 * Drives the FileBrowser activity under Robolectric on a real folder tree created in the external
 * storage directory. It reads the list through the list view's adapter and clicks entries by the
 * label they show. shown and click share that list view, so click finds a row's position from the
 * same labels the assertions compare, and folder reads the header text. One test walks down and
 * back up the tree and then picks a file, checking the OK result, its file URI and its path extra.
 * The other checks that cancel finishes with RESULT_CANCELED.
 */
package com.ralnetix.service.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetix.service.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file browser, started at the external storage directory. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * Labels come from each adapter item's toString, in adapter order, so they include the Up row
     * and the empty-folder row as well as real entries.
     */
    static List<String> shown(FileBrowser browser) {
        ListAdapter adapter = ((ListView) browser.findViewById(R.id.fileBrowserListView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).toString());
        return names;
    }

    static void click(FileBrowser browser, String name) {
        ListView list = browser.findViewById(R.id.fileBrowserListView);
        // indexOf gives -1 for a label that is not listed, and the assertion turns that into a
        // readable failure instead of a click at a bad position.
        int position = shown(browser).indexOf(name);
        assertTrue(name + " is not shown", position >= 0);
        // The row view is built by the adapter so the click carries a real view; the position also
        // serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String folder(FileBrowser browser) {
        return ((TextView) browser.findViewById(R.id.fileBrowserDirTextView)).getText().toString();
    }

    @Test
    public void listsEntersFoldersGoesUpAndPicksFile() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // mkdirs creates docs and docs/sub together and returns false if they already exist, so
        // the storage directory must not hold them beforehand.
        assertTrue(new File(root, "docs/sub").mkdirs());
        File picked = new File(root, "docs/a.txt");
        // The && chain stops at the first failed creation. The dot-file exists only so the first
        // listing can show that it is left out.
        assertTrue(picked.createNewFile() && new File(root, "Top.txt").createNewFile() && new File(root, ".hidden").createNewFile());

        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
        // Only docs and Top.txt are expected at the root, so .hidden is not listed.
        assertEquals(Arrays.asList("docs", "Top.txt"), shown(browser));
        assertEquals("Internal storage", folder(browser));
        click(browser, "docs");
        // Inside a folder an Up row comes first and names the parent, and the root is named
        // Internal storage rather than by its path.
        assertEquals(Arrays.asList("Up to Internal storage", "a.txt", "sub"), shown(browser));
        click(browser, "sub");
        // An empty folder shows a placeholder row after its Up row.
        assertEquals(Arrays.asList("Up to docs", "This folder is empty"), shown(browser));
        assertEquals("sub", folder(browser));
        click(browser, "Up to docs");
        assertEquals("docs", folder(browser));
        click(browser, "Up to Internal storage");
        assertEquals(Arrays.asList("docs", "Top.txt"), shown(browser));

        // A file can only be picked from its own folder, so the walk down is repeated.
        click(browser, "docs");
        click(browser, "a.txt");
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The pick is returned twice: as a file URI in the intent data and as the absolute path
        // under the extra key.
        assertEquals(Uri.fromFile(picked), shadowOf(browser).getResultIntent().getData());
        assertEquals(picked.getAbsolutePath(),
                shadowOf(browser).getResultIntent().getStringExtra("com.ralnetix.service.android.ui.FileBrowser.filePath"));
    }

    @Test
    public void cancelReturnsCanceled() {
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
        browser.findViewById(R.id.fileBrowserCancelButton).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
    }
}
