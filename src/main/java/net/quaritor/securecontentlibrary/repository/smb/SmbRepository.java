package net.quaritor.securecontentlibrary.repository.smb;

import com.google.inject.Inject;

import java.net.MalformedURLException;

import app.remote.model.Repository;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.models.ContactDetails;

/**
 * The SMB connection (jcifs): opens the files and folders of a share (smb://server[:port]/share/path)
 * with the repository's credentials, as SourceHelper builds them for every repository: user name,
 * password and domain. SmbModule works through it; the download and check-in tasks are handed it
 * along.
 */
public class SmbRepository {

    private final SourceHelper credentialsProvider;

    @Inject
    public SmbRepository(SourceHelper credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * The share item at the URL, signed in as the repository's user. A folder's URL ends with "/".
     */
    public SmbFile open(Repository repository, String url) throws MalformedURLException {
        ContactDetails credentials = credentialsProvider.buildCredentials(repository);
        return new SmbFile(url, new NtlmPasswordAuthentication(credentials.getDomain(), credentials.getUsername(),
                credentials.getPassword()));
    }
}
