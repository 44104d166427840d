package app.remote.model;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.ServiceDelegate;

/**
 * A representation of a repository that can be browsed for files.
 */
public class Repository implements Serializable {
    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Unique id identifying the repository
     */
    private String repositoryId;

    /**
     * The name of the repository
     */
    private String name;

    /**
     * Determines the type of protocol to be used to access the files in this repository
     */
    private RepositoryType type;

    /**
     * url to access the files in the repository
     */
    private String url;

    /**
     * The domain for which the repository resource must be accessed
     */
    private String domain;

    /**
     * The type of login option used by the repository
     */
    private LoginOption loginOption;

    /**
     * The username to authenticate this repository
     */
    private String username;

    /**
     * The folder in which the repository files should be filtered to
     */
    private FileFilter filterFromFolder;

    /**
     * Force all connections to this repository to go through a proxy url
     */
    private boolean proxyEnabled;

    private String proxyUrl;

    /**
     * Restricted actions on the files in this repository.
     */
    private Restrictions restrictions;

    private SecurityPolicy securityPolicy;

    /**
     * The list of files that should be always available on the device
     */
    private List<MandatoryFile> mandatoryFileList;

    /**
     * Contains the repository authorisation token
     */
    private String authorisationToken;

    private boolean hidden;

    private boolean offline;

    private boolean secure;

    private long updatedAt;

    private long sizeBytes;

    /**
     * Instantiates a new Repository.
     */
    public Repository() {

    }

    /**
     * Instantiates a new Repository.
     *
     * @param repositoryId the repository id
     * @param type         the type
     * @param url          the url
     */
    public Repository(final String repositoryId, final RepositoryType type, final String url) {
        // Other fields keep Java defaults: null references, false flags and zero numbers.
        this.repositoryId = repositoryId;
        this.type = type;
        this.url = url;
    }

    /**
     * Is proxy enabled .
     *
     * @return the boolean
     */
    public boolean isProxyEnabled() {
        return proxyEnabled;
    }


    /**
     * Sets authorisation token.
     *
     * @param authorisationToken the authorisation token
     */
    public void setAuthorisationToken(String authorisationToken) {
        this.authorisationToken = authorisationToken;
    }

    /**
     * Sets secure.
     *
     * @param secure the secure
     */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Sets domain.
     *
     * @param domain the domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Sets offline.
     *
     * @param offline the offline
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Sets updated at.
     *
     * @param updatedAt the updated at
     */
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Sets filter from folder.
     *
     * @param filterFromFolder the filter from folder
     */
    public void setFilterFromFolder(FileFilter filterFromFolder) {
        this.filterFromFolder = filterFromFolder;
    }

