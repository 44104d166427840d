package exceptions;

/**
 * Thrown when a database operation fails. The DAOs use 1 for an SQLite error and 2 for a violated
 * constraint; the message is the one of the underlying exception.
 */
public class DbOperationException extends Exception {

    private final int errorCode;

    public DbOperationException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
