/*
 * Turns a JSON search response into RepoFile results. parse reads the inherited responseStream,
 * parseEntries reads it into a string and walks the "entries" array, and parseEntry converts each
 * entry whose name passes the folder filter. Paths, parent path and content type come from the
 * BoxParser helper. Entries already stored locally under the same drive id keep their local sync
 * state. The stream must be set with setInputStream before parse, which closes it afterwards.
 */
package net.quaritor.securecontentlibrary.parser.search;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import exceptions.ParserException;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.BoxParser;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON search response with an "entries" array into content entities.
 */
public class BoxSearchParser extends SearchParser {

  private final BoxParser pathResolver;
  private final FileDao dbStorage;
  private Repository searchRequest;
  private List<ContentEntity> results;
  private boolean shouldInsertInDb;

  /**
   * Instantiates a new search parser.
   *
   * @param pathResolver the path resolver
   * @param dbStorage    the db storage
   */
  @Inject
  public BoxSearchParser(final BoxParser pathResolver, final FileDao dbStorage) {
    this.pathResolver = pathResolver;
    this.dbStorage = dbStorage;
  }

  /**
   * A missing required key throws JSONException, which ends the whole parse. The parse then fails
   * with an exception instead of returning results.
   */
  private void parseEntry(final JSONObject jsonObject) throws JSONException {
    // The filter runs on the bare name before any other key is read, so an entry that is filtered
    // out never fails on missing keys.
    String fileName = jsonObject.getString("name");
    if (!matchesFilter(fileName, searchRequest)) {
      return;
    }

    // fails on entries without a type
    jsonObject.getString("type");
    String driveId = jsonObject.getString("id");
    String size = jsonObject.getString("size");


    String href;
    String displayName;
    String filePath;
    String parentPath;

    ContentType fileType;
    long creationDate;
    long lastAccessDate;


    final JSONObject pathCollection = jsonObject.getJSONObject("path_collection");
    final String createdDate = jsonObject.getString("created_at");

    final String lastModifiedDate = jsonObject.getString("modified_at");
    href = pathResolver.buildFullPath(pathCollection, fileName);
    filePath = pathResolver.buildUrl(href, this.searchRequest);
    parentPath = pathResolver.getParentPath(filePath);
    fileType = pathResolver.parseContentType(fileName);
    displayName = fileName;
    creationDate = dateConverter.parseDate(DateUtils.DateFormatType.BOX_CREATION_DATE, createdDate);
    lastAccessDate = dateConverter.parseDate(DateUtils.DateFormatType.BOX_CREATION_DATE, lastModifiedDate);
    // total_count counts the path_collection entries, so depth is one less; a total_count of 3
    // gives depth 2.
    int depth = pathCollection.getInt("total_count") - 1;
    long sizeVal = Long.valueOf(size);
    RepoFile repoFile = new RepoFile(parentPath, href, filePath, depth, displayName, lastAccessDate, fileType, creationDate,
        searchRequest, sizeVal, -1);
    repoFile.setDriveId(driveId);
    // A stored record with the same drive id supplies folder repository, local path, retries, sync
    // mode, flags and local modification data, so search results keep their local state.
    if (dbStorage.existsByDriveId(driveId, searchRequest)) {
      RepoFile file = dbStorage.fetchFileByDriveId(driveId, searchRequest);
      repoFile.setFolderRepositoryId(file.getFolderRepositoryId());
      repoFile.setLocalPath(file.getLocalPath());
      repoFile.setDownloadRetries(file.getDownloadRetries());
      repoFile.setSyncMode(file.getSyncMode());
      repoFile.setMandatory(file.isMandatory());
      repoFile.setCheckedOut(file.isCheckedOut());
      // Stays synced only if the local copy was synced and the remote size equals the local size.
      repoFile.setSynced(isSameFile(file, repoFile));
      repoFile.setEdited(file.isEdited());
      repoFile.setLocalModifiedDate(file.getLocalModifiedDate());
      repoFile.setLocalModifiedSize(file.getLocalModifiedSize());
    }
    results.add(repoFile);
  }

  private static boolean isSameFile(RepoFile localRepoFile, RepoFile remoteRepoFile) {
    return localRepoFile.isSynced() && remoteRepoFile.getSize2() == localRepoFile.getSize2();
  }


  /**
   * A null pattern accepts every name; otherwise matches() requires the whole name to match, not
   * just part of it.
   */
  private static boolean matchesFilter(String filePath, Repository request) {
    Pattern pattern = request.getFilterFromFolder().getPattern();
    if (pattern == null) {
      return true;
    }
    return pattern.matcher(filePath).matches();
  }

  private void parseEntries(final InputStream inputStream) throws ParserException {
    try {
      // Each parse gets a fresh list, so an earlier call's results are never appended to.
      results = new ArrayList<>();
      String strResponse = FileCopier.readAsString(inputStream);
      JSONObject jsonObject = new JSONObject(strResponse);
      JSONArray entries = jsonObject.getJSONArray("entries");
      for (int i = 0; i < entries.length(); ++i) {
        parseEntry(entries.getJSONObject(i));
      }
    } catch (JSONException e) {
      // Any JSON error, including one in a single entry, becomes ParserException 1001, and no
      // partial results are returned.
      throw new ParserException(1001, e);
    }

  }

  @Override
  public List<ContentEntity> parse(Repository searchRequest, boolean shouldInsertInDb) throws ParserException {
    this.searchRequest = searchRequest;
    this.shouldInsertInDb = shouldInsertInDb;
    Logger.debug("[OneDriveSearchParser][startParser] should insert in DB for SharePoint Parser" + shouldInsertInDb);
    InputStream webDavResponse = null;
    try {
      webDavResponse = responseStream;
      parseEntries(webDavResponse);
    } finally {
      // The stream is closed even when parsing throws; a failure while closing is only logged.
      if (webDavResponse != null) {
        try {
          webDavResponse.close();
        } catch (IOException e) {
          Logger.error("[OneDriveSearchParser][startParser] : IOException raised" + e);
        }
      }
    }

    return results;
  }
}
