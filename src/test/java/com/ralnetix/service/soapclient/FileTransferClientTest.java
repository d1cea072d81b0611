/*
 * Checks how ServiceClient_v0800 builds its service URLs, and how files go up, are listed and come
 * back down. A second, plain HTTP server answers every path with the same text and records each
 * path it was asked for, so the tests can compare request paths and supply chosen
 * Content-Disposition headers. The desk server handles the real uploads and downloads. asked and
 * disposition are shared between the test thread and the plain server's handler thread.
 */
package com.ralnetix.service.soapclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralnetix.service.soapclient.client.ServiceClient_v0800;
import com.ralnetix.service.soapclient.model.Attachment;

import com.sun.net.httpserver.HttpServer;

import com.ralnetix.service.android.DeskServerCase;

import org.xmlpull.v1.XmlPullParserException;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Service URLs, file upload, listing and download of the client library. */
public class FileTransferClientTest extends DeskServerCase {

    /** Answers every request with plain text (and the Content-Disposition set), recording the paths asked for. */
    static HttpServer plain;
    /**
     * The list is thread-safe because the handler appends from the HTTP server's thread while the
     * test reads it.
     */
    static final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a value the test sets is seen by the handler thread; null means the reply has no
     * such header.
     */
    static volatile String disposition;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startPlainServer() throws Exception {
        // Binds to loopback only, on a port the system picks; a backlog of 0 means the system
        // default.
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        plain.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            // The request body is read in full before the reply is sent.
            ex.getRequestBody().readAllBytes();
            byte[] b = "plain text".getBytes(StandardCharsets.UTF_8);
            if (disposition != null) ex.getResponseHeaders().set("Content-Disposition", disposition);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        plain.start();
    }

    @AfterClass
    public static void stopPlainServer() {
        plain.stop(0);
    }

    private static String plainHost() {
        return "127.0.0.1:" + plain.getAddress().getPort();
    }

    @Test
    public void serviceUrlsWithAndWithoutCgiBin() throws Exception {
        // Cleared first so only the paths this test asks for are compared.
        asked.clear();
        // With a plain host the path starts with the instance name; when the host ends in
        // /cgi-bin, that segment takes the instance's place, as the expected list shows.
        for (String host : new String[] {plainHost(), plainHost() + "/cgi-bin"}) {
            ServiceClient client = new ServiceClient_v0800(host, "Desk", false);
            try {
                // The reply is not XML, so getServerInfo must fail with the XML parser's
                // exception.
                client.getServerInfo();
                fail("a reply that is not XML");
            } catch (XmlPullParserException expected) {
            }
            // listAttachments does not throw on the same reply; only its request path is checked
            // here.
            client.listAttachments("1001");
        }
        assertEquals(List.of("/Desk/WebObjects/Desk.woa/ws/_About",
                "/Desk/WebObjects/Desk.woa/wa/FileUploadAction/getUploadedFiles?editTargetType=Incident&requestId=1001",
                "/cgi-bin/WebObjects/Desk.woa/ws/_About",
                "/cgi-bin/WebObjects/Desk.woa/wa/FileUploadAction/getUploadedFiles?editTargetType=Incident&requestId=1001"),
                asked);

        // the factory takes the app's cgi-bin URL apart into the same host and service; a server
        // that does not answer SOAP gives no client
        asked.clear();
        // The factory asks _About once and, getting no SOAP answer, returns null.
        assertNull(ServiceClientFactory.create(new URL("http://" + plainHost() + "/cgi-bin/WebObjects/Desk.woa")));
        assertEquals(List.of("/cgi-bin/WebObjects/Desk.woa/ws/_About"), asked);
    }

    @Test
    public void filesGoUpAndComeDownInsideTheDirectory() throws Exception {
        ServiceClient client = ServiceClientTest.connect(server, "tech", "tech123");
        byte[] data = "new log".getBytes(StandardCharsets.UTF_8);
        // Request 1002 already has one attachment, so after this upload it lists two.
        int id = client.uploadFile("1002", "upload.txt", new ByteArrayInputStream(data), data.length);
        List files = client.listAttachments("1002");
        assertEquals(2, files.size());
        assertEquals(id, ((Attachment) files.get(0)).getAttachmentId()); // newest first
        assertEquals("upload.txt", ((Attachment) files.get(0)).getName());
        // A JSON null name gives a null name, not the text "null".
        assertNull(new Attachment(new JSONObject("{\"attachmentId\":3,\"name\":null}")).getName());

        File dir = tmp.newFolder();
        String got = client.downloadAttachment(Integer.toString(id), dir.getPath());
        assertEquals(new File(dir, "upload.txt").getAbsolutePath(), got);
        assertArrayEquals(data, Files.readAllBytes(Paths.get(got)));
        // a name already taken gets a counter before the extension
        assertEquals(new File(dir, "upload-1.txt").getAbsolutePath(), client.downloadAttachment(Integer.toString(id), dir.getPath()));
        // An unknown attachment id gives null instead of a path.
        assertNull(client.downloadAttachment("99", dir.getPath()));

        // no attachment name gives download-<entity>-<id>; a name leading out of the directory is refused
        ServiceClient other = new ServiceClient_v0800(plainHost(), "Desk", false);
        disposition = null;
        // With no header, the file name is built from the entity name and the attachment id.
        assertEquals(new File(dir, "download-IncidentAttachment-7").getAbsolutePath(), other.downloadAttachment("7", dir.getPath()));
        disposition = "attachment; filename=\"../escaped.txt\"";
        // The ../ name would land beside dir, so the download is refused and nothing is written
        // there.
        assertNull(other.downloadAttachment("7", dir.getPath()));
        assertFalse(new File(dir.getParentFile(), "escaped.txt").exists());
        // Reset so that later requests get replies without the header.
        disposition = null;
    }
}
