/*
 * Fills in the folder rows above a file or folder so that each ancestor of the item exists in the
 * folder store. Ancestor paths come from splitPathHierarchy, which lists "/" and each
 * slash-delimited prefix, shallowest first. hierarchyForPath first strips the repository target,
 * so the list is relative to that target. addHierarchyByType and addParentsByType switch on the
 * repository type and hand each non-root ancestor to the matching parser's folder builder before
 * upserting it through FolderDao. insertMissingFolders and insertParentFolders instead build
 * generic folders with buildFolderModel.
 */
package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.UriUtils;
import net.quaritor.securecontentlibrary.common.UrlUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;

public class HierarchyParser {

    private final FolderDao storage;
    private final AppSettings account;
    private final UriUtils pathResolver;
    private final WebDavParser2 sharePointParser;
    private final XmlResponseParser webDavParser;
    private final GraphPathParser graphParser;
    private final BoxParser boxParser;
    private final WebDavParser nextCloudParser;
    private final ContentLibraryParser contentLibraryParser;
    private final SmbParser smbParser;

    @Inject
    public HierarchyParser(FolderDao storage,
                           AppSettings account,
                           UriUtils pathResolver,
                           WebDavParser2 sharePointParser,
                           XmlResponseParser webDavParser,
                           GraphPathParser graphParser,
                           BoxParser boxParser,
                           WebDavParser nextCloudParser,
                           ContentLibraryParser contentLibraryParser,
                           SmbParser smbParser) {
        this.storage = storage;
        this.account = account;
        this.pathResolver = pathResolver;
        this.sharePointParser = sharePointParser;
        this.webDavParser = webDavParser;
        this.graphParser = graphParser;
        this.boxParser = boxParser;
        this.nextCloudParser = nextCloudParser;
        this.contentLibraryParser = contentLibraryParser;
        this.smbParser = smbParser;
    }

    private Folder buildNextCloudModel(String path, RepoFile item) {
        return nextCloudParser.buildModelFromPath(path, item.getRepository());
    }

    private Folder buildGraphModel(String path, RepoFile item) {
        return graphParser.buildDriveItem(path, item.getRepository());
    }

    /**
     * Builds the folder inline from WebDavParser2 helpers: the server URI, a name with a null
     * default, a logical path from UrlUtils, and a parent and depth derived from that logical
     * path.
     */
    private Folder buildSharePointModel(String path, RepoFile item) {
        Repository repository = item.getRepository();
        String uri = sharePointParser.resolveServerPath(path, repository);
        String defaultLabel = null;
        String name = sharePointParser.getNameOrDefault(path, defaultLabel);
        String logicalPath = UrlUtils.buildRepositoryUrl(path, repository);
        String parentPath = sharePointParser.getParentPath(logicalPath);
        int depth = sharePointParser.countSlashes(logicalPath);
        return new Folder(parentPath, uri, logicalPath, depth, name, repository);
    }

    /**
     * WEBDAV repositories use the XmlResponseParser here. Only the folder's uri is URI-encoded;
     * name, logical path, parent and depth all come from the unencoded server path.
     */
    private Folder buildWebDavModel(String path, RepoFile item) {
        Repository repository = item.getRepository();
        String serverPath = webDavParser.resolveRelativePath(path, repository);
        String encodedUrl = pathResolver.encodeUriPath(serverPath);
        String name = webDavParser.getNameFromPath(serverPath);
        String logicalPath = webDavParser.stripRootPath(serverPath, repository);
        String parentPath = webDavParser.getParentPath(logicalPath);
        int depth = webDavParser.countSlashes(logicalPath);
        return new Folder(parentPath, encodedUrl, logicalPath, depth, name, repository);
    }

    /**
     * Same steps as buildWebDavModel, but it takes the repository directly so the folder-parent
     * walk can use it.
     */
    private Folder buildWebDavItem(String path, Repository repository) {
        String serverPath = webDavParser.resolveRelativePath(path, repository);
        String encodedUrl = pathResolver.encodeUriPath(serverPath);
        String name = webDavParser.getNameFromPath(serverPath);
        String logicalPath = webDavParser.stripRootPath(serverPath, repository);
        String parentPath = webDavParser.getParentPath(logicalPath);
        int depth = webDavParser.countSlashes(logicalPath);
        return new Folder(parentPath, encodedUrl, logicalPath, depth, name, repository);
    }

