/*
 * Drives attachment download and upload on the view of request 1001 against the local server.
 * Downloads go through a shadowed DownloadManager. The test inspects the queued request, checks
 * its session cookie against the server, then fakes completion by setting the status and sending
 * the completion broadcast. Uploads run the whole chain: clicking the attachments label, picking a
 * file in FileBrowser and handing its result to the container. The UploadService intent is then
 * run by hand before the test waits for the view to show the file.
 */
package com.ralnetix.service.android.ui;

import static com.ralnetix.service.android.ui.RequestListTest.openRequest;
import static com.ralnetix.service.android.ui.RequestListTest.texts;
import static com.ralnetix.service.android.ui.RequestListTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.view.View;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.ui.content.AttachmentStorage;
import com.ralnetix.service.android.ui.preferences.RequestViewFragment;
import com.ralnetix.service.android.ui.upload.UploadRequest;
import com.ralnetix.service.android.ui.upload.UploadService;
import com.ralnetix.service.soapclient.model.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/** Jobs 6 and 7: downloading an attachment of the request view, and uploading one through the file browser. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends DeskServerCase {

    /**
     * The request view fragment is the one placed in the container's requestContainerFrame.
     */
    private static RequestViewFragment view(RequestContainer container) {
        return (RequestViewFragment) container.getFragmentManager().findFragmentById(R.id.requestContainerFrame);
    }

    /** The attachment row that shows this name. */
    private static View findRow(View root, String name) {
        // Finds the name among the name fields and returns that field's parent, the row that takes
        // the click. This relies on views and texts listing the fields in the same order.
        return (View) views(root, R.id.requestAttachNameField).get(texts(root, R.id.requestAttachNameField).indexOf(name)).getParent();
    }

    /**
     * Sends a GET with the given cookie and returns only the status code; 200 and 403 below tell
     * an open session from a closed one.
     */
    private static int status(String url, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", cookie);
        return c.getResponseCode();
    }

    /**
     * True while the most recently shown dialog is still up; false when no dialog was ever shown.
     */
    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void downloadIsEnqueuedWithSessionCookieThenOpensAndClosesSession() throws Exception {
        RequestContainer container = openRequest("1001");
        findRow(view(container).getView(), "printer-log.txt").performClick();
        DownloadManager manager = (DownloadManager) container.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // The enqueue and the dialog closing both come after background work, so the test waits
        // for both.
        waitFor(() -> shadow.getRequestCount() == 1 && !dialogShowing());

        Cursor all = manager.query(new DownloadManager.Query());
        assertTrue(all.moveToFirst());
        long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
        var request = shadowOf(shadow.getRequest(id));
        String service = ((Service) container.getApplication()).getCommsManager().buildServiceUrl();
        // The expected link is the connection's service URL plus the download action for
        // IncidentAttachment with the attachment id.
        String url = service + "/wa/DownloadAction/downloadFile?entityName=IncidentAttachment&attachmentId=1";
        assertEquals(url, request.getUri().toString());
        // Files are saved in the request's case directory as <attachmentId>_<name>, here
        // 1_printer-log.txt.
        assertEquals(Uri.fromFile(new File(AttachmentStorage.getCaseDirectory("1001"), "1_printer-log.txt")),
                request.getDestination());
        String cookie = null;
        for (Pair<String, String> header : request.getRequestHeaders()) {
            if (header.first.equalsIgnoreCase("Cookie")) cookie = header.second;
        }
        // The cookie given to the download manager must name a live session: the server answers
        // 200 with it.
        assertEquals(200, status(url, cookie));

        // The shadow never finishes a download by itself, so success is set by hand and the
        // completion broadcast carries the download id.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        container.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> shadowOf(container).peekNextStartedActivity() != null);
        Intent open = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(request.getDestination(), open.getData());
        // cookie is reassigned in the loop above, so the lambda cannot capture it and needs this
        // final copy. After the file opens, the app ends that session, and the same request then
        // gets 403.
        String session = cookie;
        waitFor(() -> {
            try {
                return status(url, session) == 403;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void cachedFileOpensAndFailedStartClosesDialog() throws Exception {
        RequestContainer container = openRequest("1001");
        // With the file already in the case directory, the click opens it at once: no download is
        // queued and no waiting is needed.
        File cached = new File(AttachmentStorage.getCaseDirectory("1001"), "1_printer-log.txt");
        assertTrue(cached.createNewFile());
        findRow(view(container).getView(), "printer-log.txt").performClick();
        Intent open = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(cached), open.getData());
        assertEquals("text/plain", open.getType());

        // A link that is no download action starts nothing, and the progress dialog still closes.
        view(container).downloadAttachment("1001", server.getUrl() + "/wa/Other?attachmentId=9", "x.txt");
        waitFor(() -> !dialogShowing());
        assertEquals(0, shadowOf((DownloadManager) container.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void uploadThroughFileBrowserReachesServerAndReloads() throws Exception {
        RequestContainer container = openRequest("1001");
        View root = view(container).getView();
        // The file is written to external storage, where the file browser finds it by name.
        File file = new File(Environment.getExternalStorageDirectory(), "report.txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("report");
        }
        root.findViewById(R.id.requestViewAttachLabel).performClick();
        IntentForResult pick = shadowOf(container).getNextStartedActivityForResult();
        assertEquals(3001, pick.requestCode);
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, pick.intent).setup().get();
        FileBrowserTest.click(browser, "report.txt");
        assertTrue(browser.isFinishing());
        // Robolectric does not deliver activity results between activities by itself, so the
        // browser's result is handed to the container here. That in turn starts UploadService.
        shadowOf(container).receiveResult(pick.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // Robolectric only records started services; handleIntent runs the upload synchronously on
        // this thread.
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
        waitFor(() -> texts(root, R.id.requestAttachNameField).contains("report.txt"));
        assertEquals(container.getString(R.string.fileUpload_complete), ShadowToast.getTextOfLatestToast());
        // the progress notification is gone; the result stays
        ShadowNotificationManager notes = shadowOf((NotificationManager) container.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNull(notes.getNotification(2001));
        assertNotNull(notes.getNotification(2002));

        // The upload is checked on the server too, through a separate client that lists the
        // request's attachments.
        boolean listed = false;
        for (Object a : RequestViewTest.client().listAttachments("1001")) {
            listed |= "report.txt".equals(((Attachment) a).getName());
        }
        assertTrue(listed);

        // The server refuses a file for an unknown request: the failure toast gives an empty reason.
        UploadService.startUpload(new UploadRequest(container, "2", "9999", file.getPath()));
        // Each startUpload is a new service start, which is read back and run by hand as before.
        upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
        waitFor(() -> container.getString(R.string.fileUpload_error, "").equals(ShadowToast.getTextOfLatestToast()));
    }
}
