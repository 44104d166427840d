package net.quaritor.securecontentlibrary.models;

/**
 * HTTP methods a NetworkRequest can be sent with. NetworkClient and NetworkClientUpload build the
 * matching request object for each.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    PROPFIND,
    SEARCH,
    LOCK,
    UNLOCK
}
