package net.quaritor.securecontentlibrary.repository.onedrive;

import android.content.Context;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.BiFunction;

import app.remote.model.Repository;

import exceptions.ParserException;

import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SearchContext;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthErrorResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoDownloadResponse;
import net.quaritor.securecontentlibrary.parser.SearchParserProvider;
import net.quaritor.securecontentlibrary.parser.search.SearchParser;
import net.quaritor.securecontentlibrary.repository.BaseLoginRequestHelper;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;

/**
 * The steps that the OneDrive and Box modules take alike over their bearer-token REST APIs:
 * asking for a file, reading its properties, opening its download, searching and handing over a
 * folder listing. Log lines carry the module's name.
 */
public class HttpModuleHelper {

    /**
     * Builds a request for the file; building it may fail as an I/O error does.
     */
    public interface RequestBuilder {
        NetworkRequest build(RepoFile file) throws IOException;
    }

    /**
     * Reads the file's entry from a 200 answer to its metadata request.
     */
    public interface EntryReader {
        RepoFile read(RepoFile file, CloseableHttpResponse response) throws IOException, InterruptedException;
    }

    private final NetworkClient httpClient;
    private final TaskUtils idleGuard;
    private final NetworkUtils networkChecker;
    private final FileCopier utils;
    private final Context context;
    private final String tag;

    public HttpModuleHelper(NetworkClient httpClient, TaskUtils idleGuard, NetworkUtils networkChecker, FileCopier utils,
                            Context context, String tag) {
        this.httpClient = httpClient;
        this.idleGuard = idleGuard;
        this.networkChecker = networkChecker;
        this.utils = utils;
        this.context = context;
        this.tag = tag;
    }

