/*
 * Picks the search parser implementation for a repository type, returning what the matching Guice
 * provider yields on each call. Both SharePoint variants share one parser type, and both OneDrive
 * variants share another.
 */
package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.parser.search.BoxSearchParser;
import net.quaritor.securecontentlibrary.parser.search.NextCloudSearchParser;
import net.quaritor.securecontentlibrary.parser.search.SearchParser;
import net.quaritor.securecontentlibrary.parser.search.SharePointSearchParser;
import net.quaritor.securecontentlibrary.parser.search.WebDavSearchParser;
import app.parser.OneDriveSearchParser;

public class SearchParserProvider {

    /**
     * Field-injected, unlike the other providers, so it is set only after the constructor returns.
     * It is read only in getParser.
     */
    @Inject
    private Provider<NextCloudSearchParser> nextCloudParser;

    private final Provider<WebDavSearchParser> webDavParser;

    private final Provider<SharePointSearchParser> sharePointParser;

    private final Provider<OneDriveSearchParser> oneDriveParser;

    private final Provider<BoxSearchParser> boxParser;

    @Inject
    public SearchParserProvider(Provider<WebDavSearchParser> webDavParser, Provider<SharePointSearchParser> sharePointParser, Provider<OneDriveSearchParser> oneDriveParser,
                                Provider<BoxSearchParser> boxParser) {
        this.webDavParser = webDavParser;
        this.sharePointParser = sharePointParser;
        this.oneDriveParser = oneDriveParser;
        this.boxParser = boxParser;
    }

    /**
     * Returns null both for a null type and for any type without a case, so callers must check the
     * result. Whether get() returns a fresh instance depends on each parser's Guice scope.
     */
    public SearchParser getParser(RepositoryType repoType) {
        if (repoType == null) {
            return null;
        }

        switch (repoType) {
            case WEBDAV:
                return webDavParser.get();
            case SHAREPOINT_ON_PREMISE:
            case SHAREPOINT_ON_LINE:
                return sharePointParser.get();
            case ONE_DRIVE:
            case ONE_DRIVE_PERSONAL:
                return oneDriveParser.get();
            case BOX:
                return boxParser.get();
            case NEXT_CLOUD:
                return nextCloudParser.get();
            default:
                return null;
        }
    }
}