    /**
     * Walks up by cutting at the last slash until nothing is left, then adds "/" and reverses:
     * "/a/b" gives ["/", "/a", "/a/b"] and "" gives ["/"]. A non-empty path must start with "/",
     * otherwise lastIndexOf eventually returns -1 and substring throws.
     */
    private List<String> splitPathHierarchy(String path) {
        List<String> result = new ArrayList<>();
        if (path.equals("")) {
            result.add("/");
        } else {
            do {
                result.add(path);
                path = path.substring(0, path.lastIndexOf("/"));
            } while (!path.equals(""));
            result.add("/");
        }
        Collections.reverse(result);
        return result;
    }

    private Folder buildBoxModel(String path, RepoFile item) {
        return boxParser.buildBoxItem(path, item.getRepository());
    }

    private Folder buildContentLibraryModel(String path, RepoFile item) {
        return contentLibraryParser.buildContentLibraryItem(path, item.getRepository());
    }

    /**
     * Builds a generic folder straight from a logical path, with no type-specific parser. path
     * must contain a slash, since the parent path is cut at the last one.
     */
    private Folder buildFolderModel(String path, Repository repository) {
        Folder folder = new Folder();

        folder.setPath(path);
        int lastSlashIndex = path.lastIndexOf("/");
        int nameStart = lastSlashIndex + 1;

        if (nameStart < path.length()) {
            folder.setName(path.substring(nameStart, path.length()));
        } else {
            folder.setName("");
        }

        // The target and each of its ancestor paths, matched at slash boundaries, count as
        // virtual. Target "/docs/team" marks "/", "/docs" and "/docs/team".
        String target = repository.getFilterFromFolder().getTarget();
        if (target.equals(path) || target.startsWith(path.endsWith("/") ? path : path + "/")) {
            folder.setVirtual(true);
        } else {
            folder.setVirtual(false);
        }

        // Depth is the number of slash characters: "/docs/team" has 2 and "/" has 1.
        String pathWithoutSlash = path.replace("/", "");
        int depth = path.length() - pathWithoutSlash.length();
        folder.setDepth(depth);
        // The two timestamps come from separate clock reads, so they may differ by a millisecond.
        folder.setCreationTime(System.currentTimeMillis());
        folder.setModifiedTime(System.currentTimeMillis());
        folder.setRepository(repository);
        // "/docs/team" gets parent "/docs", while "/docs" and "/" both get an empty parent.
        folder.setParentPath(path.substring(0, lastSlashIndex));

        if (folder.isVirtual()) {
            // The virtual root points at the repository URL plus the filter path.
            if (path.equals("/")) {
                folder.setUri(repository.getEffectiveUrl() + repository.getFilterFromFolder().getFilterPath());
            } else if (folder.isVirtual()) {
                // Virtual folders below the root get a marker uri instead of a server one.
                folder.setUri("!!!! <. **&&SCL&&** .> !!!!" + path);
            }
        } else {
            // A non-virtual folder's uri joins the repository URL, filter path and logical path
            // with no added separators, so the path's leading slash supplies the join.
            folder.setUri(repository.getEffectiveUrl() + repository.getFilterFromFolder().getFilterPath() + path);
        }

        return folder;
    }

    /**
     * This helper and the four below all delegate to hierarchyForPath with the item's own path and
     * repository; only their argument types differ.
     */
    private List<String> folderHierarchy(Folder folder) {
        String folderPath = folder.getPath();
        Repository repository = folder.getRepository();
        return hierarchyForPath(folderPath, repository);
    }

    private List<String> fileHierarchy(RepoFile item) {
        String itemPath = item.getPath();
        Repository repository = item.getRepository();
        return hierarchyForPath(itemPath, repository);
    }

    private List<String> folderPathHierarchy(Folder folder) {
        String folderPath = folder.getPath();
        Repository repository = folder.getRepository();
        return hierarchyForPath(folderPath, repository);
    }

    private List<String> filePathHierarchy(RepoFile item) {
        String itemPath = item.getPath();
        Repository repository = item.getRepository();
        return hierarchyForPath(itemPath, repository);
    }

    private List<String> folderHierarchyList(Folder folder) {
        String folderPath = folder.getPath();
        Repository repository = folder.getRepository();
        return hierarchyForPath(folderPath, repository);
    }

    /**
     * Builds and upserts each ancestor of the file's folder below the target, shallowest first,
     * and never builds the "/" row. The six add*Hierarchy methods that follow repeat this loop,
     * each with its own builder.
     */
    private void addBoxHierarchy(RepoFile item) {
        for (String hierarchyPath : fileHierarchy(item)) {
            if (!"/".equals(hierarchyPath)) {
                Folder folder = buildBoxModel(hierarchyPath, item);
                storage.insertOrUpdateFolder(folder);
            }
        }
    }

