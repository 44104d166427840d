package net.quaritor.securecontentlibrary.repository;

import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;

/**
 * Default credentials provider that NetworkClient puts on the client when a request is executed
 * with pinning. It keeps credentials per auth scope; the per-request credentials that
 * NetworkClient puts on the request context are asked first.
 */
public class RepositoryCredentialsProvider extends BasicCredentialsProvider {
}
