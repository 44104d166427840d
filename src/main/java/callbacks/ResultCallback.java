package callbacks;

/**
 * Delivers a result and the exception that prevented it, if any; returns the callback's own
 * result.
 */
public interface ResultCallback<T, E, R> {
    R invoke(T result, E exception);
}
