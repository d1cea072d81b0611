/*
 * Tests the request editor, reached through menu item 1007, and its save, done through item 1009,
 * against the test server. The server is restarted before each test so that earlier edits do not
 * carry over. Each test opens a request with RequestDetailTest's helpers, fills the editor's
 * widgets and saves. It then checks the result both on screen and through a second session's SOAP
 * client, which reads the stored status and notes. The editor shows either a status row or an
 * approval row depending on the request. Refusals, bad input and server errors each end in a toast
 * instead of a saved change.
 */
package com.ralnetix.service.android.ui;

import static com.ralnetix.service.android.ui.RequestDetailTest.menu;
import static com.ralnetix.service.android.ui.RequestDetailTest.open;
import static com.ralnetix.service.android.ui.RequestDetailTest.session;
import static com.ralnetix.service.android.ui.RequestDetailTest.shown;
import static com.ralnetix.service.android.ui.RequestDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.R;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.model.RequestState;
import com.ralnetix.service.android.ui.preferences.RequestEditFragment;
import com.ralnetix.service.android.ui.preferences.RequestViewFragment;
import com.ralnetix.service.soapclient.ServiceClient;
import com.ralnetix.service.soapclient.model.CustomRequestFields;
import com.ralnetix.service.soapclient.model.RequestFields;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestEditTest extends DeskServerCase {

    /** Each test starts from the data file, as edits change the server. */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    private static View editor(RequestContainer screen) {
        // The check fails at once if the menu item was refused and the view screen stayed.
        menu(screen, 1007);
        assertTrue(shown(screen) instanceof RequestEditFragment);
        return shown(screen).getView();
    }

    @Test
    public void stateChangeWithTemplatedNoteReachesServer() throws Exception {
        RequestContainer screen = open("1001");
        View edit = editor(screen);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.requestEditStatusRow).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.requestEditApprovalRow).getVisibility());
        Spinner states = edit.findViewById(R.id.requestEditNextStateSpinner);
        Spinner templates = edit.findViewById(R.id.requestEditTemplateSpinner);
        // items prints the spinner in the same form as a list's toString, so a whole list compares
        // as one string.
        assertEquals("[In Progress, On Hold, Resolved]", items(states));
        assertEquals("[Select a template, Acknowledge, Resolved]", items(templates));

        // Choosing a template fills in the note with the customer's name, the request id and the
        // subject.
        templates.setSelection(1);
        EditText note = edit.findViewById(R.id.requestEditNoteText);
        // The filled note is waited for rather than read at once, because the template text is not
        // in place immediately.
        waitFor(() -> note.getText().toString().contains(
                "Hello Ann Smith,\n\nWe have received request 1001 (Printer jams on floor 3) and are working on it."));
        // Index 2 is Resolved in the list checked above, and the server afterwards reports
        // statusId 4.
        states.setSelection(2);
        ((EditText) edit.findViewById(R.id.requestEditNoteTimeText)).setText("15");
        ((CheckBox) edit.findViewById(R.id.requestEditPrivateCheckbox)).setChecked(true);
        menu(screen, 1009);

        // After the save the view fragment comes back, and its view must exist before texts reads
        // it.
        waitFor(() -> shown(screen) instanceof RequestViewFragment && shown(screen).getView() != null);
        waitFor(() -> texts(shown(screen).getView()).contains("We have received request 1001"));
        ServiceClient server = session().getSoapClient();
        assertEquals("4", server.getRequestDetail("1001").get("statusId"));
        // The first entry of the notes map is taken as the newest note.
        Map newest = (Map) server.getNotesDetail("1001", 0, 0).values().iterator().next();
        // Line breaks reach the server as <br/>, and the stored text ends with the technician's
        // name after the template body.
        assertEquals("Hello Ann Smith,<br/><br/>We have received request 1001 (Printer jams on floor 3) and are working"
                + " on it.<br/><br/>Terry Tech<br/><br/>", newest.get("noteContent"));
        // The private checkbox is stored as the string true.
        assertEquals("true", newest.get("notePrivate"));
    }

    @Test
    public void approvalVotesOnceThenEditorIsRefused() throws Exception {
        RequestContainer screen = open("1003");
        // no extra details: the template row is hidden
        LauncherTest.app().getDataManager().getRequest("1003").setExtraDetails(null);
        View edit = editor(screen);
        assertEquals(View.GONE, edit.findViewById(R.id.requestEditTemplateRow).getVisibility());
        // neither approve nor reject chosen: only the note is added
        ((EditText) edit.findViewById(R.id.requestEditNoteText)).setText("Question on the rollback plan.");
        menu(screen, 1009);
        waitFor(() -> shown(screen) instanceof RequestViewFragment);
        ServiceClient server = session().getSoapClient();
        // With neither approve nor reject chosen, the status stays 6 and the note count rises to
        // 2.
        assertEquals("6", server.getRequestDetail("1003").get("statusId"));
        assertEquals(2, server.getNotesDetail("1003", 0, 0).size());

        edit = editor(screen);
        // This time the request shows the approval row instead of the status row.
        assertEquals(View.GONE, edit.findViewById(R.id.requestEditStatusRow).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.requestEditApprovalRow).getVisibility());
        ((RadioGroup) edit.findViewById(R.id.requestEditApprovalAction)).check(R.id.requestEditApprove);
        ((EditText) edit.findViewById(R.id.requestEditNoteText)).setText("Approved <b>as</b> planned\r\nfor\n\rthe\rwindow");
        menu(screen, 1009);

        waitFor(() -> shown(screen) instanceof RequestViewFragment);
        Map values = server.getRequestDetail("1003");
        // Approving moved the request to status 7 and recorded the vote.
        assertEquals("7", values.get("statusId"));
        assertEquals("true", values.get("userHasVoted"));
        // only < and > are escaped, and each kind of line break becomes one <br/>
        assertEquals("Approved &lt;b&gt;as&lt;/b&gt; planned<br/>for<br/>the<br/>window",
                ((Map) server.getNotesDetail("1003", 0, 0).values().iterator().next()).get("noteContent"));
        menu(screen, 1007);
        // After the vote the editor is refused with the same toast as a request that is not
        // editable.
        assertEquals("Request 1003 cannot be edited.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(screen) instanceof RequestViewFragment);
    }

    @Test
    public void editorOpensOnlyForEditableRequestsWithRequiredFields() {
        RequestContainer screen = open("1004");
        menu(screen, 1007);
        // 1004 is refused as not editable and 1005 because of empty required fields; both stay on
        // the view fragment.
        assertEquals("Request 1004 cannot be edited.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(screen) instanceof RequestViewFragment);

        screen = open("1005");
        menu(screen, 1007);
        assertEquals("Request 1005 has required fields without a value and cannot be edited here.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(shown(screen) instanceof RequestViewFragment);
    }

    @Test
    public void blankNoteRefusalAndVoteElsewhereGiveToasts() throws Exception {
        RequestContainer screen = open("1002");
        Request request = LauncherTest.app().getDataManager().getRequest("1002");
        // Adds a next state the server does not know; the last spinner entry, chosen below, is
        // expected to be this state and to force a failed change.
        request.getNextStates().put("x", new RequestState("x", "Bogus"));
        View edit = editor(screen);
        EditText note = edit.findViewById(R.id.requestEditNoteText);
        // Whitespace and newlines count as blank, and the toast appears at once, with no wait.
        note.setText(" \n ");
        menu(screen, 1009);
        assertEquals("Enter a note for request 1002.", ShadowToast.getTextOfLatestToast());

        // the server refuses a negative time spent; its message reaches the toast
        note.setText("Checked the VPN client logs.");
        ((EditText) edit.findViewById(R.id.requestEditNoteTimeText)).setText("-5");
        menu(screen, 1009);
        // The server's own message follows the colon.
        waitFor(() -> "Unable to update request 1002: Invalid time spent: -5".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the editor stays open with its input for another try.
        assertTrue(shown(screen) instanceof RequestEditFragment);
        ServiceClient server = session().getSoapClient();
        // There is still a single note, so the failed save added none.
        assertEquals(1, server.getNotesDetail("1002", 0, 0).size());

        // a time that is no number closes the dialog with a toast and sends nothing
        ((EditText) edit.findViewById(R.id.requestEditNoteTimeText)).setText(".");
        menu(screen, 1009);
        // No wait is needed, because the number check fails before anything is sent.
        assertEquals("Enter the time spent on request 1002 as a number.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a state whose change fails is not reported as saved, nor stored on the request
        ((EditText) edit.findViewById(R.id.requestEditNoteTimeText)).setText("");
        Spinner states = edit.findViewById(R.id.requestEditNextStateSpinner);
        // The last entry is the unknown state added above.
        states.setSelection(states.getCount() - 1);
        menu(screen, 1009);
        waitFor(() -> "Unable to update request 1002: unknown error.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the local request nor the server's statusId changed.
        assertEquals("Open", request.getStatus());
        assertEquals("1", server.getRequestDetail("1002").get("statusId"));

        // a vote from elsewhere while the approval is open in the editor
        screen = open("1003");
        edit = editor(screen);
        RequestFields reject = new RequestFields();
        reject.setStatusId(8);
        // The other session sets status 8 after the editor has opened, so the approval row it
        // shows is out of date.
        server.updateRequest("1003", reject, new CustomRequestFields());
        ((RadioGroup) edit.findViewById(R.id.requestEditApprovalAction)).check(R.id.requestEditApprove);
        ((EditText) edit.findViewById(R.id.requestEditNoteText)).setText("Approved.");
        menu(screen, 1009);
        waitFor(() -> "Request 1003 can no longer be edited.".equals(ShadowToast.getTextOfLatestToast()));
        // The other session's change stands, and the late approval did not overwrite it.
        assertEquals("8", server.getRequestDetail("1003").get("statusId"));
    }

    private static String items(Spinner spinner) {
        StringBuilder sb = new StringBuilder("[");
        // Items appear through their toString, joined by commas inside square brackets.
        for (int i = 0; i < spinner.getCount(); i++) sb.append(i > 0 ? ", " : "").append(spinner.getItemAtPosition(i));
        return sb.append(']').toString();
    }
}
