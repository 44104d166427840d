package net.quaritor.securecontentlibrary.repository.box;

import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.remote.model.Repository;

import exceptions.ParserException;

import listeners.ContentUploadListener;
import listeners.ContentUploadListener2;

import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.NetworkUtils;
import net.quaritor.securecontentlibrary.common.TaskUtils;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.contracts.ListAndItemListener;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.ContentOperation;
import net.quaritor.securecontentlibrary.models.DownloadContext;
import net.quaritor.securecontentlibrary.models.DownloadResult;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.FolderRequest;
import net.quaritor.securecontentlibrary.models.HttpMethod;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SearchContext;
import net.quaritor.securecontentlibrary.models.SearchCriteria;
import net.quaritor.securecontentlibrary.models.repoAuthenticationResponse.RepoAuthenticationResponse;
import net.quaritor.securecontentlibrary.modules.RepositoryClient;
import net.quaritor.securecontentlibrary.parser.SearchParserProvider;
import net.quaritor.securecontentlibrary.repository.NetworkClient;
import net.quaritor.securecontentlibrary.repository.ValidPathContext;
import net.quaritor.securecontentlibrary.repository.onedrive.HttpModuleHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Box repository client over the Box content API (api.box.com/2.0). Every request carries the
 * repository's bearer token; through the proxy it goes to the proxy URL with the Box URL in the
 * serverUrl header. Box names folders and files by id: a folder's id is kept as its title, and the
 * folder of a filter path is found by walking the folder names from the root folder (id 0).
 */
public class BoxModule implements RepositoryClient {

    private static final String SEARCH_URL = "https://api.box.com/2.0/search?type=file&limit=200"
            + "&fields=created_at,modified_at,path_collection,name,size&query=";

    private final NetworkClient httpClient;
    private final TaskUtils idleGuard;
    private final BoxFolderRequestFactory folderRequestFactory;
    private final BoxFileRequestFactory fileRequestFactory;
    private final UriUtils uriUtils;
    private final AppSettings appSettings;
    private final HttpModuleHelper helper;

    @Inject
    private SearchParserProvider fileParser;

    private ListAndItemListener listener;

    @Inject
    public BoxModule(NetworkClient httpClient, TaskUtils idleGuard, BoxFolderRequestFactory folderRequestFactory,
                     BoxFileRequestFactory fileRequestFactory, FileCopier utils, NetworkUtils networkChecker, UriUtils uriUtils,
                     AppSettings appSettings, Context context) {
        this.httpClient = httpClient;
        this.idleGuard = idleGuard;
        this.folderRequestFactory = folderRequestFactory;
        this.fileRequestFactory = fileRequestFactory;
        this.uriUtils = uriUtils;
        this.appSettings = appSettings;
        this.helper = new HttpModuleHelper(httpClient, idleGuard, networkChecker, utils, context, "BoxModule");
    }

    /**
     * The repository root and the filter target are listed from the folder of the filter path.
     */
    private boolean isFilteredRoot(FolderRequest folderRequest) {
        Folder folder = folderRequest.getFolder();
        Repository repository = folderRequest.getRepo();
        boolean isRoot = folder.getMappingUri().equals("/")
                || folder.getMappingUri().equals(repository.getFilterFromFolder().getTarget());
        return isRoot && !repository.getFilterFromFolder().getFilterPath().isEmpty();
    }

