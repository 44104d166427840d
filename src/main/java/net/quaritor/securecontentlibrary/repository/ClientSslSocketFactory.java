package net.quaritor.securecontentlibrary.repository;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * TLS socket factory for the repository clients. No trust store of its own is given, so server
 * certificates are checked against the platform's default trust managers, and host names with the
 * browser-compatible verifier. Building the TLS context can fail with any of the four security
 * exceptions; the clients then fall back to a client without this factory.
 */
public class ClientSslSocketFactory extends SSLSocketFactory {

    public ClientSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        super((KeyStore) null);
    }
}
