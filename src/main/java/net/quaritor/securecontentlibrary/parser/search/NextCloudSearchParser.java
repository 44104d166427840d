/*
 * Parses a WebDAV search response from a NextCloud server into RepoFile entries with an
 * XmlPullParser. parseResponses walks the events. A D:href start tag rebuilds the file URL with
 * the authorisation token as the user segment, decodes it and derives display name, type, relative
 * path, depth and parent. Property tags update the dates and size. At each D:response end the
 * collected values become a RepoFile if the display name passes the filter. Entries stored under
 * the same href inherit local state, and with shouldInsertInDb each one is inserted as it is
 * built. parse reads the stream set by setInputStream and closes it.
 */
package net.quaritor.securecontentlibrary.parser.search;

import android.text.TextUtils;
import android.util.Xml;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import exceptions.ParserException;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.WebDavParser;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser class responsible for parsing the search response for NextCloud.
 */

public class NextCloudSearchParser extends SearchParser {

  private boolean shouldInsertInDb;
  /**
   * Set in the href branch and read when the response closes, so it always holds the relative path
   * of the latest href.
   */
  private String currentPath;
  private final WebDavParser xmlHelper;
  private final ApplicationState converter;
  private final FileDao fileDao;
  private final AppSettings userContext;


  /**
   * Instantiates a new next cloud search parser.
   *
   * @param xmlHelper   the parser utils
   * @param converter   the converter
   * @param fileDao    the file DAO
   * @param userContext the user context
   */
  @Inject
  public NextCloudSearchParser(final WebDavParser xmlHelper, final ApplicationState converter,
                               final FileDao fileDao, final AppSettings userContext) {
    this.xmlHelper = xmlHelper;
    this.converter = converter;
    this.fileDao = fileDao;
    this.userContext = userContext;
  }

  /**
   * Turns an absolute NextCloud URL into a path under the filter target. With filterPath "Docs"
   * and target "/T", "{baseUrl}/remote.php/dav/files/{user id}/Docs/a.pdf" becomes
   * "/T/a.pdf".
   */
  private String toRelativePath(final Repository searchRequest, final String absolutePath) {
    String baseUrl = searchRequest.getUrl();
    String folderPrefix = null;
    final FileFilter filter = searchRequest.getFilterFromFolder();
    final String target = filter.getTarget();
    folderPrefix = filter.getFilterPath();
    // A trailing slash on the base URL is dropped so that exactly one slash comes before
    // remote.php.
    if ("/".equalsIgnoreCase(baseUrl.substring(baseUrl.length() - 1))) {
      baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
    }

    // eg. {baseUrl}/remote.php/dav/files/{user id}; the user id is the authorisation token
    String nextCloudPrefixWithUId = baseUrl + "/remote.php/dav/files/" + searchRequest.getAuthorisationToken();

    String pathWithUID = nextCloudPrefixWithUId;
    // The filter path is appended only when it is neither empty nor "/", and a slash is added if
    // it lacks a leading one, so "Docs" and "/Docs" give the same prefix.
    if (!TextUtils.isEmpty(folderPrefix) && !"/".equals(folderPrefix)) {
      if (folderPrefix.startsWith("/")) {
        pathWithUID = nextCloudPrefixWithUId + folderPrefix;
      } else {
        pathWithUID = nextCloudPrefixWithUId + "/" + folderPrefix;
      }
    }
    // pathWithUID is matched literally and case-insensitively, and only its first
    // match is removed.
    String relativePath = absolutePath.replaceFirst("(?i)" + Pattern.quote(pathWithUID), ""); //strip the nextcloud prefix
    // A root target adds nothing; with target "/" the stripped path is used unchanged.
    if (!"/".equals(target)) {
      relativePath = target + relativePath;
    }
    if (relativePath != null && relativePath.equals("")) {
      // an empty relative path is the root
      return "/";
    }
    return relativePath;
  }


