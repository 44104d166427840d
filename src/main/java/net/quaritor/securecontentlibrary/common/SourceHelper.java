/*
 * Works with a repository's stored credential data. It clears stored keys, checks the stored
 * credential hash against the repository's current values, builds the login request URL and fills
 * a ContactDetails from the repository. Both collaborators are injected into fields, so they stay
 * null until an injector fills them. The seven methods after isCredentialHashValid only forward to
 * buildContactDetails or isCredentialHashValid.
 */
package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.models.ContactDetails;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;

import org.jetbrains.annotations.NotNull;

import app.remote.model.Repository;

public class SourceHelper {

    @Inject
    private EncryptionUtilities hasher;

    @Inject
    private AppStoredPreferences storage;

    public SourceHelper() {
    }

    public void clearStorage() {
        storage.clearCredentialHashKey();
    }

    /**
     * NEXT_CLOUD and SMB repositories have their preferences removed by repository id; every other
     * type clears the single credential hash key instead.
     */
    public void clearRepositoryStorage(Repository repository) {
        if (repository.getType() == RepositoryType.NEXT_CLOUD
                || repository.getType() == RepositoryType.SMB) {
            storage.removeRepositoryPreferences(repository.getRepositoryId());
        } else {
            storage.clearCredentialHashKey();
        }
    }

    /**
     * With a proxy enabled, the URL comes from resolveProxyUrl, otherwise from resolveUrl; both
     * are given the same path.
     */
    public String getLoginRequestUrl(@NotNull Repository source, String path) {
        String result;
        if (source.isProxyEnabled()) {
            result = source.resolveProxyUrl(path);
        } else {
            result = source.resolveUrl(path);
        }
        Logger.debug("[Utils][getLoginRequestUrl] returning request url : " + result);
        return result;
    }

    public ContactDetails buildContactDetails(Repository source) {
        ContactDetails contactDetails = new ContactDetails();
        contactDetails.setDomain(source.getDomain());
        contactDetails.setPassword(source.getName());
        contactDetails.setUsername(source.getUsername());
        return contactDetails;
    }

    /**
     * Username, name and domain are joined with no separator, hashed and compared with the stored
     * hash. For username "u", name "n" and domain "d", the hashed text is "und".
     */
    public boolean isCredentialHashValid(Repository repository) {
        String hashKey = storage.getCredentialHashKey();
        String credentialKey = repository.getUsername() + repository.getName() + repository.getDomain();
        return hasher.hash(credentialKey).equals(hashKey);
    }

    public ContactDetails getContactDetails(Repository source) {
        return buildContactDetails(source);
    }

    public ContactDetails getCredentials(Repository source) {
        return buildContactDetails(source);
    }

    public ContactDetails buildCredentials(Repository source) {
        return buildContactDetails(source);
    }

    public ContactDetails getUserDetails(Repository source) {
        return buildContactDetails(source);
    }

    public ContactDetails resolveCredentials(Repository source) {
        return buildContactDetails(source);
    }

    public boolean hasValidCredentials(Repository repository) {
        return isCredentialHashValid(repository);
    }

    public boolean isCredentialsValid(Repository repository) {
        return isCredentialHashValid(repository);
    }
}
