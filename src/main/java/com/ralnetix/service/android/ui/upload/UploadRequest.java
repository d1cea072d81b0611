/*
 * Immutable value that holds everything one upload needs; all four fields are set once in the
 * constructor. AttachmentTest builds one from a context, an upload id, a request id and a file
 * path, and passes it to UploadService.startUpload.
 */
package com.ralnetix.service.android.ui.upload;

import android.content.Context;

/**
 * One file to upload: the upload's id, the request it goes to and the file's path.
 */
public class UploadRequest {

	private final Context context;
	private final String id;
	private final String entityId;
	private final String path;

	public UploadRequest(Context context, String id, String entityId, String path) {
		this.context = context;
		this.id = id;
		this.entityId = entityId;
		this.path = path;
	}

	public Context getContext() { return context; }
	public String getId() { return id; }
	public String getEntityId() { return entityId; }
	public String getPath() { return path; }
}
