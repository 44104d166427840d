package net.quaritor.securecontentlibrary.contracts;

/**
 * Listener interface combining both authentication and collation callbacks
 * related to repositories.
 */
public interface RepositoryListener extends AuthenticationListener, CollationListener {
    // No additional methods; just combines both listeners.
}
