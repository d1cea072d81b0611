/*
 * Builds an attachment record from a JSON object by reading each field through one of three
 * lenient helpers, so a missing, JSON-null or unreadable key leaves a default (-1, false or null)
 * instead of throwing. The constructor is the only place fields are set, and only the id, url and
 * name are exposed through getters.
 */
package com.ralnetix.service.soapclient.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONObject;

public class Attachment {

    private static Logger log = LoggerFactory.getLogger(Attachment.class);

    private int attachmentId = -1;
    private String attachmentType = null;
    private boolean customerPortal = false;
    private String description = null;
    private String url = null;
    private String name = null;
    private int size = -1;
    private boolean groupAttachmentForRequest = false;
    private boolean isHidden = false;
    private String uploadDateTime = null;

    public Attachment(JSONObject attachmentJSONObject) {
        // The constructor overwrites every field initializer above, so those defaults only restate
        // what the helpers return on a missing key.
        attachmentId = parseInt(attachmentJSONObject, "attachmentId");
        attachmentType = parseString(attachmentJSONObject, "attachmentType");
        customerPortal = parseBoolean(attachmentJSONObject, "customerPortal");
        description = parseString(attachmentJSONObject, "description");
        url = parseString(attachmentJSONObject, "url");
        name = parseString(attachmentJSONObject, "name");
        size = parseInt(attachmentJSONObject, "size");
        groupAttachmentForRequest = parseBoolean(attachmentJSONObject, "groupAttachmentForRequest");
        isHidden = parseBoolean(attachmentJSONObject, "isHidden");
        uploadDateTime = parseString(attachmentJSONObject, "uploadDateTime");

    }

    private int parseInt(JSONObject jsonObject, String key) {
        // Returns -1 both when the key is absent and when neither read works, so callers cannot
        // tell a real -1 from a missing value.
        int val = -1;
        if (jsonObject.has(key)) {
            try {
                val = jsonObject.getInt(key);
            } catch (Exception ex) {
                try {
                    // The fallback parses the value's text, so any parse failure here is swallowed
                    // and -1 is kept.
                    val = new Integer(jsonObject.get(key).toString());
                } catch (Exception ex2) {
                    //suppress...
                }
            }
        }
        return val;
    }

    private boolean parseBoolean(JSONObject jsonObject, String key) {
        boolean val = false;
        if (jsonObject.has(key)) {
            try {
                val = jsonObject.getBoolean(key);
            } catch (Exception ex) {
                try {
                    // new Boolean(text) yields true only for text equal to "true" ignoring case,
                    // so any other value ends as false.
                    val = new Boolean(jsonObject.get(key).toString());
                } catch (Exception ex2) {
                    //suppress...
                }
            }
        }
        return val;
    }

    private String parseString(JSONObject jsonObject, String key) {
        String val = null;
        // A JSON null stays null rather than becoming the text "null".
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            try {
                val = jsonObject.getString(key);
            } catch (Exception ex) {
                try {
                    // A non-string value, such as the number 5, ends as its text "5".
                    val = jsonObject.get(key).toString();
                } catch (Exception ex2) {
                    //suppress...
                }
            }
        }
        return val;
    }

    public int getAttachmentId() {
        return attachmentId;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

}
