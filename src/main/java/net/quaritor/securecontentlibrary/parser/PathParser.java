/*
 * Turns repository paths into folder models and answers path questions for the WebDAV and
 * SharePoint parsers that extend it. buildResult resets the items list and walks the repository's
 * filter target one segment at a time through addEntriesRecursively and addEntry. It then returns
 * the collected virtual folders, with the last path reached as the group name. The remaining
 * methods are stateless helpers for parent paths, slash depth, filter-pattern matching, lock
 * tokens and content types; items and currentPath are instance state written only during
 * buildResult.
 */
package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.SourceHelper;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.FileOperation;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.FolderGroup;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;

public class PathParser {

    @Inject
    private FolderDao cache;

    @Inject
    private SourceHelper uriBuilder;

    @Inject
    public UriUtils encoder;

    /**
     * Filled by addEntry and replaced with a new list at each buildResult call, so addEntry needs
     * buildResult to have run first.
     */
    private List<Folder> items;

    /**
     * Path of the last folder added. buildResult never resets it, so when the target is "/" and
     * nothing is added, the group name is the previous call's value, or null on the first call.
     */
    private String currentPath;

    /**
     * Every folder added here is marked virtual. Its parent path and depth are derived from
     * currentElement, so currentElement must contain a "/".
     */
    private void addEntry(String name, String currentElement, Repository repository) {
        Folder folder = new Folder();
        folder.setName(name);
        folder.setPath(currentElement);
        folder.setParentPath(getParentPath(currentElement));
        folder.setServerPath(prefixMarker(currentElement));
        folder.setSlashCount(countSlashes(currentElement));
        folder.setRepository(repository);
        folder.setVirtual(true);
        currentPath = folder.getPath();
        items.add(folder);
    }

    /**
     * Example: target "/a/b/c" with folder path "/". First "a" is added as "/a", the remainder
     * "/b/c" recurses to add "/a/b", then "/c" adds "/a/b/c", and the empty remainder stops. A
     * target of "/" adds nothing; a trailing slash, as in "/a/", recurses once with "/" and stops
     * there.
     */
    private void addEntriesRecursively(String normalizedTarget, String gitPathElement, Repository repository) {
        if (!"/".equals(normalizedTarget)) {
            String targetWithoutLeadingSlash = normalizedTarget.substring(1);
            String nextPathElement = targetWithoutLeadingSlash.contains("/") ? targetWithoutLeadingSlash.substring(0,
                    targetWithoutLeadingSlash.indexOf("/")) : targetWithoutLeadingSlash;
            String mandatoryFileSubPath = joinPath(gitPathElement, nextPathElement);
            addEntry(nextPathElement, mandatoryFileSubPath, repository);
            // The remainder keeps its leading "/", so it has the same shape as normalizedTarget
            // for the recursive call.
            String prefix = targetWithoutLeadingSlash.substring(nextPathElement.length());
            if (prefix.contains("/")) {
                addEntriesRecursively(prefix, mandatoryFileSubPath, repository);
            }
        }
    }

    /**
     * Avoids a double slash when left is the root: ("/", "a") gives "/a", and ("/a", "b") gives
     * "/a/b".
     */
    private String joinPath(String left, String right) {
        if ("/".compareTo(left) == 0) {
            return left.concat(right);
        }
        return left + "/" + right;
    }

    // prefixes the path with a fixed marker
    private String prefixMarker(String path) {
        return "!!!! <. **&&SCL&&** .> !!!!" + path;
    }

    public FolderGroup buildResult(Folder folder, Repository repository) {
        items = new ArrayList<>();
        addEntriesRecursively(repository.getFilterFromFolder().getTarget(), folder.getPath(), repository);
        FolderGroup folderGroup = new FolderGroup();
        folderGroup.setFolders(items);
        folderGroup.setName(currentPath);
        return folderGroup;
    }

    /**
     * When the operation's folder is the app root but the repository is filtered to a sub-folder,
     * the id is looked up by the filter target in the folder cache. Otherwise it comes from the
     * folder's own per-repository map, where a missing entry makes unboxing the Integer throw
     * NullPointerException.
     */
    public int getFolderRepositoryId(FileOperation operation) {
        String path = operation.getFolder().getPath();
        Repository repo = operation.getRepo();
        String filterPath = repo.getFilterFromFolder().getTarget();

        if (path.equals("/") && !filterPath.equals("/")) {
            String repositoryId = repo.getRepositoryId();
            return cache.getFolderRepositoryId(filterPath, repositoryId);
        }
        return operation.getFolder().getRepositoryFolderIds().get(repo.getRepositoryId());
    }

    /**
     * replace removes every occurrence of the text, not only a leading one.
     */
    public String stripLockToken(String lockTokenText) {
        // strip 'opaquelocktoken:' prefix
        return lockTokenText.replace("opaquelocktoken:", "");
    }

    /**
     * Cuts at the last "/": "/a/b" gives "/a", and "/a" gives "", which is turned into "/". A path
     * with no "/" makes substring throw StringIndexOutOfBoundsException.
     */
    public String getParentPath(String path) {
        String lookupParentPath = path.substring(0, path.lastIndexOf("/"));
        if ("".equalsIgnoreCase(lookupParentPath)) {
            lookupParentPath = "/";
        }
        return lookupParentPath;
    }

    /**
     * Counts "/" characters by length difference: "/a/b" has length 4 and 2 without slashes, so
     * the result is 2.
     */
    public int countSlashes(String string) {
        return string.length() - string.replace("/", "").length();
    }

    /**
     * Returns false when the entry's listing is the operation folder itself, compared
     * case-insensitively after trimming one trailing slash from both the encoded remote URL and
     * root. Otherwise an absent pattern admits everything, and a pattern must match the whole
     * entry, since matches() is used rather than find().
     */
    public boolean isFilteredEntry(String entry, FileOperation operation, String root) {
        String remotePath = uriBuilder.getLoginRequestUrl(operation.getRepo(), operation.getFolder().getPath());
        String remotePathEncoded = encoder.encodeUriPath(remotePath);
        remotePathEncoded = remotePathEncoded.endsWith("/") ? remotePathEncoded.substring(0, remotePathEncoded.length() - 1) : remotePathEncoded;
        root = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;

        if (remotePathEncoded.equalsIgnoreCase(root)) {
            return false;
        } else {
            Pattern pattern = operation.getRepo().getFilterFromFolder().getPattern();
            if (pattern == null) {
                return true;
            } else {
                Matcher matcher = pattern.matcher(entry);
                if (matcher.matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whole-string match, so a pattern for a partial name does not match a longer path.
     */
    public boolean matchesPattern(String path, Repository repository) {
        Pattern filterPattern = repository.getFilterFromFolder().getPattern();
        if (filterPattern == null) {
            // there is no filter specified
            // we want to include all files in repository
            return true;
        } else {
            Matcher matcher = filterPattern.matcher(path);
            if (matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison with the filter target.
     */
    public boolean isNotRoot(String entry, FileOperation operation) {
        return !entry.equals(operation.getRepo().getFilterFromFolder().getTarget());
    }

    /**
     * Null when AppUtils gives no name for the file, so callers must accept a null content type.
     */
    public ContentType parseContentType(String name) {
        String mimeType = AppUtils.getProviderName(name);
        if (mimeType != null) {
            return ContentUtils.toContentType(mimeType);
        }
        return null;
    }
}