    /**
     * Sets size bytes.
     *
     * @param sizeBytes the size bytes
     */
    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }


    /**
     * Sets hidden.
     *
     * @param hidden the hidden
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }


    /**
     * Sets mandatory file list.
     *
     * @param mandatoryFileList the mandatory file list
     */
    public void setMandatoryFileList(List<MandatoryFile> mandatoryFileList) {
        this.mandatoryFileList = mandatoryFileList;
    }


    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Sets proxy enabled.
     *
     * @param proxyEnabled the proxy enabled
     */
    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }


    /**
     * Sets proxy url.
     *
     * @param proxyUrl the proxy url
     */
    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    /**
     * Sets repository id.
     *
     * @param repositoryId the repository id
     */
    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    /**
     * Sets repository login option.
     *
     * @param loginOption the repository login option
     */
    public void setLoginOption(LoginOption loginOption) {
        this.loginOption = loginOption;
    }


    /**
     * Sets restrictions.
     *
     * @param restrictions the restrictions
     */
    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }

    /**
     * Sets security policy.
     *
     * @param securityPolicy the security policy
     */
    public void setSecurityPolicy(SecurityPolicy securityPolicy) {
        this.securityPolicy = securityPolicy;
    }


    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(RepositoryType type) {
        this.type = type;
    }


    /**
     * Sets url.
     *
     * @param url the url
     */
    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Sets username.
     *
     * @param username the username
     */
    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * Gets proxy url.
     *
     * @return the proxy url
     */
    public String getProxyUrl() {
        return proxyUrl;
    }

    /**
     * Gets authorisation token.
     *
     * @return the authorisation token
     */
    public String getAuthorisationToken() {
        return authorisationToken;
    }

    /**
     * Gets domain.
     *
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Encode path string.
     *
     * @param path the path
     * @return the string
     */
    public String encodePath(String path) {
        // Percent-encodes each '/'-separated segment as UTF-8 and keeps the slashes between them.
        // URLEncoder writes spaces as '+', which is turned into %20 for paths. Example: "My
        // Docs/a&b.txt" becomes "My%20Docs/a%26b.txt". A null path throws NullPointerException.
        final StringBuilder sb = new StringBuilder();
        try {
            if (path.contains("/")) {
                // split drops trailing empty strings, so "a/" gives "a". "/a" keeps an empty first
                // segment and gives "/a". "/" alone yields no segments and returns "".
                String[] folders = path.split("/");
                String fileName;
                for (String folder : folders) {
                    try {
                        fileName = URLEncoder.encode(folder, "utf-8").replace("+", "%20");
                        sb.append(fileName);
                        sb.append("/");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported in Java, so this branch is not expected to
                        // run.
                        Logger.error("[Repository][getEncodedMappingUri]" + folder + " exception observed", e);
                    }
                }
            } else {
                sb.append(URLEncoder.encode(path, "utf-8").replace("+", "%20"));
                sb.append("/");
            }
            // Drops the single '/' appended after the last segment; skipped when nothing was
            // appended.
            if (!String.valueOf(sb).isEmpty()) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("[Repository][getEncodedMappingUri] Encoding failed while encoding missing component", e);
        }
        return sb.toString();
    }

    /**
     * Gets updated at.
     *
     * @return the updated at
     */
    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Gets filter from folder.
     *
     * @return the filter from folder
     */
    public FileFilter getFilterFromFolder() {
        return filterFromFolder;
    }


    /**
     * Gets size bytes.
     *
     * @return the size bytes
     */
    public long getSizeBytes() {
        return sizeBytes;
    }


    /**
     * Gets mandatory file list.
     *
     * @return the mandatory file list
     */
    public List<MandatoryFile> getMandatoryFileList() {
        // Returns the stored list itself, so caller changes reach this repository. When no list is
        // set, a new empty list is returned and changes to it are lost.
        List<MandatoryFile> files = new ArrayList<>();
        if (mandatoryFileList != null) {
            return mandatoryFileList;
        }
        return files;
    }

    /**
     * Gets non collection files.
     *
     * @return the non collection files
     */
    public List<MandatoryFile> getNonCollectionFiles() {
        // Builds a new list on each call and keeps the stored order. Together with
        // getCollectionFiles it covers every mandatory file.
        List<MandatoryFile> files = new ArrayList<>();
        if (mandatoryFileList != null) {
            for (MandatoryFile file : mandatoryFileList) {
                if (!file.isCollection()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Gets collection files.
     *
     * @return the collection files
     */
    public List<MandatoryFile> getCollectionFiles() {
        List<MandatoryFile> files = new ArrayList<>();
        if (mandatoryFileList != null) {
            for (MandatoryFile file : mandatoryFileList) {
                if (file.isCollection()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * Gets url.
     *
     * @param path the path
     * @return The proxy URL for the repository.
     */
    public String resolveProxyUrl(String path) {
        // Applies the same filter and path rules as resolveUrl to proxyUrl, which must be
        // non-null.
        return buildUrl(path, proxyUrl);
    }

    /**
     * Build url string.
     *
     * @param path the path
     * @param url  the url
     * @return the string
     */
    private String buildUrl(String path, String url) {
        // A filter must be set; a null filter throws NullPointerException here.
        FileFilter requestFilter = this.getFilterFromFolder();
        // The filter path is appended only when it is non-empty and not "/", joined with exactly
        // one '/'. Example: "srv/files/" with "docs" or "/docs" gives "srv/files/docs".
        if (requestFilter.getFilterPath() != null
                && !requestFilter.getFilterPath().isEmpty() && !"/".equals(requestFilter.getFilterPath()) ) {
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            if (requestFilter.getFilterPath().startsWith("/")) {
                url = url + requestFilter.getFilterPath();
            } else {
                url = url + "/" + requestFilter.getFilterPath();
            }
        }
        // A path of "/" returns the url as built so far, with no trailing '/' added.
        if (!"/".equalsIgnoreCase(path)) {
            // The url must be non-empty here, because substring(length - 1) throws on "".
            if ("/".equals(url.substring(url.length() - 1))) {
                url = url.substring(0, (url.length() - 1));
            }
            // The filter target is passed for removal only when the path starts with it, ignoring
            // case, and the target is not "/". Otherwise an empty string is passed. The target
            // must be non-null.
            String encodedUrl = AppUtils.replaceFirstIgnoreCase(path, path.toLowerCase().startsWith(requestFilter.getTarget().toLowerCase()) && !"/".equals(requestFilter.getTarget())
                    ? requestFilter.getTarget() : "", "");
            // When nothing is left of the path, the result is the url followed by '/'.
            if (encodedUrl.isEmpty()) {
                url = url + encodedUrl + "/";
            } else {
                // A non-empty remainder other than "/" is encoded segment by segment before the
                // trailing '/' is added.
                encodedUrl = !"/".equals(encodedUrl) ? encodePath(encodedUrl) : "";
                url = url + encodedUrl + "/";
            }
        }

        // Ends with '/' whenever path was not "/".
        return url;
    }

    /**
     * Gets repository id.
     *
     * @return the repository id
     */
    public String getRepositoryId() {
        return repositoryId;
    }

    /**
     * Gets repository login option.
     *
     * @return the repository login option
     */
    public LoginOption getLoginOption() {

        return loginOption;
    }

    /**
     * Gets url.
     *
     * @param path the path
     * @return The URL for the repository. If proxied, the repository url is returned unchanged.
     */
    public String resolveUrl(String path) {

        // Proxied repositories get the stored url and path is ignored. Otherwise path is built
        // onto the encoded url.
        if (isProxyEnabled()) {
            return getEffectiveUrl();
        } else {
            return buildUrl(path, getEffectiveUrl());
        }
    }

    /**
     * Gets restrictions.
     *
     * @return the restrictions
     */
    public Restrictions getRestrictions() {
        return restrictions;
    }

    /**
     * Gets service delegate.
     *
     * @return the service delegate
     */
    public ServiceDelegate getServiceDelegate() {
        // type must be set; a repository from the no-argument constructor without setType throws
        // NullPointerException here.
        return type.serviceDelegate;
    }

    /**
     * Gets security policy.
     *
     * @return the security policy
     */
    public SecurityPolicy getSecurityPolicy() {
        return securityPolicy;
    }

    /**
     * Gets type.
     *
     * @return the type of the repository
     */
    public RepositoryType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Repository{" +
                "repositoryId='" + repositoryId + '\'' +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", domain='" + domain + '\'' +
                ", repositoryLoginOption=" + loginOption +
                ", username='" + username + '\'' +
                ", filterFromFolder=" + filterFromFolder +
                ", proxyEnabled=" + proxyEnabled +
                ", proxyUrl='" + proxyUrl + '\'' +
                ", restrictions=" + restrictions +
                ", mandatoryFileList=" + mandatoryFileList +
                ", authorisationToken=" + (authorisationToken != null ? "***" : null) +
                '}';
    }

    /**
     * Gets effective url.
     *
     * @return The url as is when proxied, otherwise the encoded url.
     */
    public String getEffectiveUrl() {
        // Only the non-proxied url is passed through UriUtils.encodeUriPath; a proxied url is
        // returned as stored.
        if (proxyEnabled) {
            return url;
        } else {
            UriUtils urlUtils = new UriUtils(

            );
            return urlUtils.encodeUriPath(url);
        }
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets username.
     *
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Gets user name, the same value as {@link #getUsername()}.
     *
     * @return the username
     */
    public String getUserName() {
        return username;
    }

    /**
     * Gets id, the same value as {@link #getRepositoryId()}.
     *
     * @return the repository id
     */
    public String getId() {
        return repositoryId;
    }

    /**
     * Is hidden boolean.
     *
     * @return the boolean
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Is secure boolean.
     *
     * @return the boolean
     */
    public boolean isSecure() {
        return secure;
    }

    /**
     * Is offline boolean.
     *
     * @return the boolean
     */
    public boolean isOffline() {
        return offline;
    }
}
