package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.IOException;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.models.RepoFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the Box file object (GET 2.0/files/{id}: "id", "name", "size", "created_at",
 * "modified_at", "path_collection") into the file's properties. Set the stream, the file asked for
 * and its repository before parse; one instance serves one parse at a time.
 */
public class ResponseParser extends BaseParser {

    private final BoxParser pathResolver;
    private BufferedInputStream inputStream;
    private RepoFile file;
    private Repository repository;

    @Inject
    public ResponseParser(BoxParser pathResolver) {
        this.pathResolver = pathResolver;
    }

    public void setInputStream(BufferedInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setFile(RepoFile file) {
        this.file = file;
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    /**
     * The file keeps the download and sync state of the file asked for; the properties come from
     * the answer. The stream is closed.
     *
     * @throws IOException when the answer cannot be read or is not a Box file object
     */
    public RepoFile parse() throws IOException {
        try {
            JSONObject item = new JSONObject(FileCopier.readToString(inputStream));
            String name = item.getString("name");
            String href = pathResolver.buildFullPath(item.getJSONObject("path_collection"), name);
            String mappingPath = pathResolver.buildUrl(href, repository);
            long creationTime = dateConverter.parseDate(DateUtils.DateFormatType.BOX_CREATION_DATE, item.getString("created_at"));
            long modifiedTime = dateConverter.parseDate(DateUtils.DateFormatType.BOX_CREATION_DATE, item.getString("modified_at"));
            int depth = item.getJSONObject("path_collection").getInt("total_count") - 1;
            RepoFile result = new RepoFile(pathResolver.getParentPath(mappingPath), href, mappingPath, depth, name, modifiedTime,
                    pathResolver.parseContentType(name), creationTime, repository, item.getLong("size"), -1);
            result.setDriveId(item.getString("id"));
            result.setLocalState(file.getLocalState());
            result.setSynced(file.isSynced());
            return result;
        } catch (JSONException e) {
            throw new IOException("not a Box file object", e);
        } finally {
            closeStream(inputStream);
        }
    }
}
