package auth;

/**
 * Thrown when the app login cannot go ahead: 1 rooted device, 3 device not enrolled, 4 no
 * repository to sign in to. The login screen shows the error layout for the code.
 */
public class AuthenticationException extends Exception {

    private final int errorCode;

    public AuthenticationException(int errorCode) {
        super("Authentication failed with code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
