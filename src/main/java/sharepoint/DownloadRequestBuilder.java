package sharepoint;

import com.google.inject.Inject;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.IOException;

import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.NetworkRequest;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.SharePointJsonParser;
import net.quaritor.securecontentlibrary.repository.sharepoint.SharePointItemRequestHelper;

/**
 * Requests of one SharePoint Online file: its properties and its content, the same requests as
 * SharePoint on premises signed with the repository's bearer token, and the parsing of the
 * properties answer.
 */
public class DownloadRequestBuilder extends SharePointItemRequestHelper {

    @Inject
    public DownloadRequestBuilder(final SourceHelper bodyFactory, final AppSettings deviceContext, final UriUtils urlBuilder,
                                  final SharePointJsonParser parser) {
        super(bodyFactory, deviceContext, urlBuilder, parser);
    }

    private NetworkRequest addToken(final NetworkRequest request, final RepoFile file) {
        request.getHeaders().put("Authorization", "Bearer " + file.getRepository().getAuthorisationToken());
        return request;
    }

    /**
     * GET of the file item with the user who has it checked out.
     */
    public NetworkRequest createPropertiesRequest(final RepoFile file) {
        return addToken(createCheckedOutRequest(file), file);
    }

    /**
     * GET of the file's bytes ("/$value").
     */
    @Override
    public NetworkRequest createDownloadRequest(final RepoFile file) {
        return addToken(super.createDownloadRequest(file), file);
    }

    public RepoFile parseFile(final RepoFile parent, final CloseableHttpResponse response) throws IOException {
        return parseResponse(parent, response);
    }
}
