/*
 * Turns one SharePoint search result row into a RepoFile, or returns null when the row is not a
 * document. parse clears the per-row fields and passes each name/value field through
 * applyProperty. buildEntity then assembles the entity and copies the ids and the mandatory flag
 * from any stored file with the same identity. The repository must be set with setRequest before
 * parse, because path building and the storage lookups read it and parse leaves it as it was.
 */
package net.quaritor.securecontentlibrary.parser.search;

import com.google.inject.Inject;

import sharepoint.ResponseField;
import sharepoint.SearchResponse;

import java.util.List;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.PathParser;
import net.quaritor.securecontentlibrary.parser.WebDavParser2;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

/**
 * Holds the properties of one search row at a time. parse clears them, then sets those present in
 * the row it is given.
 */
public class SharePointEntryParser {

    /**
     * Stays null when the row has no Size field, so a missing size is not mistaken for zero.
     */
    private Long size;
    private String fileName;

    private long lastModified;

    private ContentType contentType;
    private boolean isDocument;

    private String title;
    private String rawPath;
    private String fileUrl;
    private String parentPath;
    private int depth;
    /**
     * This is the repository the row belongs to. It is the only field parse does not clear, and it
     * is passed to path building and to both storage lookups.
     */
    private Repository request;
    private long created;


    private final DateUtils valueParser;
    private final WebDavParser2 pathParser;
    private final UriUtils settings;
    private final FileDao storage;
    private final AppSettings contentSettings;
    private final PathParser parserContext;

    @Inject
    public SharePointEntryParser(DateUtils valueParser, WebDavParser2 pathParser, UriUtils settings,
                                 FileDao storage, AppSettings contentSettings, PathParser parserContext) {
        this.valueParser = valueParser;
        this.pathParser = pathParser;
        this.settings = settings;
        this.storage = storage;
        this.contentSettings = contentSettings;
        this.parserContext = parserContext;
    }

    private String extractName(String rawName) {
        return rawName.contains("/") ? rawName.substring(rawName.lastIndexOf("/") + 1) : title;
    }

    // Only documents become entities; stored state is copied over when the file is already known.
    private RepoFile buildEntity() {
        if (isDocument) {
            RepoFile entity = new RepoFile(parentPath, fileUrl, rawPath, depth,
                    fileName, lastModified, contentType, created, request, size, -1);
            // existsByFile checks the entity itself, while the fetch looks the file up by URI
            // within this repository. The entity keeps its row values and takes only the stored
            // ids and the mandatory flag.
            if (storage.existsByFile(entity)) {
                RepoFile existing = storage.fetchFileByUri(entity.getUri(), request);
                entity.setFolderRepositoryId(existing.getFolderRepositoryId());
                entity.setEntityId(existing.getEntityId());
                entity.setMandatory(existing.isMandatory());
            }
            return entity;
        }
        return null;
    }

    private void applyProperty(String key, String value) {
        // Keys are matched exactly and case-sensitively, and keys not listed here are ignored. If
        // a row repeats a key, the later value overwrites the earlier one.
        if ("Title".equals(key)) {
            title = value;
            return;
        }
        if ("Size".equals(key)) {
            // Long.valueOf throws NumberFormatException for non-numeric or null text, and nothing
            // here catches it.
            size = Long.valueOf(value);
            return;
        }
        if ("IsDocument".equals(key)) {
            // Only the exact lowercase string "true" marks a document. "True", null or any other
            // value counts as false, so buildEntity returns null for that row.
            if ("true".equals(value)) {
                isDocument = true;
            } else {
                isDocument = false;
            }
            return;
        }
        if ("LastModifiedTime".equals(key)) {
            lastModified = valueParser.parseDate(DateUtils.DateFormatType.SHAREPOINT_MODIFED_DATE, value);
            return;
        }
        if ("OriginalPath".equals(key)) {
            // title is read at this point, so if the Title field comes after OriginalPath in the
            // row, null is passed as the default name.
            fileName = pathParser.getNameOrDefault(value, title);
            contentType = pathParser.parseContentType(fileName);
            fileUrl = pathParser.buildFileUrl(value, request);
            // parentPath and depth are derived from rawPath, so rawPath must be assigned before
            // them.
            rawPath = pathParser.getRelativePath(value, request);
            parentPath = pathParser.getParentPath(rawPath);
            depth = pathParser.countSlashes(rawPath);
            return;
        }
        if ("Write".equals(key)) {
            // The Write field supplies the value stored as created, and it is parsed with the
            // creation-date format rather than the modified-date one.
            created = valueParser.parseDate(DateUtils.DateFormatType.SHAREPOINT_CREATION_DATE, value);
        }
    }

    public RepoFile parse(SearchResponse response) {
        List<ResponseField> fields = response.getProperties().getFields();
        setRequest(request);
        // Every row-derived field is cleared so values from the previous row cannot leak into a
        // row that lacks them.
        size = null;
        fileName = null;
        lastModified = 0;
        contentType = null;
        isDocument = false;
        title = null;
        rawPath = null;
        fileUrl = null;
        parentPath = null;
        depth = 0;
        created = 0;
        for (ResponseField field : fields) {
            String name = field.getName();
            String value = field.getValue();
            applyProperty(name, value);
        }
        return buildEntity();
    }

    public void setRequest(Repository request) {
        this.request = request;
    }
}
