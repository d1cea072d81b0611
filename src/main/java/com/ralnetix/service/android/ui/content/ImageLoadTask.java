/*
 * Loads one inline HTML image in the background and swaps it into a PlaceholderDrawable. The image
 * URL must carry attachmentId and entityName query parameters. If the request's attachment folder
 * already holds a file with that id prefix, the file is read from there. Otherwise it is
 * downloaded through the application's SOAP client, renamed to the id-prefixed name and read from
 * disk. On the UI thread the result becomes the placeholder's content, and the TextView's text is
 * set again so that it redraws.
 */
package com.ralnetix.service.android.ui.content;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.ralnetix.service.android.Service;
import com.ralnetix.service.soapclient.ServiceClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoadTask extends AsyncTask<String, Void, Drawable> {

    public ImageLoadTask(HtmlImageGetter owner, PlaceholderDrawable placeholder) {
        this.imageGetter = owner;
        this.placeholder = placeholder;
    }

    final HtmlImageGetter imageGetter;
    PlaceholderDrawable placeholder;

    private Drawable loadDrawable(String url, String requestId) {

        InputStream inStream = null;
        Drawable drawable = null;
        ServiceClient client = null;

        // An empty URL or request id, or either query parameter missing below, yields null and
        // leaves the placeholder blank.
        if (url == null || url.trim().length() == 0 || requestId == null || requestId.trim().length() == 0) {
            return drawable;
        }

        Uri uri = Uri.parse(url);
        String attachmentId = uri.getQueryParameter("attachmentId");
        String attachmentName = uri.getQueryParameter("entityName");

        if (attachmentId == null || attachmentName == null) {
            return drawable;
        }

        String attachFilePath = AttachmentStorage.findAttachmentFile(requestId, attachmentId);

        try {
            if (attachFilePath != null) {
                inStream = new FileInputStream(attachFilePath);
            } else {
                client = ((Service) imageGetter.activity.getApplication()).getCommsManager().getSoapClient();
                client.connect();

                // downloadAttachment returns the path of the file it wrote into the case folder.
                // The file is then renamed to the id_name form that findAttachmentFile searches
                // for. So a later load of attachmentId=42 for a downloaded pic.png reads
                // 42_pic.png from disk without a download.
                attachFilePath = client.downloadAttachment(attachmentId, AttachmentStorage.getCaseDirectory(requestId));

                File tmpAttachFile = new File(attachFilePath);
                String caseDirectory = AttachmentStorage.getCaseDirectory(requestId);
                File attachFile = new File(caseDirectory +
                        File.separator + attachmentId + "_" + tmpAttachFile.getName());

                // The renamed target must resolve inside the case folder; otherwise the load ends
                // in an IOException and returns null.
                if (!attachFile.getCanonicalPath().startsWith(
                        new File(caseDirectory).getCanonicalPath() + File.separator)) {
                    throw new IOException("Attachment path is outside the case directory");
                }

                tmpAttachFile.renameTo(attachFile);

                inStream = new FileInputStream(attachFile);
            }

            drawable = Drawable.createFromStream(inStream, "src");
            // Bounds at intrinsic size make the image draw at its natural pixel size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            return drawable;

        } catch (Exception e) {

            Log.e(getClass().getSimpleName(), "Failed to generate WebResourceResponse :: " + e.getMessage());

            return null;
        } finally {

            // The stream is closed and the client disconnected whether the load succeeded or not.
            try {
                if (inStream != null) {
                    inStream.close();
                }

                if (client != null) {
                    client.disconnect();
                }

            } catch (Exception e) {
                //Eat any exceptions, they'd fail silently anyway
            }
        }
    }

    @Override
    protected Drawable doInBackground(String... args) {
        return loadDrawable(args[0], args[1]);
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        showDrawable(drawable);
    }

    protected void showDrawable(Drawable drawable) {

        if (drawable != null) {
            // The placeholder takes the image's size so that the rebuilt text layout reserves the
            // right space for it.
            placeholder.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0 + drawable.getIntrinsicHeight());
            placeholder.drawable = drawable;

            // Rewrite text to force an invalidation.
            imageGetter.textView.invalidate();
            imageGetter.textView.setText(imageGetter.textView.getText(), TextView.BufferType.SPANNABLE);
        }
    }
}
