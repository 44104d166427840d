/*
 * Reads a JSON search response from the inherited responseStream and turns each non-folder item
 * whose name passes the repository filter into a RepoFile. parse stores the target in scope, then
 * parseStream, readRoot, readValueArray, readObjectsInArray and readItemsWithGson walk the JSON
 * down to each array element, and addItem converts that element and appends it to results. The
 * scope and results fields are shared across these calls, so scope must be set before reading
 * starts, and one instance cannot run two parses at the same time. Items already stored for the
 * same repository keep their local download and edit state from FileDao.
 */
package app.parser;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.parser.GraphPathParser;
import net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel.DriveItem;
import net.quaritor.securecontentlibrary.parser.search.SearchParser;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

import org.jetbrains.annotations.NotNull;

import exceptions.ParserException;

public class OneDriveSearchParser extends SearchParser {
    private final FileDao fileDao;
    private final TaskUtils logger;
    private final GraphPathParser pathResolver;
    private final AppSettings folderHelper;
    /**
     * Replaced with a new list at the start of each read, so a list returned by an earlier parse
     * does not receive items from later ones.
     */
    private List<ContentEntity> results;
    /**
     * Repository being parsed; parse sets it, and addItem and matchesFilter read its type, filter
     * folder and pattern, and use it for stored-file lookups.
     */
    private Repository scope;
    private boolean shouldInsert;

    @Inject
    public OneDriveSearchParser(final FileDao fileDao, final TaskUtils logger,
                               final GraphPathParser pathResolver, final AppSettings folderHelper) {
        this.fileDao = fileDao;
        this.logger = logger;
        this.pathResolver = pathResolver;
        this.folderHelper = folderHelper;
    }

    private void addItem(final DriveItem item) throws InterruptedException {
        // Folders produce nothing; only files go on to the name filter.
        if (!item.isFolder()) {
            final String name = item.getName();
            if (matchesFilter(name, scope)) {
                final String apiUrl = item.buildApiUrl(folderHelper, scope.getType());
                final String path;
                // Personal repositories derive the path from the item's API URL. Other types build
                // it from the filter folder and the name: target /Docs and name a.pdf give
                // /Docs/a.pdf, while target / gives /a.pdf, so the path does not start with two
                // slashes.
                if (scope.getType() == RepositoryType.ONE_DRIVE_PERSONAL) {
                    path = pathResolver.resolveRelativePath(apiUrl, scope);
                } else {
                    if (!scope.getFilterFromFolder().getTarget().equals("/")) {
                        path = scope.getFilterFromFolder().getTarget() + "/" + name;
                    } else {
                        path = "/" + name;
                    }
                }
                final String parentPath = pathResolver.getParentPath(path);
                final int depth = item.getDepth();
                final String id = item.getId();
                final ContentType contentType = pathResolver.parseContentType(name);
                final long creationTime;
                final long lastModifiedTime;
                // Each of the two OneDrive repository types has its own date format, used for both
                // timestamps; any other repository type leaves both times at 0.
                if (scope.getType() == RepositoryType.ONE_DRIVE) {
                    creationTime = dateConverter.parseDate(
                            DateUtils.DateFormatType.ONE_DRIVE_CREATION_DATE, item.getCreatedDateTime());
                    lastModifiedTime = dateConverter.parseDate(
                            DateUtils.DateFormatType.ONE_DRIVE_CREATION_DATE, item.getLastModifiedDateTime());
                } else if (scope.getType() == RepositoryType.ONE_DRIVE_PERSONAL) {
                    creationTime = dateConverter.parseDate(
                            DateUtils.DateFormatType.ONE_DRIVE_PERSONAL_CREATION_DATE, item.getCreatedDateTime());
                    lastModifiedTime = dateConverter.parseDate(
                            DateUtils.DateFormatType.ONE_DRIVE_PERSONAL_CREATION_DATE, item.getLastModifiedDateTime());
                } else {
                    creationTime = 0;
                    lastModifiedTime = 0;
                }
                // Long.valueOf throws NumberFormatException when the size is null or not a whole
                // number; parseStream catches only interruption and I/O errors, so that exception
                // propagates out of parse.
                final Long size = Long.valueOf(item.getSize());
                final RepoFile file = new RepoFile(
                        parentPath,
                        apiUrl,
                        path,
                        depth,
                        name,
                        lastModifiedTime,
                        contentType,
                        creationTime,
                        scope,
                        size,
                        -1);
                file.setDriveId(id);
                // Carry over the locally stored state of an already known item
                if (fileDao.existsByDriveId(id, scope)) {
                    final RepoFile stored = fileDao.fetchFileByDriveId(id, scope);
                    file.setFolderRepositoryId(stored.getFolderRepositoryId());
                    file.setLocalPath(stored.getLocalPath());
                    file.setDownloadState(stored.getDownloadState());
                    file.setUri(stored.getUri());
                    file.setMandatory(stored.isMandatory());
                    file.setDownloadedTime(stored.getDownloadedTime());
                    // Computed from the stored record, so a change in the remote modified date
                    // clears synced even when the stored copy was synced.
                    file.setSynced(isSameFile(stored, file));
                    file.setEdited(stored.isEdited());
                    file.setLocalModifiedDate(stored.getLocalModifiedDate());
                    file.setLocalModifiedSize(stored.getLocalModifiedSize());
                }
                results.add(file);
            }
        }
    }

