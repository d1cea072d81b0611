/*
 * Tests, against the local server, how ServerConnection builds its service URL from the host
 * setting and how differsFrom compares two connections' settings.
 */
package com.ralnetix.service.android.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.security.PasswordEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest extends DeskServerCase {

    /**
     * Encrypts the plain password the same way the stored settings hold it, and always uses plain
     * HTTP.
     */
    private static ServerConnection connection(String host, String app, String user, String password, String language) {
        return new ServerConnection(host, app, user, PasswordEncoder.getInstance().encrypt(password), language, false);
    }

    @Test
    public void serviceUrlWithAndWithoutCgiBin() throws Exception {
        // A bare host gives the server's own URL, with or without a trailing slash. A host ending
        // in /cgi-bin, with or without the slash, gets /WebObjects/<app>.woa appended.
        String base = "http://" + host();
        assertEquals(server.getUrl(), connection(host(), "Desk", "tech", "tech123", null).buildServiceUrl());
        assertEquals(server.getUrl(), connection(host() + "/", "Desk", "tech", "tech123", null).buildServiceUrl());
        ServerConnection cgi = connection(host() + "/cgi-bin", "Desk", "tech", "tech123", null);
        assertEquals(base + "/cgi-bin/WebObjects/Desk.woa", cgi.buildServiceUrl());
        assertEquals(base + "/cgi-bin/WebObjects/Desk.woa",
                connection(host() + "/cgi-bin/", "Desk", "tech", "tech123", null).buildServiceUrl());
        // Logging in through the cgi-bin URL succeeds, so the server answers under that path too.
        cgi.login();
        assertTrue(cgi.isLoggedIn());
    }

    @Test
    public void isSameAsIsTrueWhenTheConnectionsDiffer() {
        ServerConnection c = connection(host(), "Desk", "tech", "tech123", "-1");
        // App name and user compare ignoring case, while host text, password and language compare
        // exactly. A trailing slash on the host counts as a difference. A null argument is always
        // a difference, but two null languages match.
        assertFalse(c.differsFrom(connection(host(), "DESK", "TECH", "tech123", "-1")));
        assertTrue(c.differsFrom(null));
        assertTrue(c.differsFrom(connection(host() + "/", "Desk", "tech", "tech123", "-1")));
        assertTrue(c.differsFrom(connection(host(), "Other", "tech", "tech123", "-1")));
        assertTrue(c.differsFrom(connection(host(), "Desk", "sam", "tech123", "-1")));
        assertTrue(c.differsFrom(connection(host(), "Desk", "tech", "Tech123", "-1")));
        assertTrue(c.differsFrom(connection(host(), "Desk", "tech", "tech123", "1")));
        assertTrue(c.differsFrom(connection(host(), "Desk", "tech", "tech123", null)));
        ServerConnection noLanguage = connection(host(), "Desk", "tech", "tech123", null);
        assertFalse(noLanguage.differsFrom(connection(host(), "Desk", "tech", "tech123", null)));
        assertTrue(noLanguage.differsFrom(c));
    }
}
