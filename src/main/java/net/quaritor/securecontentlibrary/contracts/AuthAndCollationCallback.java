package net.quaritor.securecontentlibrary.contracts;

/**
 * Receives both the authentication results and the collation results of the same request, so
 * one callback can follow a request from authentication through collation to showing content.
 */
public interface AuthAndCollationCallback extends AuthenticationListener, CollationListener {
}
