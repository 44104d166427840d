/*
 * Parses WebDAV XML from the inherited responseStream. parse reads a body of D:response blocks
 * into RepoFile entries, and readLockToken pulls an opaquelocktoken out of a lock response.
 * Namespace processing is switched off, so elements are matched by their literal prefixed names
 * such as D:href. parseEntries collects properties as tags open and emits one entry each time a
 * D:response closes; along the way it turns each href into a repository-relative path with
 * resolvePath and merges in the stored state of a file with the same URI. Both entry points close
 * the stream when done.
 */
package net.quaritor.securecontentlibrary.parser.search;

import android.util.Xml;

import com.google.common.io.ByteStreams;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.XmlResponseParser;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import exceptions.ParserException;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebDavSearchParser extends SearchParser {

    private final XmlResponseParser xmlReader;
    private final ApplicationState listener;
    private final FileDao fileDao;
    private final AppSettings settings;
    private boolean insertToDb;
    /**
     * Holds the path of the most recent D:href. Because it is a field, it survives between
     * responses and between calls until the next href replaces it.
     */
    private String currentPath;

    @Inject
    public WebDavSearchParser(XmlResponseParser xmlReader, ApplicationState listener,
                              FileDao fileDao, AppSettings settings) {
        this.xmlReader = xmlReader;
        this.listener = listener;
        this.fileDao = fileDao;
        this.settings = settings;
    }

    // Turns an href into a path relative to the repository's base URL and filter path.
    private String resolvePath(Repository repository, String href) {
        String url = repository.getUrl();
        FileFilter filter = repository.getFilterFromFolder();
        String target = filter.getTarget();
        String filterPath = filter.getFilterPath();

        // Assumes a non-empty repository URL. One trailing slash is dropped so that the filter
        // path can be joined with exactly one slash.
        String lastChar = url.substring(url.length() - 1);
        if ("/".equalsIgnoreCase(lastChar)) {
            url = url.substring(0, url.length() - 1);
        }
        // For example, a base ending in /dav/ with filterPath docs becomes .../dav/docs. A
        // filterPath of /docs is appended as is, an empty one adds nothing, and / leaves the URL
        // unchanged.
        if (!"/".equals(filterPath)) {
            if (filterPath.startsWith("/")) {
                url = url + filterPath;
            } else if (filterPath.isEmpty()) {
                url = url + filterPath;
            } else {
                url = url + "/" + filterPath;
            }
        }

        String decoded = null;
        try {
            // Decoding turns %xx escapes and + into characters, so the resolved path is plain text
            // while the href itself stays encoded.
            decoded = URLDecoder.decode(href, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("UnsupportedEncodingException" + e);
        }

        // The base URL is matched literally and case-insensitively. Only the first match is
        // removed.
        String resolvedPath = decoded != null ? decoded.replaceFirst("(?i)" + Pattern.quote(url), "") : null;
        // A target other than / is prefixed. With target /mine, an href that decodes to the base
        // plus /a b.txt becomes /mine/a b.txt. If the base does not occur in the href, nothing is
        // removed.
        if (!"/".equals(target)) {
            resolvedPath = target + resolvedPath;
        }
        // An href equal to the base, with target /, leaves an empty string, which is turned into
        // the root /.
        if (resolvedPath != null && resolvedPath.equals("")) {
            resolvedPath = "/";
        }
        return resolvedPath;
    }

    /**
     * True only when the stored copy was synced and both carry the same folder repository id.
     */
    private boolean isSameItem(RepoFile existing, RepoFile entry) {
        return existing.isSynced() && existing.getFolderRepositoryId() == entry.getFolderRepositoryId();
    }

    /**
     * These variables live across all D:response blocks. The property values are reset after
     * each entry is completed.
     */
    private List<RepoFile> parseEntries(XmlPullParser parser, Repository request, ApplicationState listener) throws IOException, XmlPullParserException {
        List<RepoFile> files = new ArrayList<>();
        // parentPath, depth and fullPath are not cleared after an entry, so a D:response without
        // its own D:href reuses the previous path.
        String parentPath = null;
        int depth = 0;
        String fullPath = null;
        String name = null;
        long lastModified = 0L;
        long created = 0L;
        Long size = null;
        ContentType contentType = ContentType.NOTRECOGNIZED;

        // nextTag skips leading whitespace to the first tag and throws XmlPullParserException if
        // other content comes first.
        int event = parser.nextTag();
        Logger.info("[WebDavXMLParser][parse] : filterList" + request.getFilterFromFolder());
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Tag names include the D: prefix because namespace processing is off, so the same
                // element written with another prefix is not recognized.
                if ("D:href".equals(tag)) {
                    fullPath = xmlReader.readTagText(parser);
                    currentPath = resolvePath(request, fullPath);
                    depth = xmlReader.countSlashes(currentPath);
                    parentPath = xmlReader.getParentPath(currentPath);
                } else if ("D:displayname".equals(tag)) {
                    // The content type is derived from the display name, so it stays NOTRECOGNIZED
                    // for a response without D:displayname.
                    name = xmlReader.readOwnerText(parser);
                    contentType = xmlReader.parseContentType(name);
                } else if ("D:getlastmodified".equals(tag)) {
                    lastModified = xmlReader.readDateMillis(parser);
                } else if ("D:creationdate".equals(tag)) {
                    created = xmlReader.readCreationTime(parser);
                } else if ("D:getcontentlength".equals(tag)) {
                    // Long.valueOf throws NumberFormatException on non-numeric text. parse does
                    // not catch it, so one bad length ends the whole parse.
                    size = Long.valueOf(xmlReader.readText(parser));
                }
            } else if (event == XmlPullParser.END_TAG) {
                String closeTag = parser.getName();
                // A closed D:response completes one entry.
                if ("D:response".equals(closeTag) && fullPath != null) {
                    // The URI keeps the href's encoding but writes + as %20, so a+b.txt becomes
                    // a%20b.txt. This form is also the key for the stored-file lookup.
                    String uri = fullPath.replace("+", "%20");
                    if (request.isProxyEnabled()) {
                        new Folder().setUri(listener.getBaseUrl());
                    }
                    RepoFile entry = new RepoFile(parentPath, uri, currentPath, depth, name, lastModified, contentType, created, request, size, -1);
                    // A known file contributes its ids and its mandatory and favorite flags. A
                    // file with no stored match is marked synced.
                    if (fileDao.existsFileByUri(uri, request)) {
                        RepoFile existing = fileDao.fetchFileByUri(uri, request);
                        entry.setFolderRepositoryId(existing.getFolderRepositoryId());
                        entry.setEntityId(existing.getEntityId());
                        entry.setMandatory(existing.isMandatory());
                        entry.setFavorite(existing.isFavorite());
                        entry.setSynced(isSameItem(existing, entry));
                    } else {
                        entry.setSynced(true);
                    }
                    // insertEntry is inherited and runs only when parse was called with insertToDb
                    // true.
                    if (insertToDb) {
                        insertEntry(entry);
                    }
                    files.add(entry);
                    name = null;
                    lastModified = 0L;
                    created = 0L;
                    size = null;
                    contentType = ContentType.NOTRECOGNIZED;
                }
            }
            // next is used rather than nextTag so that text and other events between tags are
            // stepped over without an exception.
            event = parser.next();
        }
        return files;
    }

    private String parseLockToken(@NotNull XmlPullParser parser, ApplicationState listener) throws IOException, XmlPullParserException {
        String token = null;
        // Returns at the first D:href whose text contains opaquelocktoken:, so later hrefs are
        // never read. A null result means no such href was found.
        int event = parser.nextTag();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("D:href".equals(name)) {
                    String documentUrl = xmlReader.readText(parser);
                    if (documentUrl.contains("opaquelocktoken:")) {
                        token = xmlReader.stripLockToken(documentUrl);
                        return token;
                    }
                }
            }
            event = parser.next();
        }
        return token;
    }

    @Override
    public List<RepoFile> parse(@NotNull Repository request, boolean insertToDb) throws ParserException {
        this.insertToDb = insertToDb;
        InputStream stream = null;

        try {
            stream = responseStream;
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            // A null encoding lets the pull parser detect the encoding from the stream or its XML
            // declaration.
            parser.setInput(stream, null);
            return parseEntries(parser, request, listener);
        } catch (IOException e) {
            Logger.error("[SearchParser][startParser] : IOException raised" + e);
            // Read and XML errors are logged and turned into a null result rather than a
            // ParserException, so callers must handle null.
            return null;
        } catch (XmlPullParserException e) {
            Logger.error("[SearchParser][startParser] : XmlPullParserException raised" + e);
            return null;
        } finally {
            closeStream(stream);
        }
    }

    public String readLockToken() throws ParserException {
        InputStream stream = null;
        String lockToken = null;
        try {
            stream = responseStream;
            // The whole body is buffered and decoded with the platform default charset, so an
            // empty response is detected before any XML parsing and yields null.
            String body = new String(ByteStreams.toByteArray(stream));
            if (body.length() > 0) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                parser.setInput(new StringReader(body));
                lockToken = parseLockToken(parser, listener);
                Logger.info("[WebDavSearchParser][startTokenParser] lock token: " + lockToken);
            }
        } catch (IOException e) {
            Logger.error("[WebDavSearchParser][startTokenParser] : IOException raised" + e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("[WebDavSearchParser][startTokenParser] : XmlPullParserException raised" + e);
        } finally {
            closeStream(stream);
        }
        return lockToken;
    }
}
