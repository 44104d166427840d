package net.quaritor.securecontentlibrary.models;

import java.io.File;
import parser.ContentResponse;
import app.remote.model.Repository;

/**
 * Per-request state carried along with a content callback. fromCache is fixed at construction and
 * decides whether a response is kept at all.
 */
public class ContentRequestContext {
	
	private ContentCallback callback;
	private ContentResponse response;
	private ContentSource contentSource;
	private Repository repository;
	private File localFile;
	private final boolean fromCache;

	public ContentRequestContext(boolean fromCache, ContentCallback callback) {
		this.fromCache = fromCache;
		this.callback = callback;
	}

	public ContentCallback getCallback() {
		return callback;
	}

	/**
	 * Returns null whenever fromCache is true, whatever setResponse was given.
	 */
	public ContentResponse getResponse() {
		if (fromCache)
			return null;

		return response;
	}

	public ContentSource getContentSource() {
		return contentSource;
	}

	public Repository getRepository() {
		return repository;
	}

	public File getLocalFile() {
		return localFile;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public void setCallback(ContentCallback callback) {
		this.callback = callback;
	}

	/**
	 * Ignored for cached requests, so the response field stays null when fromCache is true.
	 */
	public void setResponse(ContentResponse response) {
		if (!fromCache)
			this.response = response;
	}

	public void setContentSource(ContentSource contentSource) {
		this.contentSource = contentSource;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}
}
