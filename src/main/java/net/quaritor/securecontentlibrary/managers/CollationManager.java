/*
 * Turns each downloaded listing file of a sync request into database rows, then reports the
 * outcome once for the whole request. startCollation walks the responses on the io dispatcher and
 * passes each usable one to collate. collate marks the listed folder's files deleted, runs the
 * reader for the repository type, and then removes the files and non-virtual folders the listing
 * no longer named. All readers report what they find through one FileReader sink, so the DAO
 * writes happen in one place whatever the format. startCollation copies the listener and request
 * type from initCollation when it is called, so a later initCollation does not redirect a
 * collation already queued.
 */
package net.quaritor.securecontentlibrary.managers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import app.remote.model.Repository;

import coroutines.DispatcherProvider;

import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.CollationListener;
import net.quaritor.securecontentlibrary.contracts.FileReader;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentRequestContext;
import net.quaritor.securecontentlibrary.models.FileOperation;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.RequestType;
import net.quaritor.securecontentlibrary.models.SyncRequest;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.parser.BoxParser;
import net.quaritor.securecontentlibrary.parser.GraphPathParser;
import net.quaritor.securecontentlibrary.parser.OneDriveFilePropertyParser;
import net.quaritor.securecontentlibrary.parser.ResponseParser;
import net.quaritor.securecontentlibrary.parser.SharePointJsonParser;
import net.quaritor.securecontentlibrary.parser.SmbParser;
import net.quaritor.securecontentlibrary.parser.WebDavParser2;
import net.quaritor.securecontentlibrary.parser.XmlResponseParser;
import net.quaritor.securecontentlibrary.parser.collation.WebDavCollationParser;
import net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel.DriveItem;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharepoint.JsonItem;

/**
 * Stores the listings that the servers answered during authentication: each response's file is
 * parsed into folders and files in the database, entries the server no longer lists are dropped,
 * and the folder is marked as synced. Each repository type's listing goes through its own parser:
 * WebDAV and Nextcloud multistatus XML (WebDavCollationParser), SharePoint verbose JSON (a folder
 * with its Files and Folders; files through SharePointJsonParser), Microsoft Graph children
 * (files through OneDriveFilePropertyParser) and Box folder items (files through ResponseParser;
 * a Box folder keeps its id as drive id, which the folder's title carries to its listing) and SMB
 * folders as SmbModule writes them (SmbParser). The work runs on the io dispatcher; the listener set with
 * initCollation hears on the main thread. Screens take a new instance for each request.
 */
public class CollationManager {

    /**
     * Constructor-injected collaborators. The parsers below are field-injected, so they are set
     * only after the constructor returns; only the per-type readers use them.
     */
    private final FolderDao folderDao;
    private final FileDao fileDao;
    private final XmlResponseParser xmlResponseParser;
    private final DateUtils dateUtils;
    private final DispatcherProvider dispatcherProvider;

    @Inject
    private AppSettings appSettings;
    @Inject
    private WebDavParser2 sharePointPathParser;
    @Inject
    private SharePointJsonParser sharePointJsonParser;
    @Inject
    private GraphPathParser graphPathParser;
    @Inject
    private OneDriveFilePropertyParser oneDriveFilePropertyParser;
    @Inject
    private BoxParser boxParser;
    @Inject
    private ResponseParser boxFileParser;
    @Inject
    private SmbParser smbParser;

    /**
     * Set by initCollation and read once per startCollation call. Either may be null: then no
     * callback runs, and the type falls back to the request's own.
     */
    private CollationListener listener;
    private RequestType requestType;

    @Inject
    public CollationManager(final FolderDao folderDao, final FileDao fileDao, final XmlResponseParser xmlResponseParser,
                            final DateUtils dateUtils, final DispatcherProvider dispatcherProvider) {
        this.folderDao = folderDao;
        this.fileDao = fileDao;
        this.xmlResponseParser = xmlResponseParser;
        this.dateUtils = dateUtils;
        this.dispatcherProvider = dispatcherProvider;
    }

    /**
     * Must run before startCollation for any callback to happen; the instance keeps the last
     * values given here.
     */
    public void initCollation(final CollationListener listener, final RequestType requestType) {
        this.listener = listener;
        this.requestType = requestType;
    }