    /**
     * True only if the stored record was already synced and its modified date equals the incoming
     * one; an unsynced stored file is never marked synced here.
     */
    private static boolean isSameFile(final RepoFile stored, final RepoFile incoming) {
        return stored.isSynced()
                && incoming.getModifiedDate() == stored.getModifiedDate();
    }

    /**
     * A null pattern accepts every name. Otherwise matches() requires the whole name to fit: the
     * pattern .*\.pdf accepts a.pdf but rejects a.pdf.bak.
     */
    private static boolean matchesFilter(final String name, final Repository target) {
        final Pattern pattern = target.getFilterFromFolder().getPattern();
        return pattern == null || pattern.matcher(name).matches();
    }

    private void readValueArray(final JsonReader reader) throws IOException, InterruptedException {
        reader.beginArray();
        while (reader.hasNext()) {
            readObjectsInArray(reader);
        }
        reader.endArray();
    }

    /**
     * Interruption and I/O errors end parsing and are rethrown as a ParserException, so a partial
     * list is never returned as complete. Interruption also restores the thread's interrupt flag.
     */
    private void parseStream(final InputStream stream) throws ParserException {
        try {
            readRoot(new JsonReader(new InputStreamReader(stream)));
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ParserException(1001, e);
        } catch (final IOException e) {
            throw new ParserException(1003, e);
        }
    }

    private void readRoot(final JsonReader reader) throws IOException, InterruptedException {
        // One fresh list per read; items from every value array found in this object are appended
        // to it.
        results = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            // Keys are compared ignoring case, so Value also matches; the value of any other key
            // is skipped whole, nested objects included.
            if (!"value".equalsIgnoreCase(reader.nextName())) {
                reader.skipValue();
                continue;
            }
            readValueArray(reader);
        }
        reader.endObject();
    }

    /**
     * This loop and the one in readItemsWithGson test the same reader, so the inner loop consumes
     * every element and this loop exits after one pass.
     */
    private void readObjectsInArray(final JsonReader reader) throws IOException, InterruptedException {
        while (reader.hasNext()) {
            readItemsWithGson(reader);
        }
    }

    private void readItemsWithGson(final JsonReader reader) throws IOException, InterruptedException {
        // Checked once per array, before its first item, not between items.
        logger.checkInterrupted();
        final Gson gson = new Gson();
        while (reader.hasNext()) {
            // Gson reads exactly one array element per call and advances the reader past it.
            final DriveItem item = gson.fromJson(reader, DriveItem.class);
            Logger.debug("[OneDriveSearchParser][readResultElementUsingGSON]" + item);
            addItem(item);
        }
    }

    /**
     * Returns the items collected by this call. A ParserException from reading propagates; an
     * IOException raised while closing the stream is only logged, and the collected list is still
     * returned.
     */
    @Override
    public List<ContentEntity> parse(@NotNull final Repository target, final boolean shouldInsert)
            throws ParserException {
        this.scope = target;
        this.shouldInsert = shouldInsert;
        Logger.debug("[OneDriveSearchParser][startParser] should insert in DB for SharePoint Parser" + this.shouldInsert);
        // try-with-resources closes responseStream after reading, including when parsing throws.
        try (final InputStream stream = responseStream) {
            parseStream(stream);
        } catch (final IOException e) {
            Logger.error("[OneDriveSearchParser][startParser] : IOException raised" + e);
        }
        return results;
    }
}
