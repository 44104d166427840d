/*
 * Reads a SharePoint search response as JSON from the inherited responseStream and turns each
 * result row into a RepoFile. parse stores the repository and the insert flag in fields, and
 * parseStream decodes the body with Gson. parseItems then walks the rows: SharePointEntryParser
 * builds each entry, the locally stored state of a matching file is merged in, and the entry is
 * optionally inserted. The stream is closed after parsing whether or not decoding succeeds.
 */
package net.quaritor.securecontentlibrary.parser.search;

import com.google.gson.Gson;
import com.google.inject.Inject;

import sharepoint.SearchResponse;
import sharepoint.SharePointSearchResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import exceptions.ParserException;

import org.jetbrains.annotations.NotNull;

public class SharePointSearchParser extends SearchParser {

    private final SharePointEntryParser itemParser;
    private final FileDao fileDao;
    private final AppSettings settings;
    /**
     * Set by parse and read by parseItems for every row, so a later parse call replaces it.
     */
    private Repository request;
    private boolean insertToDb;

    @Inject
    public SharePointSearchParser(SharePointEntryParser itemParser, FileDao fileDao,
                                  AppSettings settings) {
        this.itemParser = itemParser;
        this.fileDao = fileDao;
        this.settings = settings;
    }

    private List<RepoFile> parseItems(SharePointSearchResponse response) {
        // Every level of this chain must be present in the decoded JSON, otherwise a
        // NullPointerException is thrown before any row is read.
        List<SearchResponse> responses = response.getData().getQuery().getPrimaryQueryResult().getRelevantResults().getTable().getRows().getRowList();
        List<RepoFile> results = new ArrayList<>();
        for (SearchResponse item : responses) {
            // The repository is handed to the entry parser before each row because that parser
            // builds URLs and storage lookups from it.
            itemParser.setRequest(request);
            RepoFile entry = itemParser.parse(item);
            // Non-document rows come back null and are dropped, so the result can be shorter than
            // the row list.
            if (entry != null) {
                String uri = entry.getUri();
                // Carry the locally stored state over to the search result.
                if (fileDao.existsFileByUri(uri, request)) {
                    RepoFile existing = fileDao.fetchFileByUri(uri, request);
                    entry.setFolderRepositoryId(existing.getFolderRepositoryId());
                    entry.setEntityId(existing.getEntityId());
                    entry.setMandatory(existing.isMandatory());
                    // The entry parser may already have copied the ids and the mandatory flag. The
                    // favorite, local path, checkout, edit and local modification fields come only
                    // from this merge.
                    entry.setFavorite(existing.isFavorite());
                    entry.setLocalPath(existing.getLocalPath());
                    entry.setCheckedOut(existing.isCheckedOut());
                    entry.setSynced(isSameItem(existing, entry));
                    entry.setEdited(existing.isEdited());
                    entry.setLocalModifiedDate(existing.getLocalModifiedDate());
                    entry.setLocalModifiedSize(existing.getLocalModifiedSize());
                }
                // insertEntry is inherited and runs only when parse was called with insertToDb
                // true. The entry is returned either way.
                if (insertToDb) {
                    insertEntry(entry);
                }
                results.add(entry);
            }
        }
        return results;
    }

    /**
     * True only when the stored file was synced and both files carry the same folder repository
     * id.
     */
    private boolean isSameItem(RepoFile existing, RepoFile entry) {
        return existing.isSynced() && entry.getFolderRepositoryId() == existing.getFolderRepositoryId();
    }

    private List<RepoFile> parseStream(InputStream stream) {
        // InputStreamReader decodes the bytes with the platform default charset before Gson reads
        // them.
        List<RepoFile> list = parseItems(new Gson().fromJson(new InputStreamReader(stream), SharePointSearchResponse.class));
        Logger.info("Search ContentEntity List " + list);
        return list;
    }

    @Override
    public List<RepoFile> parse(@NotNull Repository request, boolean insertToDb) throws ParserException {
        this.request = request;
        this.insertToDb = insertToDb;
        Logger.info("[SharePointSearchParser][startParser] should insert in DB for SharePoint Parser" + insertToDb);
        InputStream stream = null;

        try {
            // responseStream is inherited and must be set before parse. It is closed below even if
            // decoding throws, and a failure to close is only logged.
            stream = responseStream;
            return parseStream(stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.error("[SearchParser][startParser] : IOException raised" + e);
                }
            }
        }
    }
}
