/*
 * Tests how AttachmentStorage names and finds files. A local name carries the attachment id from
 * the download URL as a prefix, and a lookup returns a file only when that file exists inside the
 * request's case directory. stored creates real empty files so the lookups have something to find.
 */
package com.ralnetix.service.android.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Names of stored attachments, and no file outside the request's case directory. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentStorageTest {

    /**
     * A download URL whose attachmentId parameter is 7, so the expected prefix is "7_".
     */
    private static final String URL = "http://h/wa/DownloadAction/downloadFile?entityName=IncidentAttachment&attachmentId=7";

    private static File stored(String requestId, String name) throws Exception {
        File file = new File(AttachmentStorage.getCaseDirectory(requestId), name);
        // createNewFile must report a new file, so each stored name can be created only once per
        // run.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void namesArePrefixedWithTheAttachmentId() {
        assertEquals("7_a.png", AttachmentStorage.prefixWithAttachmentId(URL, "a.png"));
        // An attachmentId of %20, or a null URL, leaves the name with no prefix.
        assertEquals("a.png", AttachmentStorage.prefixWithAttachmentId("http://h/wa/x?attachmentId=%20", "a.png"));
        assertEquals("a.png", AttachmentStorage.prefixWithAttachmentId(null, "a.png"));
        // getCaseDirectory creates the directory as well as naming it.
        assertTrue(new File(AttachmentStorage.getCaseDirectory("55")).isDirectory());
    }

    @Test
    public void findsOnlyStoredFilesInsideTheCaseDirectory() throws Exception {
        // No file exists yet, so the lookup is null even though the name is valid.
        assertNull(AttachmentStorage.getAttachmentFile("12", URL, "a.png"));
        File file = stored("12", "7_a.png");
        assertEquals(file, AttachmentStorage.getAttachmentFile("12", URL, "a.png"));

        // Names that lead out of the directory: into a sibling whose name starts the same, or to the directory itself.
        stored("123", "x.txt");
        assertNull(AttachmentStorage.getAttachmentFile("12", null, "../123/x.txt"));
        assertNull(AttachmentStorage.getAttachmentFile("12", null, "../../Cases/12"));

        // Id 12 does not match the file of id 123.
        assertNull(AttachmentStorage.findAttachmentFile("55", "12"));
        // A file for id 123 in the same directory must not change the result for 12.
        stored("55", "123_b.png");
        assertNull(AttachmentStorage.findAttachmentFile("55", "12"));
        File b = stored("55", "12_b.png");
        // This lookup returns the path as a string, not a File.
        assertEquals(b.getPath(), AttachmentStorage.findAttachmentFile("55", "12"));
    }
}
