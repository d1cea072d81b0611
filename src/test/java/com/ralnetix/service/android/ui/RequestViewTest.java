/*
 * Checks the request screen reached by tapping a row: the subject, the description with its inline
 * image, the notes and attachments in display order, and a pull refresh. Before the refresh, a
 * second client of the same server uploads a file, so the change is made outside the app's own
 * data and only a reload can show it.
 */
package com.ralnetix.service.android.ui;

import static com.ralnetix.service.android.ui.RequestListTest.openRequest;
import static com.ralnetix.service.android.ui.RequestListTest.pull;
import static com.ralnetix.service.android.ui.RequestListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.R;
import com.ralnetix.service.android.ui.content.AttachmentStorage;
import com.ralnetix.service.soapclient.ServiceClient;
import com.ralnetix.service.soapclient.ServiceClientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** The request view of a request opened from the list, and its pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class RequestViewTest extends DeskServerCase {

    /** Another client of the server, logged in as tech. */
    static ServiceClient client() throws Exception {
        // Unlike ServiceClientTest.connect, this client sets no session token before connect.
        ServiceClient client = ServiceClientFactory.create(new URL(server.getUrl()));
        client.setUserId("tech");
        client.setAuthKey("tech123");
        client.connect();
        return client;
    }

    @Test
    public void showsSubjectHtmlNotesImageAttachmentsAndRefreshes() throws Exception {
        RequestContainer container = openRequest("1001");
        // Every field below is looked up by id under this fragment's root view.
        View root = container.getFragmentManager().findFragmentById(R.id.requestContainerFrame).getView();
        assertEquals("Printer jams on floor 3", ((TextView) root.findViewById(R.id.requestViewSubjectContent)).getText().toString());
        TextView description = root.findViewById(R.id.requestViewDescriptionContent);
        assertTrue(description.getText().toString().startsWith("The printer on floor 3 jams on every second page."));
        // texts walks the layout tree, so these lists follow the order in which notes and
        // attachments are laid out.
        assertEquals(Arrays.asList("Terry Tech", "Ann Smith"), texts(root, R.id.requestNoteAuthorField));
        List<String> notes = texts(root, R.id.requestNoteContentField);
        assertTrue(notes.get(0).startsWith("Fuser unit may be worn") && notes.get(1).startsWith("It started after"));
        assertEquals(Arrays.asList("screenshot.png", "printer-log.txt"), texts(root, R.id.requestAttachNameField));

        // The inline image is fetched into the case directory and shown at its size.
        waitFor(() -> AttachmentStorage.findAttachmentFile("1001", "2") != null && ((Spanned) description.getText())
                .getSpans(0, description.length(), ImageSpan.class)[0].getDrawable().getBounds().width() > 0);

        ServiceClient other = client();
        // uploadFile returns the new attachment's id, which must be positive.
        assertTrue(other.uploadFile("1001", "added.txt", new ByteArrayInputStream(new byte[] {1}), 1) > 0);
        pull(root);
        waitFor(() -> texts(root, R.id.requestAttachNameField).contains("added.txt"));
        // After the refresh the new file comes first, ahead of the two existing ones, and the
        // number of notes stays at two.
        assertEquals(Arrays.asList("added.txt", "screenshot.png", "printer-log.txt"), texts(root, R.id.requestAttachNameField));
        assertEquals(2, texts(root, R.id.requestNoteAuthorField).size());
        other.disconnect();
    }
}
