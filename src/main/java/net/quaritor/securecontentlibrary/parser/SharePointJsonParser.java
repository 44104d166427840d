/*
 * Reads a SharePoint REST JSON response for a file and turns it into a RepoFile merged with what
 * the local file store already holds. The caller sets the input stream and parent item, calls
 * parse, then calls loadItem. parse walks the top-level object; each "d" member is deserialised
 * with Gson into a JsonItem, and populateItem replaces currentItem with a model built from it,
 * using WebDavParser2 for paths and DateUtils for timestamps. Owner and checked-out state come
 * from the author's login name, which verifyOwner compares with the stored credentials.
 */
package net.quaritor.securecontentlibrary.parser;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.EncryptionUtilities;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import sharepoint.JsonItem;

public class SharePointJsonParser extends BaseParser {

    @Inject
    private EncryptionUtilities encoder;

    @Inject
    private AppStoredPreferences preferences;

    /**
     * Set by setInputStream before parse. parse closes it through the reader.
     */
    private BufferedInputStream inputStream;

    /**
     * Supplies the repository for path resolution, owner rules and the new RepoFile, so it must be
     * set before parse.
     */
    private RepoFile parentItem;

    /**
     * Built by populateItem. It stays null until a "d" member has been parsed, and loadItem
     * dereferences it.
     */
    private RepoFile currentItem;

    private JsonItem jsonItem;

    /**
     * Constructor-injected DateUtils used for parsing, kept separate from the inherited
     * field-injected dateConverter.
     */
    private final DateUtils dateConverter2;

    private final WebDavParser2 webDavParser;

    private final FileDao store;

    private AppSettings config;

    @Inject
    public SharePointJsonParser(DateUtils dateConverter, WebDavParser2 webDavParser, FileDao store, AppSettings config) {
        this.dateConverter2 = dateConverter;
        this.webDavParser = webDavParser;
        this.store = store;
        this.config = config;
    }

    /**
     * The server-relative URL is mapped into the app tree with WebDavParser2.resolveRelativePath.
     * Parent path and slash depth come from that mapped path, while the metadata uri becomes the
     * RepoFile's uri.
     */
    private void populateItem(JsonItem jsonItem) {
        String uri = jsonItem.getMetadata().getUri();
        String itemPath = jsonItem.getServerRelativeUrl();
        String currentItemPath = webDavParser.resolveRelativePath(itemPath, parentItem.getRepository());
        String currentParentPath = webDavParser.getParentPath(currentItemPath);
        int currentSlashCount = webDavParser.countSlashes(currentItemPath);
        String name = jsonItem.getName();
        ContentType contentType = webDavParser.parseContentType(name);
        // Creation and modification times use different SharePoint date formats.
        long createdDate = dateConverter2.parseDate(DateUtils.DateFormatType.SHAREPOINT_CREATION_DATE, jsonItem.getTimeCreated());
        long modifiedDate = dateConverter2.parseDate(DateUtils.DateFormatType.SHAREPOINT_MODIFED_DATE, jsonItem.getTimeLastModified());
        Long size = Long.valueOf(jsonItem.getLength());
        currentItem = new RepoFile(currentParentPath, uri, currentItemPath, currentSlashCount, name, modifiedDate, contentType, createdDate,
                parentItem.getRepository(), size, -1);

        // The owner is taken from the login name. On-premise takes the part after the first
        // backslash ("a\b" gives "b"); other types take the third "|"-separated field. A login
        // name without enough separators throws ArrayIndexOutOfBoundsException. It is kept in the
        // local path, which FileDao stores as checkedOutBy, and as the owner that verifyOwner reads.
        if (parentItem.getRepository().getType().equals(RepositoryType.SHAREPOINT_ON_PREMISE)) {
            String owner = null;
            if (jsonItem.getAuthor().getLoginName() != null) {
                owner = jsonItem.getAuthor().getLoginName().split(Pattern.quote("\\"))[1];
            }
            currentItem.setLocalPath(owner);
            currentItem.setOwner(owner);
            verifyOwner(currentItem);
        } else {
            String owner = null;
            if (jsonItem.getAuthor().getLoginName() != null) {
                owner = jsonItem.getAuthor().getLoginName().split(Pattern.quote("|"))[2];
            }
            currentItem.setLocalPath(owner);
            currentItem.setOwner(owner);
            verifyOwner(currentItem);
        }
    }

    /**
     * Only a member named "d", in any case, is read. Gson consumes its whole value, leaving the
     * reader at the next member.
     */
    private void readEntry(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            if ("d".equalsIgnoreCase(reader.nextName())) {
                jsonItem = new Gson().fromJson(reader, JsonItem.class);
                populateItem(jsonItem);
            }
        }
    }

    /**
     * The file counts as checked out only when the owner is known and matches the stored username,
     * either as its encrypted form exactly or as plain text ignoring case, so both stored forms
     * are accepted. The result is written to currentItem, which is the argument in every call
     * here.
     */
    private void verifyOwner(RepoFile parsedFile) {
        if (parsedFile.getOwner() == null) {
            currentItem.setCheckedOut(false);
            return;
        } else {
            String encryptedOwner = encoder.encrypt(parsedFile.getOwner());
            String storedUsername = preferences.getCredentials(parsedFile.getRepository()).getUsername();
            if (!encryptedOwner.equals(storedUsername) && !parsedFile.getOwner().equalsIgnoreCase(storedUsername)) {
                currentItem.setCheckedOut(false);
                return;
            }
            currentItem.setCheckedOut(true);
        }
    }

    /**
     * Keeps local state across refreshes: an item already stored under the same URI and repository
     * keeps its entity id, download state and sync flag, and a new one starts as synced. Must
     * follow parse, since currentItem is set only there.
     */
    public RepoFile loadItem() {
        if (store.existsFileByUri(currentItem.getUri(), currentItem.getRepository())) {
            RepoFile previousItem = store.fetchFileByUri(currentItem.getUri(), currentItem.getRepository());
            currentItem.setEntityId(previousItem.getEntityId());
            currentItem.setDownloadState(previousItem.getDownloadState());
            currentItem.setSynced(previousItem.isSynced());
        } else {
            currentItem.setSynced(true);
        }
        return currentItem;
    }

    public void setInputStream(BufferedInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setParentItem(RepoFile parentItem) {
        this.parentItem = parentItem;
    }

    /**
     * The InputStreamReader uses the platform default charset. Closing the reader in finally also
     * closes the input stream, even when parsing throws.
     */
    public void parse() throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                readEntry(reader);
            }
            reader.endObject();
        } finally {
            reader.close();
        }
    }
}