    private void addContentLibraryHierarchy(RepoFile item) {
        for (String hierarchyPath : fileHierarchy(item)) {
            if (!"/".equals(hierarchyPath)) {
                Folder folder = buildContentLibraryModel(hierarchyPath, item);
                storage.insertOrUpdateFolder(folder);
            }
        }
    }

    private void addNextCloudHierarchy(RepoFile item) {
        for (String hierarchyPath : fileHierarchy(item)) {
            if (!"/".equals(hierarchyPath)) {
                Folder folder = buildNextCloudModel(hierarchyPath, item);
                storage.insertOrUpdateFolder(folder);
            }
        }
    }

    private void addOneDriveHierarchy(RepoFile item) {
        for (String hierarchyPath : fileHierarchy(item)) {
            if (!"/".equals(hierarchyPath)) {
                Folder folder = buildGraphModel(hierarchyPath, item);
                storage.insertOrUpdateFolder(folder);
            }
        }
    }

    private void addSharePointHierarchy(RepoFile item) {
        for (String hierarchyPath : fileHierarchy(item)) {
            if (!"/".equals(hierarchyPath)) {
                Folder folder = buildSharePointModel(hierarchyPath, item);
                storage.insertOrUpdateFolder(folder);
            }
        }
    }

    private void addSmbHierarchy(RepoFile item) {
        for (String hierarchyPath : fileHierarchy(item)) {
            if (!"/".equals(hierarchyPath)) {
                Folder folder = buildSmbModel(hierarchyPath, item);
                storage.insertOrUpdateFolder(folder);
            }
        }
    }

    /**
     * filePathHierarchy yields the same list as fileHierarchy.
     */
    private void addWebDavHierarchy(RepoFile item) {
        for (String hierarchyPath : filePathHierarchy(item)) {
            if (!"/".equals(hierarchyPath)) {
                Folder folder = buildWebDavModel(hierarchyPath, item);
                storage.insertOrUpdateFolder(folder);
            }
        }
    }

    /**
     * Works like splitPathHierarchy, but keeps the folder's own path and adds no separate root
     * entry: "/a/b" gives ["/a", "/a/b"] and "/" gives ["/"]. The path must start with "/"; an
     * empty path makes substring throw on the first pass.
     */
    private List<String> parentPathsOf(Folder folder) {
        String folderPath = folder.getPath();
        List<String> paths = new ArrayList<>();
        do {
            paths.add(folderPath);
            folderPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
        } while (!folderPath.equals(""));
        Collections.reverse(paths);
        return paths;
    }

    private void addBoxParents(Folder folder) {
        // hierarchyForPath cuts at the last slash, so the folder itself is left out. With target
        // "/Team", folder "/Team/a/b" yields "/" and "/a", and only "/a" is built. The other
        // add*Parents methods follow the same loop.
        for (String hierarchyPath : folderHierarchy(folder)) {
            if (!"/".equals(hierarchyPath)) {
                Folder parent = boxParser.buildBoxItem(hierarchyPath, folder.getRepository());
                storage.insertOrUpdateFolder(parent);
            }
        }
    }

    private void addContentLibraryParents(Folder folder) {
        for (String hierarchyPath : folderHierarchy(folder)) {
            if (!"/".equals(hierarchyPath)) {
                Folder parent = contentLibraryParser.buildContentLibraryItem(hierarchyPath, folder.getRepository());
                storage.insertOrUpdateFolder(parent);
            }
        }
    }

    private void addOneDriveParents(Folder folder) {
        for (String hierarchyPath : folderHierarchy(folder)) {
            if (!"/".equals(hierarchyPath)) {
                Folder parent = graphParser.buildDriveItem(hierarchyPath, folder.getRepository());
                storage.insertOrUpdateFolder(parent);
            }
        }
    }

    private void addSharePointParents(Folder folder) {
        for (String hierarchyPath : folderPathHierarchy(folder)) {
            if (!"/".equals(hierarchyPath)) {
                // SharePoint parents are built by WebDavParser2.parseItem, not by the inline
                // builder used for file hierarchies.
                Folder parent = sharePointParser.parseItem(hierarchyPath, folder.getRepository());
                storage.insertOrUpdateFolder(parent);
            }
        }
    }

