/*
 * WebDAV statuses keyed by their HTTP code text, with a catch-all for anything that is not
 * matched.
 */
package net.quaritor.securecontentlibrary.models;

import org.jetbrains.annotations.NotNull;

public enum WebDavStatusCode {

    STATUS_CODE_NOT_DEFINED("Not Defined"),
    STATUS_CODE_OK("200"),
    STATUS_CODE_UNAUTHORIZED("401"),
    STATUS_CODE_FORBIDDEN("403"),
    STATUS_CODE_NOT_FOUND("404");

    private String statusCode;

    WebDavStatusCode(String statusCode) {
        this.statusCode = statusCode;

    }

    public String getStatusCode() {
        return statusCode;
    }

    public static WebDavStatusCode getWebDavStatusCodes(@NotNull String statusCode) {

        // Matches by substring in order, 200 first: "HTTP/1.1 403 Forbidden" gives FORBIDDEN,
        // while text holding 401 or 404 gives STATUS_CODE_NOT_DEFINED, since only the OK and
        // FORBIDDEN codes are tested.
        if (statusCode.contains(STATUS_CODE_OK.getStatusCode())) {
            return STATUS_CODE_OK;
        } else if (statusCode.contains(STATUS_CODE_FORBIDDEN.getStatusCode())) {
            return STATUS_CODE_FORBIDDEN;
        }
        return STATUS_CODE_NOT_DEFINED;
    }
}
