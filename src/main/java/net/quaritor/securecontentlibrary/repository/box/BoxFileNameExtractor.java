/*
 * Returns the last slash-separated segment, e.g. "/a/b/report.pdf" gives "report.pdf"; "/" gives
 * "", and "/a/b/" gives "b" because split drops trailing empty segments.
 */
package net.quaritor.securecontentlibrary.repository.box;

import net.quaritor.securecontentlibrary.models.AppSettings;

public class BoxFileNameExtractor {

    public String getFileName(AppSettings appSettings, String uri) {
        if (uri.equals("/")) {
            return "";
        } else {
            uri = uri.split("/")[uri.split("/").length - 1];
            return uri;
        }
    }
}
