/*
 * Sync operation result that carries an authentication error status, which stays null until it is
 * set; the constructor passes false to the base class.
 */
package net.quaritor.securecontentlibrary.models;

import errors.AuthenticationError;

public class SyncState extends ContentOperation {

    private AuthenticationError status;

    public SyncState() {
        super(false);
    }

    public AuthenticationError getStatus() {
        return status;
    }

    public void setStatus(final AuthenticationError status) {
        this.status = status;
    }

}