  /**
   * An entry counts as synced only when the local copy was synced and both sizes are equal.
   */
  private boolean isSameFile(RepoFile localRepoFile, RepoFile remoteRepoFile) {
    return localRepoFile.isSynced() && localRepoFile.getSize2() == remoteRepoFile.getSize2();
  }

  /**
   * A null pattern accepts every name; otherwise the whole display name must match.
   */
  private boolean matchesFilter(String filePath, Repository request) {
    Pattern pattern = request.getFilterFromFolder().getPattern();
    if (pattern == null) {
      return true;
    }
    return pattern.matcher(filePath).matches();
  }

  /**
   * These locals carry over from one response to the next and change only when their tag appears,
   * so a value from an earlier response stays until it is replaced.
   */
  private List<RepoFile> parseResponses(@NotNull final XmlPullParser parser, @NotNull Repository searchRequest,
                                        ApplicationState converter)
      throws IOException, XmlPullParserException {
    List<RepoFile> entries = new ArrayList<RepoFile>();
    String displayName = null;
    ContentType fileType = ContentType.NOTRECOGNIZED;
    // nextTag moves past the prolog and whitespace to the first start tag.
    int eventType = parser.nextTag();
    String parentPath = null;
    String href = null;
    int depth = 0;
    long createdDate = 0;
    long modifiedDate = 0;
    Long contentLength = null;

    Logger.debug("[NextCloudSearchParser][parse] : filterList" + searchRequest.getFilterFromFolder());

    while (eventType != XmlPullParser.END_DOCUMENT) {
      if (eventType == XmlPullParser.START_TAG) {
        String tagName = parser.getName();

        if ("D:href".equalsIgnoreCase(tagName)) {
          String serverUrl = searchRequest.getEffectiveUrl();
          //Following snippet is to handle multiple scenarios of repo url ending like
          //http://{host}:{port} or
          //http://{host}:{port}/ or
          //http://{host}:{port}/nextcloud or
          //http://{host}:{port}/nextcloud/
          if (serverUrl.endsWith("/")) {
            // Drops one trailing slash so that appending the "/remote.php/..." path gives a single
            // slash.
            serverUrl = serverUrl.substring(0, serverUrl.lastIndexOf("/"));
          }
          //Raw content eg. /nextcloud/remote.php/dav/files/{user} or
          //                /remote.php/dav/files/{user}
          String rawContent = xmlHelper.readStringValue(parser);
          // Example with username "u": "/nextcloud/remote.php/dav/files/u/docs/a.pdf" loses the
          // whole prefix and leaves "/docs/a.pdf". "/remote.php/dav/files/u/docs/a.pdf" loses only
          // "/remote.php/dav/files/", leaving "u/docs/a.pdf", and the substring from its first "/"
          // again gives "/docs/a.pdf".
          String nextCloudPrefix = "/nextcloud/remote.php/dav/files/" + searchRequest.getUsername();
          String serverUrlWithoutPath = rawContent.replace(nextCloudPrefix, "")
              .replace("/remote.php/dav/files/", "");
          //Build the nextcloud prefix with the user id, as the file requests use it
          String nextCloudFullPath = "/remote.php/dav/files/" + searchRequest.getAuthorisationToken() +
              serverUrlWithoutPath.substring(serverUrlWithoutPath.indexOf("/"));
          // The stored href becomes the server URL plus
          // "/remote.php/dav/files/{token}/docs/a.pdf", with the token in place of the username.
          href = serverUrl + nextCloudFullPath; //nextcloudFullPath contains the entire url after domain name
          //eg. /nextcloud/remote.php/dav/files/abc/testing.pdf where
          //abc is user id
          //and nextcloud is sub-path inside server url
          try {
            //Decode percent-escaped characters
            href = URLDecoder.decode(href, "utf-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }

          // Taken after decoding, so percent escapes in the name are already resolved; an href
          // ending in "/" gives an empty display name.
          displayName = href.substring(href.lastIndexOf("/") + 1);
          fileType = xmlHelper.parseContentType(displayName);
          // toRelativePath places the decoded URL under the filter target, and depth and parent
          // are then computed from that relative path.
          currentPath = toRelativePath(searchRequest, href);
          depth = xmlHelper.countSlashes(currentPath);
          parentPath = xmlHelper.getParentPath(currentPath);
        } else if ("D:href".equalsIgnoreCase(tagName)) {
          displayName = xmlHelper.readStringField(parser);
          fileType = xmlHelper.parseContentType(displayName);
        } else if ("D:getlastmodified".equalsIgnoreCase(tagName)) {
          modifiedDate = xmlHelper.readTimestamp(parser);
        } else if ("D:creationdate".equalsIgnoreCase(tagName)) {
          createdDate = xmlHelper.readCreationTime(parser);
        } else if ("D:getcontentlength".equalsIgnoreCase(tagName)) {
          String size = xmlHelper.readText(parser);
          // A missing or empty size text counts as 0.
          contentLength = TextUtils.isEmpty(size) ? 0L : Long.valueOf(size);
        }
      } else if (eventType == XmlPullParser.END_TAG) {
        String tagName = parser.getName();
        if ("D:response".equalsIgnoreCase(tagName)) {
          // Responses that close before any href has been read are skipped.
          if (href != null) {
            if (searchRequest.isProxyEnabled()) {
              Folder folder = new Folder();
              folder.setDepth(converter.getDepth());

            }
            // The filter sees only the display name, not the path.
            if (matchesFilter(displayName, searchRequest)) {
              RepoFile entry = new RepoFile(parentPath, href, currentPath, depth, displayName, modifiedDate, fileType, createdDate,
                  searchRequest, contentLength, -1);
              // A stored file with the same href supplies folder repository, sync mode, local path
              // and flags; its local modified date and size are copied only when it is marked
              // edited.
              if (fileDao.existsFileByUri(href, searchRequest)) {
                RepoFile storageEntry = fileDao.fetchFileByUri(href, searchRequest);
                entry.setFolderRepositoryId(storageEntry.getFolderRepositoryId());
                entry.setSyncMode(storageEntry.getSyncMode());
                entry.setLocalPath(storageEntry.getLocalPath());
                entry.setMandatory(storageEntry.isMandatory());
                entry.setCheckedOut(storageEntry.isCheckedOut());
                entry.setEdited(storageEntry.isEdited());
                if (entry.isEdited()) {
                  entry.setLocalModifiedDate(storageEntry.getLocalModifiedDate());
                  entry.setLocalModifiedSize(storageEntry.getLocalModifiedSize());
                }
                entry.setSynced(isSameFile(storageEntry, entry));
              } else {
                // A file with no stored record is marked synced.
                entry.setSynced(true);
              }
              // Each entry is inserted on its own through insertEntry, which reads the query from
              // the callback, so setCallback must have been called whenever shouldInsertInDb is
              // true.
              if (shouldInsertInDb) {
                insertEntry(entry);
              }
              entries.add(entry);
            }
          }
        }
      }

      eventType = parser.next();
    }
    return entries;
  }


  @Override
  public List<RepoFile> parse(@NotNull Repository searchRequest, boolean shouldInsertInDb)
      throws ParserException {
    InputStream webDavResponse = null;
    this.shouldInsertInDb = shouldInsertInDb;
    try {
      webDavResponse = responseStream;
      XmlPullParser parser = Xml.newPullParser();
      // With namespace processing off, getName returns qualified names such as "D:href", which is
      // what the tag comparisons expect.
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(webDavResponse, null);
      List<RepoFile> entries = parseResponses(parser, searchRequest, converter);
      return entries;
    } catch (IOException e) {
      Logger.error("[SearchParser][startParser] : IOException raised" + e);
    } catch (XmlPullParserException e) {
      Logger.error("[SearchParser][startParser] : XmlPullParserException raised" + e);
    } finally {
      closeStream(webDavResponse);
    }

    // Reached only after an IO or XML error has been logged; the finally block has already closed
    // the stream, and the caller gets null instead of a list.
    return null;
  }
}
