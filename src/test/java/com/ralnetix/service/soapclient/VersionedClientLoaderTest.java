package com.ralnetix.service.soapclient;

import static org.junit.Assert.assertEquals;

import deskserver.DeskServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

/** The factory's choice of client class from the release that the server reports. */
public class VersionedClientLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The class of the client that the factory gives for a server of this release. */
    private String clientFor(String release) throws Exception {
        Path data = tmp.newFile().toPath();
        Files.writeString(data, "<desk release=\"" + release + "\"/>");
        DeskServer server = DeskServer.start(0, data);
        try {
            return ServiceClientFactory.create(new URL(server.getUrl())).getClass().getSimpleName();
        } finally {
            server.stop();
        }
    }

    @Test
    public void releaseChoosesClient() throws Exception {
        assertEquals("ServiceClient_v0800", clientFor("8.0.4"));
        assertEquals("ServiceClient_v0810", clientFor("8.1"));
        assertEquals("ServiceClient_v0850", clientFor("8.5.1"));
        // other 8.x and older releases: their 8.x match, else 8.0
        assertEquals("ServiceClient_v0800", clientFor("8.3.2"));
        assertEquals("ServiceClient_v0800", clientFor("8.8"));
        assertEquals("ServiceClient_v0850", clientFor("7.5.3"));
        assertEquals("ServiceClient_v0800", clientFor("7"));
    }
}
