package net.quaritor.securecontentlibrary.repository.smb;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.message.BasicHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import app.remote.model.Repository;

import exceptions.ParserException;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthErrorResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.parser.SmbParser;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of SMB repositories: the repository URL names the share (smb://server[:port]/share), the
 * filter path a folder in it, and every item is reached through SmbRepository with the repository's
 * credentials. A refused sign-in answers as a server's 401 does, a missing item as its 404. A
 * listing is kept as JSON ("entries": name, folder, path below the filter folder, size, modified,
 * created) for CollationManager; a download is handed over as an HTTP response over the file's
 * stream (206 from the length already on disk).
 */
public class SmbModule implements RepositoryClient {

    private final NetworkClient httpClient;
    private final SmbRepository smbRepository;
    private final SmbParser smbParser;
    private final RepositoryDao repositoryDao;
    private final TaskUtils idleGuard;
    private final NetworkUtils networkChecker;
    private final UriUtils uriUtils;
    private final Context context;
    private ListAndItemListener listener;

    @Inject
    public SmbModule(NetworkClient httpClient, SmbRepository smbRepository, SmbParser smbParser, RepositoryDao repositoryDao,
                     TaskUtils idleGuard, NetworkUtils networkChecker, UriUtils uriUtils, Context context) {
        this.httpClient = httpClient;
        this.smbRepository = smbRepository;
        this.smbParser = smbParser;
        this.repositoryDao = repositoryDao;
        this.idleGuard = idleGuard;
        this.networkChecker = networkChecker;
        this.uriUtils = uriUtils;
        this.context = context;
    }

    /**
     * The HTTP status that an SMB failure stands for: 401 for refused credentials, 404 for a
     * missing share, folder or file, 0 for any other.
     */
    private static int statusOf(SmbException e) {
        if (e instanceof SmbAuthException) {
            return HttpStatus.SC_UNAUTHORIZED;
        }
        int status = e.getNtStatus();
        if (status == SmbException.NT_STATUS_OBJECT_NAME_NOT_FOUND || status == SmbException.NT_STATUS_OBJECT_PATH_NOT_FOUND
                || status == SmbException.NT_STATUS_BAD_NETWORK_NAME || status == SmbException.NT_STATUS_NO_SUCH_FILE) {
            return HttpStatus.SC_NOT_FOUND;
        }
        return 0;
    }

    /**
     * The URL of the filter folder, which stands for the repository root.
     */
    private String rootUrl(Repository repository) {
        return UrlUtils.toServerPath("", repository, uriUtils);
    }

    /**
     * The filter folder's URL as jcifs writes it, ending with "/".
     */
    private String rootPath(Repository repository) throws MalformedURLException {
        return smbRepository.open(repository, rootUrl(repository) + "/").getPath();
    }

    /**
     * The item's path below the filter folder ("/a/b"), from the filter folder's path as jcifs
     * writes it.
     */
    private static String pathBelowRoot(SmbFile item, String rootPath) {
        String path = item.getPath().substring(rootPath.length() - 1);
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private String folderUrl(FolderRequest folderRequest) {
        Folder folder = folderRequest.getFolder();
        String url = folder.isRoot() || TextUtils.isEmpty(folder.getUri()) ? rootUrl(folderRequest.getRepo()) : folder.getUri();
        return url.endsWith("/") ? url : url + "/";
    }

    private File writeListing(SmbFile folder, Repository repository) throws IOException, JSONException, InterruptedException {
        String rootPath = rootPath(repository);
        JSONArray entries = new JSONArray();
        for (SmbFile child : folder.listFiles()) {
            idleGuard.checkInterrupted();
            boolean isFolder = child.isDirectory();
            JSONObject entry = new JSONObject();
            entry.put("name", isFolder ? child.getName().substring(0, child.getName().length() - 1) : child.getName());
            entry.put("folder", isFolder);
            entry.put("path", pathBelowRoot(child, rootPath));
            entry.put("size", isFolder ? 0L : child.length());
            entry.put("modified", child.lastModified());
            entry.put("created", child.createTime());
            entries.put(entry);
        }
        File listing = ContentUtils.createContentCollationPath(context, repository, UUID.randomUUID() + ".json");
        Files.write(listing.toPath(), new JSONObject().put("entries", entries).toString().getBytes(StandardCharsets.UTF_8));
        return listing;
    }

    /**
     * Writes the local copy of the file over the share file.
     *
     * @return 1411 when written, 1423 for refused credentials, 1413 when interrupted, else 1412
     * (1421 without network)
     */
    private ContentCreationContext upload(RepoFile file) {
        ContentCreationContext context = new ContentCreationContext();
        try (InputStream input = new FileInputStream(file.getLocalPath());
             OutputStream output = smbRepository.open(file.getRepository(), file.getUri()).getOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                idleGuard.checkInterrupted();
                output.write(buffer, 0, read);
            }
            context.setResultCode(1411);
        } catch (SmbAuthException e) {
            context.setResultCode(1423);
        } catch (InterruptedException e) {
            context.setResultCode(1413);
        } catch (IOException e) {
            Logger.error("[SmbModule][contentCreate] upload failed for " + file.getUri(), e);
            context.setResultCode(networkChecker.isConnected() ? 1412 : 1421);
        }
        return context;
    }

    @Override
    public NetworkClient getRepository() {
        return httpClient;
    }

    @Override
    public void setListener(ListAndItemListener listener) {
        this.listener = listener;
    }

    /**
     * A null entity gives null and a folder an empty result; a file that is on the share gives
     * 1401, refused credentials 1423, a missing file 1402.
     */
    @Override
    public ValidPathContext fetchFolder(ContentEntity entity) throws ParserException, InterruptedException {
        if (entity == null) {
            return null;
        }
        ValidPathContext result = new ValidPathContext();
        if (entity instanceof Folder) {
            return result;
        }
        try {
            result.setStatusCode(smbRepository.open(entity.getRepository(), entity.getUri()).exists() ? 1401 : 1402);
        } catch (SmbAuthException e) {
            result.setStatusCode(1423);
        } catch (IOException e) {
            result.setStatusCode(networkChecker.isConnected() ? 1403 : 1421);
        }
        return result;
    }

    @Override
    public ContentCreationContext downloadFile(RepoFile repoFile, ContentUploadListener2 contentUploadListener2)
            throws ParserException, InterruptedException {
        return repoFile == null ? null : upload(repoFile);
    }

    /**
     * A share has no search service: the listener hears that the search ended without results
     * (503, service unavailable).
     */
    @Override
    public void search(Repository repository, SearchCriteria criteria) throws ParserException, InterruptedException {
        listener.onItemChecked(repository, HttpStatus.SC_SERVICE_UNAVAILABLE);
    }

    /**
     * The status code is 200 with the file's current size and dates as the entry, 401 or 404 as an
     * SMB failure stands for, or 10101 on cancellation.
     */
    @Override
    public DownloadResult createFileRequest(RepoFile file, ApplicationState applicationState) throws ParserException {
        DownloadResult properties = new DownloadResult();
        if (file == null) {
            return properties;
        }
        try {
            SmbFile source = smbRepository.open(file.getRepository(), file.getUri());
            idleGuard.checkInterrupted();
            RepoFile entry = smbParser.buildSmbFile(pathBelowRoot(source, rootPath(file.getRepository())),
                    source.length(), source.lastModified(), source.createTime(), file.getRepository());
            entry.setMappingUri(file.getMappingUri());
            entry.setFolderRepositoryId(file.getFolderRepositoryId());
            entry.setEntityId(file.getEntityId());
            properties.setEntry(entry);
            properties.setStatusCode(HttpStatus.SC_OK);
        } catch (SmbException e) {
            int status = statusOf(e);
            if (status == 0) {
                throw new ParserException(1003, e);
            }
            properties.setStatusCode(status);
        } catch (IOException e) {
            throw new ParserException(1003, e);
        } catch (InterruptedException e) {
            properties.setStatusCode(10101);
        }
        return properties;
    }

    @Override
    public ContentCreationContext getFileHandle(RepoFile file, ContentUploadListener contentUploadListener)
            throws ParserException, InterruptedException {
        return file == null ? null : upload(file);
    }

    /**
     * Opens the file from the length of a partial download on disk: 200 for the whole file, 206
     * for the rest. A partial file as long as the share file is answered 416; refused credentials
     * 401 and a missing file 404, thrown as a ParserException.
     */
    @Override
    public DownloadContext getFileAccess(RepoFile file) throws ParserException, InterruptedException {
        if (file == null) {
            return null;
        }
        Logger.info("[SmbModule][getDownloadContext] : opening " + file.getTitle());
        try {
            SmbFile source = smbRepository.open(file.getRepository(), file.getUri());
            long offset = ContentUtils.getDownloadFile(context, file).length();
            long length = source.length();
            if (offset > 0 && offset >= length) {
                throw new ParserException(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
            }
            idleGuard.checkInterrupted();
            final InputStream input = source.getInputStream();
            if (input.skip(offset) != offset) {
                input.close();
                throw new ParserException(1003);
            }
            int statusCode = offset > 0 ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK;
            CloseableHttpResponse response = new SmbDownloadResponse(statusCode, input);
            response.setEntity(new InputStreamEntity(input, length - offset));
            DownloadContext downloadContext = new DownloadContext();
            downloadContext.setRequest(response);
            downloadContext.setProgress(statusCode);
            downloadContext.setContentInfo(file);
            return downloadContext;
        } catch (SmbException e) {
            int status = statusOf(e);
            throw new ParserException(status == 0 ? 1003 : status, e);
        } catch (IOException e) {
            throw new ParserException(1003, e);
        }
    }

    /**
     * Folder listings come through getAccountStatus; nothing asks SMB for this.
     */
    @Override
    public ContentOperation getAccountInfo(FolderRequest folderRequest) throws InterruptedException {
        return null;
    }

    /**
     * Lists the folder with the repository's credentials. A first listing of a repository that
     * holds no token signs it in: the accepted user name is kept as its token. Refused credentials
     * give a response that is not done (401), a missing folder an error response with 404, any
     * other failure one with code 5.
     */
    @Override
    public RepoAuthenticationResponse getAccountStatus(FolderRequest folderRequest) throws InterruptedException {
        if (folderRequest == null) {
            return null;
        }
        Repository repository = folderRequest.getRepo();
        RepoAuthenticationResponse result;
        try {
            idleGuard.checkInterrupted();
            SmbFile folder = smbRepository.open(repository, folderUrl(folderRequest));
            File listing = writeListing(folder, repository);
            if (TextUtils.isEmpty(repository.getAuthorisationToken())) {
                String token = repository.getUsername();
                repository.setAuthorisationToken(token);
                repositoryDao.updateRepositoryAccessToken(repository, token, null);
            }
            RepoDownloadResponse downloadResponse = new RepoDownloadResponse();
            downloadResponse.setFailed(true);
            downloadResponse.setStatusCode(HttpStatus.SC_OK);
            downloadResponse.setFile(listing);
            downloadResponse.setDone(true);
            result = downloadResponse;
        } catch (SmbException e) {
            Logger.error("[SmbModule][list] " + e.getMessage());
            int status = statusOf(e);
            if (status == HttpStatus.SC_UNAUTHORIZED) {
                RepoDownloadResponse downloadResponse = new RepoDownloadResponse();
                downloadResponse.setFailed(true);
                downloadResponse.setStatusCode(status);
                downloadResponse.setDone(false);
                result = downloadResponse;
            } else {
                result = failure(status == 0 ? 5 : status);
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            Logger.error("[SmbModule][list] exception observed", e);
            result = failure(5);
        }
        result.setRepository(repository);
        return result;
    }

    private static RepoAuthenticationResponse failure(int code) {
        RepoAuthErrorResponse failResponse = new RepoAuthErrorResponse();
        failResponse.setFailed(false);
        failResponse.setCode(code);
        return failResponse;
    }

    /**
     * An SMB file's stream in the form of the HTTP response that downloads are read from; closing
     * it closes the stream.
     */
    private static final class SmbDownloadResponse extends BasicHttpResponse implements CloseableHttpResponse {

        private final InputStream input;

        SmbDownloadResponse(int statusCode, InputStream input) {
            super(HttpVersion.HTTP_1_1, statusCode, null);
            this.input = input;
        }

        @Override
        public void close() throws IOException {
            input.close();
        }
    }
}
