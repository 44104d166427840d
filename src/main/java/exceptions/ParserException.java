package exceptions;

/**
 * Thrown when a repository request or the parsing of its response fails. The error code is the
 * HTTP status of the response, or one of the app codes: 1000 unknown host, 1001 illegal
 * state, 1002 protocol error, 1003 I/O error.
 */
public class ParserException extends Exception {

    private final int errorCode;

    public ParserException(int errorCode) {
        super("Request failed with code " + errorCode);
        this.errorCode = errorCode;
    }

    public ParserException(int errorCode, Throwable cause) {
        super("Request failed with code " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
