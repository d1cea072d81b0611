/*
 * Runs the client library directly against the local desk server, with no Android screen involved.
 * connect logs in through ServiceClientFactory with session token -1, and refusal turns a call
 * that must fail into the message of its SoapClientException, so tests can compare the server's
 * texts. One test follows a session from login through reads and writes to disconnect; the other
 * shows how refusals and SOAP faults reach the caller.
 */
package com.ralnetix.service.soapclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnetix.service.soapclient.client.ServiceClient_v0860;
import com.ralnetix.service.soapclient.exceptions.SoapClientException;
import com.ralnetix.service.soapclient.model.CustomRequestFields;
import com.ralnetix.service.soapclient.model.RequestFields;
import com.ralnetix.service.soapclient.requests.AboutRequest;
import com.ralnetix.service.soapclient.requests.ReportRequest;

import com.ralnetix.service.android.DeskServerCase;

import deskserver.DeskServer;
import org.ksoap2.HeaderProperty;

import org.junit.Test;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

/** The client library on its own against the desk server stand-in (plain JUnit). */
public class ServiceClientTest extends DeskServerCase {

    /** A client of the factory, logged in as the app does (no LDAP source: token "-1"). */
    static ServiceClient connect(DeskServer s, String user, String password) throws Exception {
        // The factory builds the client from the service URL; the test below expects a
        // ServiceClient_v0860 from this server.
        ServiceClient client = ServiceClientFactory.create(new URL(s.getUrl()));
        client.setUserId(user);
        client.setAuthKey(password);
        // The token is set before connect, as the app does it.
        client.setSessionToken("-1");
        client.connect();
        return client;
    }

    /** The message of the SoapClientException that the call gives. */
    static String refusal(Callable<?> call) throws Exception {
        // Any other exception passes through to the test, and a call that returns normally fails
        // it.
        try {
            call.call();
        } catch (SoapClientException e) {
            return e.getMessage();
        }
        throw new AssertionError("no SoapClientException");
    }

    @Test
    public void clientCallsReachTheServer() throws Exception {
        ServiceClient client = connect(server, "tech", "tech123");
        assertTrue(client instanceof ServiceClient_v0860);
        // a URL whose path is the service alone
        assertTrue(ServiceClientFactory.create(new URL("http://" + host() + "/Desk")) instanceof ServiceClient_v0860);
        assertEquals("8.6.2", client.getServerInfo().getRelease());
        assertEquals("America/New_York", client.getServerInfo().getServerTimeZone());
        // The first header is the session cookie set at connect; it is kept so it can be replayed
        // after disconnect.
        HeaderProperty cookie = (HeaderProperty) client.getHeaders().get(0);
        assertEquals("cookie", cookie.getKey());
        assertTrue(cookie.getValue().contains("wosid="));

        assertEquals("{1=All Requests, 2=Open Requests, 3=Closed Requests}", client.getMyFilters().toString());
        String[] fields = {"subject", "status"};
        // Filter 2, 25 per page, page 0, only subject and status: 11 open requests, keyed by
        // request id.
        Map open = client.getMyTasks(2, 25, 0, fields, null);
        assertEquals(11, open.size());
        assertEquals("{subject=Printer jams on floor 3, status=In Progress}", open.get("1001").toString());
        // Page index 1 of filter 1 at 25 per page holds the last 5 of its 30 requests.
        assertEquals(5, client.getMyTasks(1, 25, 1, fields, null).size()); // page 2 of 30
        Map types = client.getRequestTypes();
        assertEquals(5, types.size());
        Object[] incidents = (Object[]) types.get("INCIDENT_STRING");
        assertEquals(2, incidents.length);
        assertTrue(incidents[1].toString().endsWith("%"));

        RequestFields state = new RequestFields();
        state.setStatusId(4);
        // A second user later reads status id 4 back as Resolved, which shows the update reached
        // the server and not just this client.
        client.updateRequest("1007", state, new CustomRequestFields());
        // The returned noteId is the key into the notes map that the second user reads below.
        String noteId = (String) client.addNoteToRequest("1007", "Cable replaced", true, new BigDecimal("15")).get("noteId");
        ServiceClient reader = connect(server, "sam", "sam123");
        assertEquals("Resolved", reader.getRequestDetail("1007").get("status"));
        Map note = (Map) reader.getNotesDetail("1007", 0, 0).get(noteId);
        assertEquals("Cable replaced", note.get("noteContent"));
        assertEquals("true", note.get("notePrivate"));
        assertEquals("Terry Tech", note.get("noteAuthor"));

        ServiceClient intruder = ServiceClientFactory.create(new URL(server.getUrl()));
        intruder.setUserId("tech");
        intruder.setAuthKey("wrong");
        intruder.setSessionToken("-1");
        // A wrong password fails at connect with the server's message.
        assertEquals("Invalid user name or password", refusal(intruder::connect));

        // disconnect ends the session on the server: its old cookie opens nothing any more
        client.disconnect();
        // The old cookie is put back so the next call carries the ended session; the refusal shows
        // the server itself has dropped it.
        client.getHeaders().add(cookie);
        assertEquals("No valid session: connect first", refusal(client::getMyFilters));
    }

    @Test
    public void refusalsAndFaultsBecomeSoapClientException() throws Exception {
        ServiceClient client = connect(server, "tech", "tech123");
        // checkResponse: success false throws with the server's message, which the client keeps
        // (not ready, message as getLastMessage) for the app to show; the next success clears it
        assertEquals("The note is empty", refusal(() -> client.addNoteToRequest("1001", "", false, BigDecimal.ZERO)));
        assertFalse(client.isReady());
        assertEquals("The note is empty", client.getLastMessage());
        // Any later successful call makes the client ready again.
        client.getMyFilters();
        assertTrue(client.isReady());

        // a SOAP Fault (the server's answer to an unknown operation) gives its fault string
        String ws = server.getUrl() + "/ws/";
        // Each request is sent to the other request's endpoint, where its operation is unknown, so
        // the server answers with a Fault.
        assertEquals("Unknown operation version on _Report/_About",
                refusal(() -> new AboutRequest(ws + "_Report").getAbout()));
        assertEquals("Unknown operation requestTypes on _About/_Report",
                refusal(() -> new ReportRequest(ws + "_About", client.getHeaders()).getRequestTypes()));
    }
}
