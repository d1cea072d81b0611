package com.ralnetix.service.soapclient;

import org.ksoap2.HeaderProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.ralnetix.service.soapclient.model.Attachment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads, downloads and lists attachments through HTTP actions, using the same host, service,
 * security flag and extra headers as the SOAP client.
 */
public abstract class FileTransferClient extends AbstractServiceClient {

    private static Logger log = LoggerFactory.getLogger(FileTransferClient.class);

    private String endpoint;

    protected FileTransferClient(String host, String serviceName, boolean secure) {
        super(host, serviceName, secure);
        // This endpoint ends in "/wa/", unlike the base SOAP URL, which ends in "/ws/".
        endpoint = buildServiceUrl();
    }

    /**
     * For a host not ending in "cgi-bin" the result is
     * "http[s]://<host>/<service>/WebObjects/<service>.woa/wa/".
     */
    private String buildServiceUrl() {
        StringBuilder builder = new StringBuilder("http");
        if (isSecure()) builder.append('s');
        String host = getHost();
        String service = getServiceName();
        builder.append("://").append(host);
        if (!host.toLowerCase().endsWith("cgi-bin"))        builder.append('/').append(service);
        builder.append("/WebObjects/").append(service).append(".woa/wa/");
        return builder.toString();
    }

    /**
     * The writer and the raw stream wrap the same connection stream. Each must be flushed before
     * the other writes, or the part headers and the file bytes reach the wire out of order.
     */
    private void writeFilePart(Writer output, OutputStream out, String boundary, String fileName, InputStream fileStream, long fileSize)
            throws IOException {
        String LF        = "\r\n";

        // Send binary file.
        output.append("--" + boundary).append(LF);
        output.append("Content-Disposition: form-data; name=\"files\"; filename=\"" + fileName + "\"").append(LF);
        output.append("Content-Length: ").append(Long.toString(fileSize)).append(LF);
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        output.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LF);
        output.append("Content-Transfer-Encoding: binary").append(LF);
        output.append(LF);
        output.flush();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = fileStream.read(buffer)) != -1)    {
            out.write(buffer, 0, read);
        }
        out.flush(); // Important before continuing with writer!
        // The caller's stream is closed here once its bytes are sent, as the upload method's
        // contract states.
        fileStream.close();
        output.append(LF);
        output.flush(); // Important before continuing with writer!
    }

    private void writeFormField(Writer outputWriter, String boundary, String name, String value)
            throws IOException {
        String LF        = "\r\n";
        outputWriter.append("--" + boundary).append(LF);
        outputWriter.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LF);
        outputWriter.append("Content-Type: text/plain; charset=UTF-8").append(LF);
        outputWriter.append(LF);
        outputWriter.append(value).append(LF);
        outputWriter.flush();
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. The trailing
     * separator stops a sibling such as "/data/outside" from matching the base "/data/out".
     */
    private static boolean isWithinDirectory(String directoryPath, File file) throws IOException {
        String base = new File(directoryPath, ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Each entry of headers must be a HeaderProperty, or the cast fails.
     */
    private void addHeaders(HttpURLConnection c) {
        Iterator iter = headers.iterator();
        while (iter.hasNext()) {
            HeaderProperty h = (HeaderProperty) iter.next();
            c.addRequestProperty(h.getKey(), h.getValue());
        }
    }

    /**
     * Example: action "DownloadAction" with operation "downloadFile" appends
     * "DownloadAction/downloadFile". A null or empty operation appends only the action.
     */
    private String buildUrl(String action, String operation) {
        StringBuilder sb = new StringBuilder(endpoint);

        sb.append(action);

        if (operation != null && operation.length() > 0) sb.append('/').append(operation);

        return sb.toString();
    }

    /**
     * Uploads a file to a given entity, by making a HTTP POST request.
     * @param entityName the name of the entity to attach the file to
     * @param targetType the type of the target being edited
     * @param targetId the ID of the request being edited
     * @param fileName the file name
     * @param fileStream an input stream from which the content of the file can be read (closed once it has been sent)
     * @param fileSize the file size
     * @return the ID of the attachment, else -1 if the upload failed.
     */
    protected int uploadFileToEntity(String entityName, String targetType, String targetId,
                                        String fileName, InputStream fileStream, long fileSize) {
        HttpURLConnection httpClient = null;
        OutputStream out = null;
        Writer writer = null;
        int attachmentId = -1;

        try {
            String CRLF = "\r\n";
            String charset = "UTF-8";
            // The boundary changes every millisecond and must not occur inside field values or
            // file content.
            String boundary = "===" + System.currentTimeMillis() + "===";
            String endpoint = buildUrl("FileUploadAction", "newFileUpload");

            URL url = new URL(endpoint);

            httpClient = (HttpURLConnection)url.openConnection();

            httpClient.setUseCaches(false);
            httpClient.setDoOutput(true); // Triggers POST.
            httpClient.setDoInput(true);
            httpClient.setConnectTimeout(TIMEOUT_MILLIS);
            httpClient.setReadTimeout(TIMEOUT_MILLIS);
            httpClient.setRequestMethod("POST");
            httpClient.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            httpClient.setRequestProperty("User-Agent", "Absolute Service SOAP client library");

            this.addHeaders(httpClient);
            httpClient.connect();

            out = httpClient.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(out, charset), true);// true = autoFlush, important!

            // Send normal param.
            this.writeFormField(writer, boundary, "entityName",     entityName);
            this.writeFormField(writer, boundary, "editTargetType", targetType);
            this.writeFormField(writer, boundary, "requestId",      targetId);

            // Send binary file.
            this.writeFilePart(writer, out, boundary, fileName, fileStream, fileSize);

            // End of multipart/form-data. The file part already ends with the line break that
            // belongs to the delimiter.
            writer.flush();
            // The closing delimiter is the boundary followed by two dashes, as multipart requires.
            writer.append("--" + boundary + "--").append(CRLF);
            writer.close();

            // Any status other than 200, or any exception, leaves the result at -1. Only the first
            // entry of the returned "files" array is read.
            if (httpClient.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                JSONObject obj = new JSONObject(sb.toString());
                JSONArray files = obj.getJSONArray("files");
                Attachment a = new Attachment(files.getJSONObject(0));
                attachmentId = a.getAttachmentId();
            }

        } catch (Exception ex) {
            log.error("An exception occurred during file upload", ex);
        } finally {
            // Closing the writer also closes out. Any tear-down error is only logged, at debug
            // level.
            try {
                if (writer != null) writer.close();
                if (out != null) out.close();
                if (httpClient != null) httpClient.disconnect();
            } catch (Exception closex) {
                if (log.isDebugEnabled()) {
                    log.debug("An (ignorable?) error occurred in HttpURLConnection tear-down", closex);
                }
            }
        }
        return attachmentId;
    }

    /**
     * Downloads a file attached to the given entity and attachment id to a destination directory.
     * @param entityName the name of the entity record
     * @param attachmentId the attachment ID of the file content
     * @param localDirectoryPath the file system path to save the downloaded file to
     * @return the absolute local path of the saved file if successful, else null
     */
    protected String downloadFile(String entityName, String attachmentId, String localDirectoryPath) {
        // Returns null on a non-200 status or on any exception, which is logged.
        String endpoint = buildUrl("DownloadAction", "downloadFile");
        StringBuilder sb = new StringBuilder(endpoint);

        sb.append('?').append("entityName").append('=').append(entityName);
        sb.append('&').append("attachmentId").append('=').append(attachmentId);

        HttpURLConnection httpClient = null;

        try {
            URL url = new URL(sb.toString());

            httpClient = (HttpURLConnection)url.openConnection();

            httpClient.setUseCaches(false);
            httpClient.setDoInput(true);
            httpClient.setConnectTimeout(TIMEOUT_MILLIS);
            httpClient.setReadTimeout(TIMEOUT_MILLIS);
            httpClient.setRequestMethod("GET");
            httpClient.setRequestProperty("User-Agent", "Absolute Service SOAP client library");

            this.addHeaders(httpClient);
            httpClient.connect();

            if (httpClient.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // This name is used when the response carries no Content-Disposition of type
                // attachment.
                String fileName = "download-" + entityName + "-" + attachmentId;
                // The name is matched ignoring case, as HTTP header names are.
                String cDisp = httpClient.getHeaderField("content-disposition");

                if (cDisp != null) {
                    // Only the last Content-Disposition value is consulted, and the filename is
                    // taken up to the next double quote. No quoted name, or an empty one, keeps
                    // the fallback name.
                    if (cDisp.toLowerCase().trim().startsWith("attachment")) {
                        String nameKey = "filename=\"";
                        int keyIndex = cDisp.indexOf(nameKey);
                        int nameIndex = keyIndex + nameKey.length();
                        int nameEnd = cDisp.indexOf("\"", nameIndex);
                        if (keyIndex != -1 && nameEnd > nameIndex) fileName = cDisp.substring(nameIndex, nameEnd);
                    }
                }

                StringBuilder dirPathBuilder = new StringBuilder(localDirectoryPath);
                if (localDirectoryPath.endsWith(File.separator)) dirPathBuilder.append(File.separatorChar);
                String safeDirectoryPath = dirPathBuilder.toString();
                File localFile = new File(safeDirectoryPath, fileName);

                // Example: if "report.pdf" exists, "report-1.pdf" through "report-99.pdf" are
                // tried in order until a free name is found.
                if (localFile.exists()) {
                    // if the file already exists, let's protect against a conflict by appending an incrementing counter
                    // and then with a timestamp just for good measure if even our 99th guess is still in conflict!
                    // Remember that as file naming patterns can vary wildly, we dare not try to guess what part of the main
                    // file name we need to arithmetic, so just append to the end of the file name, but before the extension!
                    int extensionIdx = fileName.lastIndexOf('.');
                    if (extensionIdx != -1) {
                        int guesses = 1;
                        String namePart = fileName.substring(0, extensionIdx);
                        String ext = fileName.substring(extensionIdx);
                        while (guesses < 100 && localFile.exists()) {
                            String newName = namePart + "-" + guesses + ext;
                            localFile = new File(safeDirectoryPath, newName);
                            guesses++;
                        }
                        // This is reached only after "report-99.pdf" was tried and also exists.
                        if (guesses == 100 && localFile.exists()) {
                            fileName = namePart + "@" + System.currentTimeMillis() + ext;
                            localFile = new File(safeDirectoryPath, fileName);
                        }
                    } else {
                        // file has no extension: just slap a timestamp-based number on the end
                        fileName = fileName + (System.currentTimeMillis() + 64);
                        localFile = new File(safeDirectoryPath, fileName);
                    }
                }

                // The check runs on the final name, after any renaming. A server-supplied name
                // that escapes the directory aborts the download before anything is written.
                if (!isWithinDirectory(safeDirectoryPath, localFile)) {
                    throw new IOException("File name resolves outside of the destination directory: " + fileName);
                }

                InputStream stream = httpClient.getInputStream();
                byte[] buffer = new byte[4096];
                int read;
                OutputStream out = new FileOutputStream(localFile);
                try {
                    while ((read = stream.read(buffer)) != -1)    {
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                } finally {
                    // Closed on a read error too, not only after a complete copy.
                    out.close();
                    stream.close();
                }

                return localFile.getAbsolutePath();
            } else {
                return null;
            }

        } catch (Exception ex) {
            log.error("An error occurred when attempting to push a file to the service desk", ex);
            return null;
        } finally {
            if (httpClient != null) httpClient.disconnect();
        }
    }

    /**
     * Lists a target's attachments sorted by id, highest first. Returns null on a non-200 status
     * or any exception, and an empty list when the "files" array is empty.
     */
    protected List listUploadedFiles(String entityName, String targetId) {
        List files = null;
        String endpoint = buildUrl("FileUploadAction", "getUploadedFiles");
        StringBuilder sb = new StringBuilder(endpoint);

        sb.append('?').append("editTargetType").append('=').append(entityName);
        sb.append('&').append("requestId").append('=').append(targetId);

        HttpURLConnection httpClient = null;

        try {
            URL url = new URL(sb.toString());

            httpClient = (HttpURLConnection)url.openConnection();

            httpClient.setUseCaches(false);
            httpClient.setDoInput(true);
            httpClient.setConnectTimeout(TIMEOUT_MILLIS);
            httpClient.setReadTimeout(TIMEOUT_MILLIS);
            httpClient.setRequestMethod("GET");
            httpClient.setRequestProperty("User-Agent", "Absolute Service SOAP client library");

            this.addHeaders(httpClient);
            httpClient.connect();

            if (httpClient.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
                StringBuilder sbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sbuilder.append(line);
                }
                reader.close();
                JSONObject obj = new JSONObject(sbuilder.toString());
                JSONArray arr = obj.getJSONArray("files");
                files = new ArrayList(arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject fileObj = arr.getJSONObject(i);
                    Attachment a = new Attachment(fileObj);
                    files.add(a);
                }
                Collections.sort(files, new DescendingFileComparator());
            }

        } catch (Exception ex) {
            log.error("An error occurred when attempting to push a file to the service desk", ex);
        } finally {
            try { httpClient.disconnect(); } catch (Exception closex) {
                if (log.isDebugEnabled()) {
                    log.debug("An (ignorable?) error occurred in HttpClient tear-down", closex);
                }
            }
        }
        return files;
    }

}
