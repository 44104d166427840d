/*
 * Tracks one download: the HTTP response carrying the body, the network client behind it, the file
 * being fetched, a progress listener and the last progress value. openStream reads from the
 * response given to setRequest, and close releases that response and then the client's
 * connections.
 */
package net.quaritor.securecontentlibrary.models;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import net.quaritor.securecontentlibrary.contracts.ProgressListener;
import java.io.IOException;
import java.io.InputStream;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.repository.NetworkClient;

public class DownloadContext {
	
	private CloseableHttpResponse request;
	private ProgressListener listener;
	private NetworkClient repository;
	private RepoFile contentInfo;
	/**
	 * Starts at 0; only setProgress changes it, and no range is enforced.
	 */
	private int progress;
	
	public void close() {
		// An IOException from the response is logged and swallowed, so the client is still closed;
		// null parts are skipped, so close can be called before anything is set.
		if (request != null) {
			try {
				request.close();
			} catch (IOException e) {
				Logger.error(String.format("[%s][close] : IOException: ", DownloadContext.class.getSimpleName()), e);
			}
		}
		
		if(repository != null) {
			repository.closeConnections();
		}
	}

	public ProgressListener getListener() {
		return listener;
	}

	/**
	 * Throws NullPointerException if setRequest has not been called first.
	 */
	public InputStream openStream() throws IOException {
		return getRequest().getEntity().getContent();
	}

	public CloseableHttpResponse getRequest() {
		return request;
	}

	public RepoFile getContentInfo() {
		return contentInfo;
	}

	public NetworkClient getRepository() {
		return repository;
	}

	public int getProgress() {
		return progress;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void setRequest(CloseableHttpResponse request) {
		this.request = request;
	}

	public void setContentInfo(RepoFile contentInfo) {
		this.contentInfo = contentInfo;
	}

	public void setRepository(NetworkClient repository) {
		this.repository = repository;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
}