    /**
     * Stores every listing of the request, then reports the request's folder as stored now.
     */
    public void startCollation(final SyncRequest syncRequest) {
        final CollationListener callback = listener;
        final RequestType type = requestType != null ? requestType : syncRequest.getType();
        dispatcherProvider.getIo().execute(() -> {
            Folder folder = syncRequest.getFolder();
            try {
                if (syncRequest.getResponses() != null) {
                    for (final RepoAuthenticationResponse response : syncRequest.getResponses()) {
                        final Repository repository = response.getRepository();
                        // Only download responses that carry both a file and a repository are
                        // collated. Any other response is skipped without counting as a failure.
                        if (!(response instanceof RepoDownloadResponse) || ((RepoDownloadResponse) response).getFile() == null
                                || repository == null) {
                            continue;
                        }
                        // A response belongs to the request's folder when its repository id
                        // matches that folder's repository. Any other response is stored under the
                        // root folder that AuthenticationManager.rootFolderOf gives for its
                        // repository.
                        final boolean isRequestFolder = folder != null && folder.getRepository() != null
                                && repository.getRepositoryId().equals(folder.getRepository().getRepositoryId());
                        final Folder stored = collate(isRequestFolder ? folder : AuthenticationManager.rootFolderOf(repository), repository,
                                ((RepoDownloadResponse) response).getFile(), type);
                        if (isRequestFolder) {
                            // The reported folder becomes the freshly read row, so the listener
                            // sees the sync time set in collate. If several responses match, the
                            // last one wins.
                            folder = stored;
                        }
                    }
                }
            } catch (final Exception e) {
                Logger.error("[CollationManager][startCollation] collation failed", e);
                dispatcherProvider.getMain().execute(() -> {
                    if (callback != null) {
                        callback.collationFailure();
                    }
                });
                return;
            }
            // Effectively final copy for the lambda. It is the request's folder unchanged when no
            // response matched it, and it may be null.
            final Folder collatedFolder = folder;
            dispatcherProvider.getMain().execute(() -> {
                if (callback != null) {
                    callback.collationSuccess(collatedFolder, type);
                }
            });
        });
    }

