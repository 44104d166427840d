/*
 * Reads one Graph drive item from a JSON stream and turns it into a RepoFile, then merges that
 * file with any stored copy. Callers set the stream and the parent item, call parse, and then
 * getItem. parentItem supplies the repository used for path resolution and the folder repository
 * id, while the repository passed to parse picks the date format. The result is held in the item
 * field between parse and getItem, so one instance carries one item at a time.
 */
package net.quaritor.securecontentlibrary.parser;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel.DriveItem;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

public class OneDriveFilePropertyParser extends BaseParser {

    private final FileDao fileDao;
    private final GraphPathParser graphPathParser;
    @Inject
    private AppSettings appSettings;
    private BufferedInputStream inputStream;
    private RepoFile parentItem;
    private RepoFile item;

    @Inject
    public OneDriveFilePropertyParser(DateUtils dateUtils,
                                      GraphPathParser graphPathParser,
                                      FileDao fileDao) {
        this.dateConverter = dateUtils;
        this.graphPathParser = graphPathParser;
        this.fileDao = fileDao;
    }


    private void populateProperties(DriveItem item, Repository repo) {
        String remoteUrl = item.buildApiUrl(appSettings, repo.getType());
        // Path resolution uses the parent item's repository, while the dates below follow repo's
        // type.
        String path = graphPathParser.resolveRelativePath(remoteUrl, parentItem.getRepository());
        String parentPath = graphPathParser.getParentPath(path);
        int depth = item.getDepth();
        String name = item.getName();
        String id = item.getId();

        // Without an id the item field keeps whatever an earlier parse left in it, and getItem
        // returns that.
        if (id != null) {
            ContentType contentType = graphPathParser.parseContentType(name);
            long creationTime = 0;
            long modifiedTime = 0;

            // Only the two OneDrive types parse dates, each with its own format; any other type
            // keeps both times at 0.
            if (repo.getType() == RepositoryType.ONE_DRIVE) {
                creationTime = dateConverter.parseDate(DateUtils.DateFormatType.ONE_DRIVE_CREATION_DATE, item.getCreatedDateTime());
                modifiedTime = dateConverter.parseDate(DateUtils.DateFormatType.ONE_DRIVE_CREATION_DATE, item.getLastModifiedDateTime());
            } else if (repo.getType() == RepositoryType.ONE_DRIVE_PERSONAL) {
                creationTime = dateConverter.parseDate(DateUtils.DateFormatType.ONE_DRIVE_PERSONAL_CREATION_DATE, item.getCreatedDateTime());
                modifiedTime = dateConverter.parseDate(DateUtils.DateFormatType.ONE_DRIVE_PERSONAL_CREATION_DATE, item.getLastModifiedDateTime());
            }

            // Size must be a decimal string; a missing or non-numeric size makes parseLong throw
            // NumberFormatException out of parse.
            long contentLength = Long.parseLong(item.getSize());
            this.item = new RepoFile(parentPath, remoteUrl, path, depth, name, modifiedTime, contentType, creationTime, parentItem.getRepository(), contentLength, -1);
            this.item.setDriveId(id);
            this.item.setFolderRepositoryId(parentItem.getFolderRepositoryId());
        }
    }

    private void parseJsonItem(JsonReader reader, Repository repo) throws IOException {
        Gson gson = new Gson();
        DriveItem element = gson.fromJson(reader, DriveItem.class);
        Logger.debug("[OneDriveFilePropertyParser][readResultElementUsingGSON]" + element);
        populateProperties(element, repo);
    }

    public RepoFile getItem() {
        // A stored file with the same uri in the same repository supplies its folder repository
        // id, entity id and sync flag; a file not yet stored is marked synced.
        if (fileDao.existsFileByUri(item.getUri(), item.getRepository())) {
            RepoFile f = fileDao.fetchFileByUri(item.getUri(), item.getRepository());
            item.setFolderRepositoryId(f.getFolderRepositoryId());
            item.setEntityId(f.getEntityId());
            item.setSynced(f.isSynced());
        } else {
            item.setSynced(true);
        }
        return item;
    }

    public void setInputStream(BufferedInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setParentItem(RepoFile parentItem) {
        this.parentItem = parentItem;
    }

    public void parse(Repository repository) throws IOException {
        // InputStreamReader uses the platform default charset here. Closing the JsonReader in
        // finally also closes the wrapped stream.
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
        try {
            if (reader.hasNext()) {
                // Gson reads the whole top-level value as one DriveItem.
                parseJsonItem(reader, repository);
            }
        } finally {
            reader.close();
        }
    }

}