    private void addSmbParents(Folder folder) {
        for (String hierarchyPath : folderHierarchy(folder)) {
            if (!"/".equals(hierarchyPath)) {
                Folder parent = smbParser.buildSmbItem(hierarchyPath, folder.getRepository());
                storage.insertOrUpdateFolder(parent);
            }
        }
    }

    private void addWebDavParents(Folder folder) {
        for (String hierarchyPath : folderHierarchyList(folder)) {
            if (!"/".equals(hierarchyPath)) {
                Folder parent = buildWebDavItem(hierarchyPath, folder.getRepository());
                storage.insertOrUpdateFolder(parent);
            }
        }
    }

    private Folder buildSmbModel(String path, RepoFile item) {
        return smbParser.buildSmbItem(path, item.getRepository());
    }

    /**
     * Uses the stored path as is, without removing the target: "/docs/a.txt" gives ["/", "/docs"]
     * and "/a.txt" gives ["/"]. The path must contain a slash.
     */
    public List<String> parentHierarchy(RepoFile file) {
        String path = file.getPath();
        return splitPathHierarchy(path.substring(0, path.lastIndexOf("/")));
    }

    public List<String> hierarchyForPath(String itemPath, Repository repository) {
        // Anchoring relative input with a slash meets splitPathHierarchy's precondition.
        if (!itemPath.startsWith("/")) {
            itemPath = "/" + itemPath;
        }
        String folderPath = repository.getFilterFromFolder().getTarget();
        if (!"/".equals(folderPath)) {
            // Removes the first case-insensitive occurrence of the target wherever it appears,
            // matched literally through Pattern.quote; an item path equal to the target becomes
            // "/".
            itemPath = itemPath.replaceFirst("(?i)" + Pattern.quote(folderPath), "");
            if (itemPath.isEmpty()) {
                itemPath = "/";
            }
        }
        // The last segment is the item itself, so only its ancestors are listed: "/a/b.txt" gives
        // ["/", "/a"].
        return splitPathHierarchy(itemPath.substring(0, itemPath.lastIndexOf("/")));
    }

    /**
     * Folders already stored are left untouched. The root "/" is included, and every folder is
     * built with repo rather than the item's own repository.
     */
    public void insertMissingFolders(RepoFile item, Repository repo) {
        for (String path : parentHierarchy(item)) {
            Folder folder = buildFolderModel(path, repo);
            if (!storage.existsFolder(folder)) {
                storage.insertOrUpdateFolder(folder);
            }
        }
    }

    /**
     * Upserts unconditionally, overwriting stored rows. The list includes the folder's own path
     * but not "/", unless the folder is the root.
     */
    public void insertParentFolders(Folder folder, Repository repository) {
        for (String path : parentPathsOf(folder)) {
            Folder parent = buildFolderModel(path, repository);
            storage.insertOrUpdateFolder(parent);
        }
    }

    public void addHierarchyByType(RepoFile item) {
        Repository repository = item.getRepository();
        // A type with no case here adds nothing.
        switch (repository.getType()) {
            case CONTENT_LIBRARY:
                addContentLibraryHierarchy(item);
                break;
            case NEXT_CLOUD:
                addNextCloudHierarchy(item);
                break;
            case ONE_DRIVE:
            case ONE_DRIVE_PERSONAL:
                addOneDriveHierarchy(item);
                break;
            case SHAREPOINT_ON_LINE:
                addSharePointHierarchy(item);
                break;
            case SHAREPOINT_ON_PREMISE:
                addSharePointHierarchy(item);
                break;
            case BOX:
                addBoxHierarchy(item);
                break;
            case WEBDAV:
                addWebDavHierarchy(item);
                break;
            case SMB:
                addSmbHierarchy(item);
                break;
        }

    }

    public void addParentsByType(Folder folder) {
        Repository repository = folder.getRepository();
        switch (repository.getType()) {
            case CONTENT_LIBRARY:
                addContentLibraryParents(folder);
                break;
            case NEXT_CLOUD:
                // Next cloud folders get no parents here; only a warning is logged.
                Logger.warn("MissingHierarchy Pending for next cloud");
                break;
            case ONE_DRIVE:
            case ONE_DRIVE_PERSONAL:
                addOneDriveParents(folder);
                break;
            case SHAREPOINT_ON_LINE:
                addSharePointParents(folder);
                break;
            case SHAREPOINT_ON_PREMISE:
                addSharePointParents(folder);
                break;
            case BOX:
                addBoxParents(folder);
                break;
            case WEBDAV:
                addWebDavParents(folder);
                break;
            case SMB:
                addSmbParents(folder);
                break;
        }
    }
}
