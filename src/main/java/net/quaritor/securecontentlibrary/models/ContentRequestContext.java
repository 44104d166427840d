/*
 * Carries one content request: the listener to notify, the folder and repository involved, a local
 * file and an authentication response. The fromCache flag is fixed by the constructor and decides
 * whether the response is kept at all; the other fields can be replaced at any time.
 */
package net.quaritor.securecontentlibrary.models;

import java.io.File;
import net.quaritor.securecontentlibrary.contracts.ContentListener;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import app.remote.model.Repository;

public class ContentRequestContext {
	
	private ContentListener callback;
	private RepoAuthenticationResponse response;
	private Folder contentSource;
	private Repository repository;
	private File localFile;
	private final boolean fromCache;

	public ContentRequestContext(boolean fromCache, ContentListener callback) {
		this.fromCache = fromCache;
		this.callback = callback;
	}

	public ContentListener getCallback() {
		return callback;
	}

	public RepoAuthenticationResponse getResponse() {
		// For a cached request this is always null, whatever was passed to setResponse.
		if (fromCache)
			return null;

		return response;
	}

	public Folder getContentSource() {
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

	public void setCallback(ContentListener callback) {
		this.callback = callback;
	}

	public void setResponse(RepoAuthenticationResponse response) {
		// On a cached request the call is silently dropped, so the stored response stays null.
		if (!fromCache)
			this.response = response;
	}

	public void setContentSource(Folder contentSource) {
		this.contentSource = contentSource;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}
}
