package errors;

/**
 * Passed to ContentListener.onContentFetchFailed when the content of a folder could not be
 * fetched.
 */
public class ContentFetchError {
}