    /**
     * Parses one listing into the database under the folder and returns the stored folder.
     */
    private Folder collate(final Folder folder, final Repository repository, final File listing, final RequestType type)
            throws Exception {
        // The passed folder is changed in place, so the lookups below and the returned row use
        // this repository.
        folder.setRepository(repository);
        // The root and the virtual folders down to the filter target are stored first; the root's
        // listing belongs to the target folder.
        if (folder.isRoot()) {
            folder.setVirtual(true);
            folderDao.insertOrUpdateFolder(folder);
            for (final Folder targetFolder : xmlResponseParser.buildResult(folder, repository).getFolders()) {
                folderDao.insertOrUpdateFolder(targetFolder);
            }
        }
        // storedFolder is the row for the folder itself; listingFolder is the row the listing's
        // entries belong to. For a non-root folder both look up the same mapping uri, so they are
        // one row. For the root, the entries go under the filter target, e.g. a root whose filter
        // target is /docs stores its listing under /docs.
        final Folder storedFolder = folderDao.findFolderByRepository(folder.getMappingUri(), repository);
        final String listingPath = folder.isRoot() ? repository.getFilterFromFolder().getTarget() : folder.getMappingUri();
        final Folder listingFolder = folderDao.findFolderByRepository(listingPath, repository);

        // Mark-and-sweep on files: the folder's child files are marked here, the sink writes the
        // files the listing names, and removeDeletedChildFiles after parsing drops whatever the
        // DAO still holds as deleted. A file the readers skip for not matching the name pattern is
        // never written, so it stays marked and is removed too.
        fileDao.markChildFilesDeleted(listingFolder, repository.getRepositoryId());
        // Mapping uris of the folders the readers report. After parsing, stored child folders
        // missing from this set are deleted unless they are virtual.
        final Set<String> listedFolders = new HashSet<>();
        final FileOperation operation = new FileOperation();
        operation.setType(type);
        operation.setFile(listing);
        // Readers get the stored row rather than the passed object, and parentItemOf derives the
        // files' folder id from it.
        operation.setFolder(storedFolder);
        operation.setRepo(repository);
        // Adapter that all readers write through. onReadResult has nothing to do, because collate
        // itself finishes the listing after the switch.
        final FileReader sink = new FileReader() {
            @Override
            public void onFolderRead(final Folder childFolder) {
                listedFolders.add(childFolder.getMappingUri());
                folderDao.insertOrUpdateFolder(childFolder);
                // A Box folder is listed by its id (BoxFolderRequestFactory reads the title).
                if (childFolder.getTitle() != null) {
                    folderDao.updateDriveId(childFolder, childFolder.getTitle());
                }
            }

            @Override
            public void onFileRead(final RepoFile content) {
                fileDao.insertOrUpdateFile(content, false);
            }

            @Override
            public void onReadResult(final ContentRequestContext args) {
            }
        };
        switch (repository.getType()) {
            case WEBDAV:
            case NEXT_CLOUD:
                // A fresh factory per listing with external general and parameter entities
                // switched off, so entity references in the server's XML are not fetched from
                // outside the document.
                final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parserFactory.newSAXParser().parse(listing,
                        new WebDavCollationParser(xmlResponseParser, operation, sink, dateUtils));
                break;
            case SHAREPOINT_ON_PREMISE:
            case SHAREPOINT_ON_LINE:
                readSharePointListing(listing, operation, sink);
                break;
            case ONE_DRIVE:
            case ONE_DRIVE_PERSONAL:
                readOneDriveListing(listing, operation, sink);
                break;
            case BOX:
                readBoxListing(listing, operation, sink);
                break;
            case SMB:
                readSmbListing(listing, operation, sink);
                break;
            default:
                // Reached for a repository type that has no reader; the exception propagates to
                // startCollation, which reports collationFailure.
                throw new IllegalStateException("no collation parser for " + repository.getType());
        }

        // Runs only after parsing, so listedFolders is complete when folders are compared against
        // it.
        for (final Folder childFolder : folderDao.fetchChildFolders(listingFolder)) {
            if (!childFolder.isVirtual() && !listedFolders.contains(childFolder.getMappingUri())) {
                folderDao.deleteFolder(childFolder);
            }
        }
        fileDao.removeDeletedChildFiles(listingFolder);
        // One timestamp for both rows so they agree; for a non-root folder both calls update the
        // same row.
        final long syncTime = System.currentTimeMillis();
        folderDao.updateSyncTime(storedFolder, syncTime);
        folderDao.updateSyncTime(listingFolder, syncTime);
        // A leftover listing file is only logged, because its data is already stored.
        if (!listing.delete()) {
            Logger.debug("[CollationManager][collate] listing not deleted: " + listing);
        }
        Logger.info("[CollationManager][collate] stored listing of " + listingPath + " in " + repository.getRepositoryId());
        // Read again so the caller gets the row with the new sync time instead of the in-memory
        // object.
        return folderDao.findFolderByRepository(folder.getMappingUri(), repository);
    }

    /**
     * The parent item the per-item parsers take: the listing's repository and the stored folder
     * the files belong to.
     */
    private RepoFile parentItemOf(final FileOperation operation) {
        // A bare item holding only the repository and the folder id. The readers pass it to the
        // item parsers as parent and copy its folder id onto every file they emit.
        final RepoFile parent = new RepoFile();
        parent.setRepository(operation.getRepo());
        parent.setFolderRepositoryId(xmlResponseParser.getFolderRepositoryId(operation));
        return parent;
    }