    /**
     * Walks the filter path one folder name at a time from the root folder (id 0), listing each
     * folder's names; each step keeps the folder id it reached as the requested folder's title.
     *
     * @return the HTTP status that ended the walk, 200 when the whole path was found or 404 when a
     * name is missing
     */
    private int resolveFilterFolder(FolderRequest folderRequest) throws IOException, InterruptedException, JSONException {
        Folder folder = folderRequest.getFolder();
        folder.setTitle("0");
        for (String name : folderRequest.getRepo().getFilterFromFolder().getFilterPath().split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            idleGuard.checkInterrupted();
            try {
                HttpResponse response = httpClient.execute(folderRequestFactory.createItemsRequest());
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    return statusCode;
                }
                String childId = findFolderId(FileCopier.readToString(response.getEntity().getContent()), name);
                if (childId == null) {
                    Logger.info("[BoxModule][resolveFilterFolder] folder not found: " + name);
                    return HttpStatus.SC_NOT_FOUND;
                }
                folder.setTitle(childId);
            } finally {
                httpClient.closeConnections();
            }
        }
        return HttpStatus.SC_OK;
    }

    private String findFolderId(String listing, String name) throws JSONException {
        JSONArray entries = new JSONObject(listing).getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if ("folder".equals(entry.optString("type")) && name.equalsIgnoreCase(entry.optString("name"))) {
                return entry.getString("id");
            }
        }
        return null;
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
     * A null entity gives null and a folder an empty result; a file is asked for on the server.
     */
    @Override
    public ValidPathContext fetchFolder(ContentEntity entity) throws ParserException, InterruptedException {
        return helper.fetchFolder(entity, fileRequestFactory::createMetadataRequest);
    }

    /**
     * Writing files back to Box is not offered.
     */
    @Override
    public ContentCreationContext downloadFile(RepoFile repoFile, ContentUploadListener2 contentUploadListener2)
            throws ParserException, InterruptedException {
        return null;
    }

    /**
     * Searches the files whose names hold the query. setListener must have been called first.
     * onListLoaded fires only on 200, onItemChecked for every status.
     */
    @Override
    public void search(Repository repository, SearchCriteria criteria) throws ParserException, InterruptedException, IOException {
        SearchContext searchContext = new SearchContext(repository, criteria);
        String searchUrl = SEARCH_URL + Uri.encode(criteria.getQuery().trim());
        Map<String, String> headers = new ConcurrentHashMap<>();
        headers.put("accept", "application/json");
        headers.put("authorization", "Bearer " + repository.getAuthorisationToken());
        NetworkRequest request = new NetworkRequest();
        request.setRequestType(HttpMethod.GET);
        if (repository.isProxyEnabled()) {
            headers.put("Device", uriUtils.buildDeviceQueryString(appSettings));
            headers.put("serverUrl", searchUrl);
            request.setUrl(repository.getProxyUrl());
        } else {
            request.setUrl(searchUrl);
        }
        request.setHeaders(headers);
        idleGuard.checkInterrupted();
        helper.search(searchContext, request, fileParser, listener);
    }

    /**
     * The status code is the raw HTTP status, or 10101 on cancellation. The entry is set only on 200.
     */
    @Override
    public DownloadResult createFileRequest(RepoFile file, ApplicationState applicationState) throws ParserException {
        return helper.createFileRequest(file, fileRequestFactory::createMetadataRequest, fileRequestFactory::parseDownloadedFile);
    }

    /**
     * Uploading new content to Box is not offered.
     */
    @Override
    public ContentCreationContext getFileHandle(RepoFile file, ContentUploadListener contentUploadListener)
            throws ParserException, InterruptedException {
        return null;
    }

    /**
     * A partial download on disk is resumed from its length with a Range request. 200 and 206
     * succeed: the open response and the client go to the caller. Any other status is thrown as a
     * ParserException carrying it.
     */
    @Override
    public DownloadContext getFileAccess(RepoFile file) throws ParserException, InterruptedException {
        return file == null ? null : helper.getFileAccess(file, fileRequestFactory::createDownloadRequest, file.getTitle());
    }

    /**
     * Folder listings come through getAccountStatus; nothing asks Box for this.
     */
    @Override
    public ContentOperation getAccountInfo(FolderRequest folderRequest) throws InterruptedException {
        return null;
    }

    /**
     * Lists the folder's items. On 200 the Box JSON answer is copied to a file that the response
     * hands over; 401 (token refused) is a response that is not done; any other status is an
     * error response with that code, and a failure one with code 5.
     */
    @Override
    public RepoAuthenticationResponse getAccountStatus(FolderRequest folderRequest) throws InterruptedException {
        if (folderRequest == null) {
            return null;
        }
        RepoAuthenticationResponse result = null;
        try {
            idleGuard.checkInterrupted();
            folderRequestFactory.setRequestContext(folderRequest);
            int statusCode = HttpStatus.SC_OK;
            if (isFilteredRoot(folderRequest)) {
                statusCode = resolveFilterFolder(folderRequest);
            }
            HttpResponse response = null;
            if (statusCode == HttpStatus.SC_OK) {
                response = httpClient.execute(folderRequestFactory.createFolderRequest(folderRequest.getFolder().getTitle()));
                idleGuard.checkInterrupted();
                statusCode = response.getStatusLine().getStatusCode();
            }
            result = helper.listingResponse(folderRequestFactory, folderRequest.getRepo(), statusCode, response);
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            result = helper.listingFailure(folderRequestFactory, e);
        } finally {
            folderRequestFactory.fillAuthenticationResponse(result);
            httpClient.closeConnections();
        }
        return result;
    }
}
