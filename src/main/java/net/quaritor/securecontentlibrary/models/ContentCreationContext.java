/*
 * Gathers what one content-creation call produces: the HTTP response, the network client that made
 * it, the file info, a message, a separate input stream and a result code. openStream reads the
 * response body, so setRequest must come first. close then releases the response and after it the
 * client's connections.
 */
package net.quaritor.securecontentlibrary.models;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import java.io.IOException;
import java.io.InputStream;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.repository.NetworkClient;

public class ContentCreationContext {
	
	/**
	 * The result code is 1412 unless setResultCode changes it.
	 */
	private int resultCode = 1412;
	private CloseableHttpResponse request;
	private String message;
	private RepoFile contentInfo;
	private NetworkClient repositoryConnection;
	private InputStream inputStream;
	
	private CloseableHttpResponse getRequest() {
		return request;
	}

	public void close() {
		// A failed response close is only logged, so the client's connections are still closed and
		// no exception reaches the caller; a null response or client is simply skipped.
		if (request != null) {
			try {
				request.close();
			} catch (IOException e) {
				Logger.error(String.format("[%s][close] : IOException: ", ContentCreationContext.class.getSimpleName()), e);
			}
		}
		
		if(repositoryConnection != null) {
			repositoryConnection.closeConnections();
		}
	}

	/**
	 * Returns whatever setInputStream stored; this is unrelated to the stream openStream opens
	 * from the response.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	public String getMessage() {
		return message;
	}

	public RepoFile getContentInfo() {
		return contentInfo;
	}

	public NetworkClient getRepositoryConnection() {
		return repositoryConnection;
	}
	
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Throws NullPointerException when no response has been set, since getRequest returns the
	 * field as is.
	 */
	public InputStream openStream() throws IOException {
		return getRequest().getEntity().getContent();
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setContentInfo(RepoFile contentInfo) {
		this.contentInfo = contentInfo;
	}

	public void setRepositoryConnection(NetworkClient repositoryConnection) {
		this.repositoryConnection = repositoryConnection;
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setRequest(CloseableHttpResponse request) {
		this.request = request;
	}
}
