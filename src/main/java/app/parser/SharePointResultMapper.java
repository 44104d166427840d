/*
 * Builds a RepoFile from one SharePoint search response, where each property arrives as a name and
 * value pair. map resets the per-response state and passes every field to applyField. applyField
 * parses the dates and size, and derives the name, URL, relative path, parent path and depth from
 * OriginalPath. buildEntity then creates the file only for documents and merges in the local state
 * of a file already known to FileDao.
 */
package app.parser;

import com.google.inject.Inject;

import sharepoint.ResponseField;
import sharepoint.SearchResponse;

import java.util.List;

import app.remote.model.Repository;

import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.PathParser;
import net.quaritor.securecontentlibrary.parser.WebDavParser2;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

/**
 * Stateful mapper: each field of a response is stored in an instance field, and the entity is
 * built from those fields. Fields are cleared at the start of each map call. A key missing from
 * one response therefore keeps its default value.
 */
public class SharePointResultMapper {

    private final DateUtils dateParser;
    private final WebDavParser2 pathParser;
    private final UriUtils settings;
    private final FileDao storage;
    private final PathParser itemParser;
    private String fileName;
    private String title;
    private long lastModifiedTime;
    private long creationTime;
    private String relativePath;
    private String fileUrl;
    private String parentPath;
    private int depth;
    private Repository repository;
    private ContentType contentType;
    /**
     * Stays null when the response has no Size field, and is passed to RepoFile as is.
     */
    private Long size;
    /**
     * Defaults to false, so a response without IsDocument maps to null.
     */
    private boolean isDocument;

    @Inject
    public SharePointResultMapper(
            final DateUtils dateParser,
            final WebDavParser2 pathParser,
            final UriUtils settings,
            final FileDao storage,
            final PathParser itemParser) {
        this.dateParser = dateParser;
        this.pathParser = pathParser;
        this.settings = settings;
        this.storage = storage;
        this.itemParser = itemParser;
    }

    /**
     * Returns the text after the last slash, so a/b/c.docx gives c.docx; a path with no slash
     * returns the current title instead.
     */
    private String lastSegment(final String path) {
        if (path.contains("/")) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return title;
    }

    private RepoFile buildEntity() {
        // Any response not flagged IsDocument true yields null, so callers must handle a null
        // result.
        if (isDocument) {
            final RepoFile file = new RepoFile(
                    parentPath,
                    fileUrl,
                    relativePath,
                    depth,
                    fileName,
                    lastModifiedTime,
                    contentType,
                    creationTime,
                    repository,
                    size,
                    -1);
            // Keep the locally stored state of a file that is already known
            if (storage.existsByFile(file)) {
                // The stored copy is looked up by URI within this repository. Only the folder
                // repository id, local path and mandatory flag are carried over; other stored
                // fields are not copied.
                final RepoFile stored = storage.fetchFileByUri(file.getUri(), repository);
                file.setFolderRepositoryId(stored.getFolderRepositoryId());
                file.setLocalPath(stored.getLocalPath());
                file.setMandatory(stored.isMandatory());
            }
            return file;
        }
        return null;
    }

    /**
     * Field order matters. OriginalPath reads title and repository, so Title must come earlier in the
     * list for its value to serve as the name fallback.
     */
    private void applyField(final String name, final String value) {
        // Names are matched exactly and case-sensitively; fields with any other name are ignored.
        if ("Title".equals(name)) {
            title = value;
            return;
        }
        if ("Size".equals(name)) {
            // Long.valueOf throws NumberFormatException for a non-numeric value, and nothing here
            // catches it.
            size = Long.valueOf(value);
            return;
        }
        if ("IsDocument".equals(name)) {
            // Only the exact lowercase text true counts; True or 1 leave the flag false.
            if ("true".equals(value)) {
                isDocument = true;
            } else {
                isDocument = false;
            }
            return;
        }
        if ("LastModifiedTime".equals(name)) {
            lastModifiedTime = dateParser.parseDate(
                    DateUtils.DateFormatType.SHAREPOINT_MODIFED_DATE, value);
            return;
        }
        if ("OriginalPath".equals(name)) {
            fileName = pathParser.getNameOrDefault(value, title);
            contentType = pathParser.parseContentType(fileName);
            fileUrl = pathParser.buildFileUrl(value, repository);
            relativePath = pathParser.getRelativePath(value, repository);
            // Parent path and depth both come from the relative path computed on the line above,
            // so that line must stay before them.
            parentPath = pathParser.getParentPath(relativePath);
            depth = pathParser.countSlashes(relativePath);
            return;
        }
        if ("Write".equals(name)) {
            // The Write field is parsed with the creation-date format and stored as the creation
            // time.
            creationTime = dateParser.parseDate(
                    DateUtils.DateFormatType.SHAREPOINT_CREATION_DATE, value);
        }
    }

    /**
     * Call setRepository with the target repository before mapping. OriginalPath resolution and the
     * stored-file lookup both use it.
     */
    public RepoFile map(final SearchResponse response) {
        final List<ResponseField> fields = response.getProperties().getFields();
        setRepository(repository);
        fileName = null;
        title = null;
        lastModifiedTime = 0;
        creationTime = 0;
        relativePath = null;
        fileUrl = null;
        parentPath = null;
        depth = 0;
        contentType = null;
        size = null;
        isDocument = false;
        for (final ResponseField field : fields) {
            applyField(field.getName(), field.getValue());
        }
        return buildEntity();
    }

    public void setRepository(final Repository repository) {
        this.repository = repository;
    }
}