    /**
     * Single items are handed over as UTF-8 byte streams because the item parsers read from an
     * input stream.
     */
    private static BufferedInputStream streamOf(final String json) {
        return new BufferedInputStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reads the whole listing into memory; each JSON reader then parses it as one tree.
     */
    private static String textOf(final File listing) throws IOException {
        return FileCopier.readToString(new BufferedInputStream(Files.newInputStream(listing.toPath())));
    }

    /**
     * A SharePoint folder in the verbose JSON format: "d" holds "Files" and "Folders", each with
     * its "results". Each file is read by SharePointJsonParser, which reads one item inside "d".
     */
    private void readSharePointListing(final File listing, final FileOperation operation, final FileReader sink)
            throws IOException, InterruptedException {
        final Repository repository = operation.getRepo();
        final RepoFile parent = parentItemOf(operation);
        // Throws when the top level is not an object. A missing "d" gives null, which fails at the
        // first results call; both cases end as collationFailure.
        final JsonObject folder = JsonParser.parseString(textOf(listing)).getAsJsonObject().getAsJsonObject("d");
        for (final JsonElement item : results(folder, "Files")) {
            // Each item is wrapped back as {"d": item} so the parser sees the same shape as a
            // response for a single item.
            final JsonObject wrapper = new JsonObject();
            wrapper.add("d", item);
            sharePointJsonParser.setInputStream(streamOf(wrapper.toString()));
            sharePointJsonParser.setParentItem(parent);
            sharePointJsonParser.parse();
            final RepoFile file = sharePointJsonParser.loadItem();
            // Files are filtered by the repository's name pattern; the folders below are stored
            // whatever their name.
            if (xmlResponseParser.matchesPattern(file.getName(), repository)) {
                file.setFolderRepositoryId(parent.getFolderRepositoryId());
                sink.onFileRead(file);
            }
        }
        // Folders are bound to JsonItem with Gson and built here. The path is resolved from the
        // server-relative URL, and the slash count of that path is passed along with its parent
        // path.
        for (final JsonElement item : results(folder, "Folders")) {
            final JsonItem jsonItem = new Gson().fromJson(item, JsonItem.class);
            final String path = sharePointPathParser.resolveRelativePath(jsonItem.getServerRelativeUrl(), repository);
            sink.onFolderRead(new Folder(sharePointPathParser.getParentPath(path), jsonItem.getMetadata().getUri(), path,
                    sharePointPathParser.countSlashes(path), jsonItem.getName(),
                    dateUtils.parseDate(DateUtils.DateFormatType.SHAREPOINT_MODIFED_DATE, jsonItem.getTimeLastModified()),
                    dateUtils.parseDate(DateUtils.DateFormatType.SHAREPOINT_CREATION_DATE, jsonItem.getTimeCreated()), repository));
        }
    }

    /**
     * A missing collection, or one without "results", yields an empty array, so that side of the
     * folder contributes nothing.
     */
    private static JsonArray results(final JsonObject folder, final String name) {
        final JsonObject collection = folder.getAsJsonObject(name);
        return collection != null && collection.has("results") ? collection.getAsJsonArray("results") : new JsonArray();
    }

    /**
     * Microsoft Graph children: "value" holds driveItems, folders with a folder facet. Each file
     * is read by OneDriveFilePropertyParser; a folder's uri is its Graph item URL, which its own
     * listing extends with ":/children".
     */
    private void readOneDriveListing(final File listing, final FileOperation operation, final FileReader sink)
            throws IOException, InterruptedException {
        final Repository repository = operation.getRepo();
        final RepoFile parent = parentItemOf(operation);
        final JsonArray items = JsonParser.parseString(textOf(listing)).getAsJsonObject().getAsJsonArray("value");
        // Personal and business drives parse their timestamps with different DateFormatType
        // values. A folder's modified and created dates both use the one chosen here.
        final DateUtils.DateFormatType dateFormat = repository.getType() == RepositoryType.ONE_DRIVE_PERSONAL
                ? DateUtils.DateFormatType.ONE_DRIVE_PERSONAL_CREATION_DATE : DateUtils.DateFormatType.ONE_DRIVE_CREATION_DATE;
        for (final JsonElement element : items) {
            final DriveItem item = new Gson().fromJson(element, DriveItem.class);
            // Folders bypass the name pattern; files must match it to be parsed.
            if (item.isFolder()) {
                // The uri stored for a folder is its API URL built with the app settings; the
                // local path is resolved from that URL.
                final String uri = item.buildApiUrl(appSettings, repository.getType());
                final String path = graphPathParser.resolveRelativePath(uri, repository);
                final Folder folder = new Folder(graphPathParser.getParentPath(path), uri, path, graphPathParser.countSlashes(path),
                        item.getName(), dateUtils.parseDate(dateFormat, item.getLastModifiedDateTime()),
                        dateUtils.parseDate(dateFormat, item.getCreatedDateTime()), repository);
                sink.onFolderRead(folder);
            } else if (xmlResponseParser.matchesPattern(item.getName(), repository)) {
                // Each file element is parsed on its own by streaming its JSON text again.
                oneDriveFilePropertyParser.setInputStream(streamOf(element.toString()));
                oneDriveFilePropertyParser.setParentItem(parent);
                oneDriveFilePropertyParser.parse(repository);
                final RepoFile file = oneDriveFilePropertyParser.getItem();
                file.setFolderRepositoryId(parent.getFolderRepositoryId());
                sink.onFileRead(file);
            }
        }
    }

    /**
     * Shared by the Box and SMB readers. A missing "entries" array throws JSONException, which
     * ends the collation as a failure.
     */
    private static JSONArray entriesOf(final File listing) throws IOException, InterruptedException, JSONException {
        return new JSONObject(textOf(listing)).getJSONArray("entries");
    }

    /**
     * Box folder items: "entries" holds folders and files with their "path_collection". Each file
     * is read by ResponseParser (the Box file object); a folder keeps its Box id as its title.
     */
    private void readBoxListing(final File listing, final FileOperation operation, final FileReader sink)
            throws IOException, InterruptedException, JSONException {
        final Repository repository = operation.getRepo();
        final RepoFile parent = parentItemOf(operation);
        final JSONArray entries = entriesOf(listing);
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject entry = entries.getJSONObject(i);
            final String name = entry.getString("name");
            // Entries whose type is neither "folder" nor "file" are skipped.
            if ("folder".equals(entry.getString("type"))) {
                // href is built from the path_collection and the name, and the local path is
                // derived from href.
                final String href = boxParser.buildFullPath(entry.getJSONObject("path_collection"), name);
                final String path = boxParser.buildUrl(href, repository);
                final Folder folder = new Folder(boxParser.getParentPath(path), href, path, boxParser.countSlashes(path), name,
                        dateUtils.parseDate(DateUtils.DateFormatType.BOX_CREATION_DATE, entry.getString("modified_at")),
                        dateUtils.parseDate(DateUtils.DateFormatType.BOX_CREATION_DATE, entry.getString("created_at")), repository);
                // The Box id travels in the title; the sink's onFolderRead passes it to
                // updateDriveId.
                folder.setTitle(entry.getString("id"));
                sink.onFolderRead(folder);
            } else if ("file".equals(entry.getString("type")) && xmlResponseParser.matchesPattern(name, repository)) {
                // ResponseParser gets the entry's JSON, the parent item and the repository before
                // parse is called.
                boxFileParser.setInputStream(streamOf(entry.toString()));
                boxFileParser.setFile(parent);
                boxFileParser.setRepository(repository);
                final RepoFile file = boxFileParser.parse();
                file.setFolderRepositoryId(parent.getFolderRepositoryId());
                sink.onFileRead(file);
            }
        }
    }

    /**
     * An SMB folder as SmbModule writes it: "entries", each with its name, whether it is a folder,
     * its path below the filter folder, size and dates.
     */
    private void readSmbListing(final File listing, final FileOperation operation, final FileReader sink)
            throws IOException, InterruptedException, JSONException {
        final Repository repository = operation.getRepo();
        final RepoFile parent = parentItemOf(operation);
        final JSONArray entries = entriesOf(listing);
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject entry = entries.getJSONObject(i);
            // getBoolean throws JSONException when "folder" is missing, which fails the whole
            // collation.
            if (entry.getBoolean("folder")) {
                sink.onFolderRead(smbParser.buildSmbItem(entry.getString("path"), repository));
            } else if (xmlResponseParser.matchesPattern(entry.getString("name"), repository)) {
                // size, modified and created are read as longs; a missing key throws
                // JSONException.
                final RepoFile file = smbParser.buildSmbFile(entry.getString("path"), entry.getLong("size"), entry.getLong("modified"),
                        entry.getLong("created"), repository);
                file.setFolderRepositoryId(parent.getFolderRepositoryId());
                sink.onFileRead(file);
            }
        }
    }
}
