/*
 * Maps support-request attachments to files in a per-request folder on external storage, with each
 * file name prefixed by the attachment id taken from the download URL. getCaseDirectory builds and
 * creates the folder, and prefixWithAttachmentId builds the file name. getAttachmentFile looks up
 * an existing file by its full name, while findAttachmentFile looks one up by id prefix. Every
 * lookup calls getCaseDirectory, so reading also creates the folder.
 */
package com.ralnetix.service.android.ui.content;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AttachmentStorage {

    public static File getAttachmentFile(String requestId, String url, String attachmentName) {
        String caseDirectory = getCaseDirectory(requestId);
        StringBuilder attachFilePath = new StringBuilder();
        attachFilePath.append(caseDirectory + File.separator)
                .append(prefixWithAttachmentId(url, attachmentName));

        File attachFile = new File(attachFilePath.toString());
        // Returns null when the file does not exist or when its canonical path resolves outside
        // the case folder, as a name with ".." segments can.
        return !attachFile.exists() || !isInDirectory(new File(caseDirectory), attachFile) ? null : attachFile;
    }

    private static boolean isInDirectory(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getCaseDirectory(String requestId) {
        StringBuilder attachPath = new StringBuilder();
        attachPath.append(Environment.getExternalStorageDirectory() + File.separator)
                .append("HelpdeskClient" + File.separator)
                .append("Attachments" + File.separator)
                .append("Cases" + File.separator)
                .append(requestId);

        // The folder is created on every call if it is absent, so callers can write into the
        // returned path straight away.
        new File(attachPath.toString()).mkdirs();

        return attachPath.toString();
    }

    public static String prefixWithAttachmentId(String url, String attachmentName) {

        if (url != null && url.trim().length() > 0) {

            Uri uri = Uri.parse(url);
            String attachmentId = uri.getQueryParameter("attachmentId");

            if (attachmentId != null && attachmentId.trim().length() > 0) {
                // Example: attachmentId=7 with name a.pdf gives 7_a.pdf; a URL without that
                // parameter leaves a.pdf unchanged.
                attachmentName = attachmentId + "_" + attachmentName;
            }
        }

        return attachmentName;
    }

    public static String findAttachmentFile(String requestId, String attachmentId) {

        String[] caseFiles = new File(getCaseDirectory(requestId)).list();

        if (caseFiles != null && caseFiles.length > 0) {
            for (String caseFile : caseFiles) {
                // The trailing underscore keeps id 1 from matching a file such as 12_x.png; the
                // first match in list() order wins.
                if (caseFile.startsWith(attachmentId + "_")) {
                    return getCaseDirectory(requestId) + File.separator + caseFile;
                }
            }
        }

        return null;
    }
}