    /**
     * A null entity gives null and a folder an empty result; a file's metadata is asked for on the
     * server: 200 maps to 1401, 401 to 1423 and anything else to 1402.
     */
    public ValidPathContext fetchFolder(ContentEntity entity, RequestBuilder metadataRequest) {
        if (entity == null) {
            return null;
        }
        ValidPathContext result = new ValidPathContext();
        if (entity instanceof Folder) {
            return result;
        }
        RepoFile file = (RepoFile) entity;
        try {
            NetworkRequest request = metadataRequest.build(file);
            idleGuard.checkInterrupted();
            HttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                result.setStatusCode(1401);
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                result.setStatusCode(1423);
            } else {
                result.setStatusCode(1402);
            }
            idleGuard.checkInterrupted();
        } catch (IOException e) {
            if (networkChecker.isConnected()) {
                result.setStatusCode(1403);
            } else {
                result.setStatusCode(1421);
            }
        } catch (InterruptedException e) {
            result.setStatusCode(1403);
        } finally {
            httpClient.closeConnections();
        }
        return result;
    }

    /**
     * Sends the search request. onListLoaded fires only on 200, onItemChecked for every status.
     */
    public void search(SearchContext searchContext, NetworkRequest request, SearchParserProvider fileParser,
                       ListAndItemListener listener) throws ParserException, InterruptedException, IOException {
        Repository repository = searchContext.getRepository();
        try {
        HttpResponse response = httpClient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        idleGuard.checkInterrupted();
        if (statusCode == HttpStatus.SC_OK) {
            SearchParser parser = fileParser.getParser(repository.getType());
            parser.setInputStream(response.getEntity().getContent());
            parser.setCallback(searchContext);
            List files = parser.parse(repository, true);
            listener.onListLoaded(files);
        }
        listener.onItemChecked(repository, statusCode);
        } finally {
            httpClient.closeConnections();
        }
    }

    /**
     * The status code is the raw HTTP status, or 10101 on cancellation. The entry is set only on 200.
     */
    public DownloadResult createFileRequest(RepoFile file, RequestBuilder metadataRequest, EntryReader entryReader)
            throws ParserException {
        DownloadResult properties = new DownloadResult();
        if (file != null) {
            try {
                NetworkRequest request = metadataRequest.build(file);
                idleGuard.checkInterrupted();
                CloseableHttpResponse response = httpClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                properties.setStatusCode(statusCode);
                if (statusCode == HttpStatus.SC_OK) {
                    properties.setEntry(entryReader.read(file, response));
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    Logger.info("[" + tag + "][getFileProp] user unauthorized ");
                } else {
                    Logger.info("[" + tag + "][getFileProp] error while finding properties");
                }
            } catch (IOException e) {
                throw new ParserException(1003, e);
            } catch (InterruptedException e) {
                properties.setStatusCode(10101);
            } finally {
                httpClient.closeConnections();
            }
            try {
                idleGuard.checkInterrupted();
            } catch (InterruptedException e) {
                properties.setStatusCode(10101);
            }
        }
        return properties;
    }

    /**
     * A partial download on disk is resumed from its length with a Range request. 200 and 206
     * succeed: the open response and the client go to the caller, who reads and closes them. Any
     * other status is thrown as a ParserException carrying it.
     */
    public DownloadContext getFileAccess(RepoFile file, BiFunction<RepoFile, Long, NetworkRequest> downloadRequest, String name)
            throws ParserException, InterruptedException {
        Logger.info("[" + tag + "][getDownloadContext] : sending request : " + name);
        DownloadContext downloadContext = new DownloadContext();
        try {
            long position = ContentUtils.getDownloadFile(context, file).length();
            NetworkRequest request = downloadRequest.apply(file, position);
            idleGuard.checkInterrupted();
            CloseableHttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            Logger.info("[" + tag + "][getDownloadContext] statusCode" + statusCode);
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                downloadContext.setRequest(response);
                downloadContext.setRepository(httpClient);
                downloadContext.setProgress(statusCode);
            } else {
                httpClient.closeConnections();
                throw new ParserException(statusCode);
            }
        } catch (IOException e) {
            httpClient.closeConnections();
            throw new ParserException(1003, e);
        }
        return downloadContext;
    }

    /**
     * The response to a folder listing's status. On 200 the JSON answer is copied to a file that
     * the response hands over; 401 (token refused) is a response that is not done; any other status
     * is an error response with that code.
     */
    public RepoAuthenticationResponse listingResponse(BaseLoginRequestHelper requestHelper, Repository repository, int statusCode,
                                                      HttpResponse response) throws IOException, InterruptedException {
        requestHelper.handleResponseCode(statusCode);
        if (statusCode == HttpStatus.SC_OK) {
            RepoDownloadResponse downloadResponse = new RepoDownloadResponse();
            File localFile = requestHelper.createTempFile(repository);
            idleGuard.checkInterrupted();
            utils.copyToFile(localFile, new BufferedInputStream(response.getEntity().getContent()));
            downloadResponse.setFailed(true);
            downloadResponse.setStatusCode(statusCode);
            downloadResponse.setFile(localFile);
            downloadResponse.setDone(true);
            return downloadResponse;
        } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
            RepoDownloadResponse downloadResponse = new RepoDownloadResponse();
            downloadResponse.setFailed(true);
            downloadResponse.setStatusCode(statusCode);
            downloadResponse.setDone(false);
            return downloadResponse;
        }
        RepoAuthErrorResponse failResponse = new RepoAuthErrorResponse();
        failResponse.setFailed(false);
        failResponse.setCode(statusCode);
        return failResponse;
    }

    /**
     * A folder listing that failed with an exception: an error response with code 5.
     */
    public RepoAuthenticationResponse listingFailure(BaseLoginRequestHelper requestHelper, Exception e) {
        Logger.error("[" + tag + "][list] exception observed", e);
        RepoAuthErrorResponse failResponse = new RepoAuthErrorResponse();
        requestHelper.handleResponseCode(-1);
        failResponse.setFailed(false);
        failResponse.setCode(5);
        return failResponse;
    }
}
