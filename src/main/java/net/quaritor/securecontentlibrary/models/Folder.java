package net.quaritor.securecontentlibrary.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;

/**
 * Data Model of the folder.
 */
public class Folder extends ContentEntity implements Serializable {

    public static final String ROOT_PATH = "/";

    private boolean fetched;
    private boolean virtual;
    private int depth;
    private MandatoryFile repoInfo;
    /**
     * The lists are final, and the setters replace their contents in place. References obtained
     * from getFiles and getSubFolders stay live and see later changes.
     */
    private final List<RepoFile> files;
    private final List<Folder> subFolders;
    /**
     * Created lazily by putRepositoryCount or getRepositoryMap, and null until then.
     */
    private Map<String, Integer> repositoryCounts;

    /**
     * Creates an empty folder without a repository count map.
     */
    public Folder() {
        files       = new ArrayList<>();
        subFolders = new ArrayList<>();
    }

    /**
     * Retrieves a map of property values for debugging purposes
     */
    private String repositoryMapToString() {
        // A folder that never had counts prints as empty text.
        if (repositoryCounts == null)
            return "";

        final StringBuilder text = new StringBuilder();
        for (final Map.Entry<String,Integer> entry : repositoryCounts.entrySet()) {
            text.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
        }
        return text.toString();
    }

    /**
     * Retrieves the most recent modified date of this folder.
     * <p>
     * Modified times of all folders and files are queried. The entity with the latest modified time is returned.
     *
     * @return the most recent modified time of this folder, or 0 if there are no files or folders
     */
    private long computeLastModified() {
        // 0 means nothing has been seen yet, so the first child always sets the value. Example:
        // child times 100, 300 and 200 give 300. With no children the result is 0.
        long lastModified = 0;

        for (final Folder folder : getChildFolders()) {
            // Only direct subfolders and files are considered, not deeper levels.
            if (lastModified == 0 || folder.getModifiedTime() - lastModified > 0) {
                lastModified = folder.getModifiedTime();
            }
        }

        for (final RepoFile repoFile : getFiles()) {
            if (lastModified == 0 || repoFile.getModifiedTime() - lastModified > 0) {
                lastModified = repoFile.getModifiedTime();
            }
        }

        return lastModified;
    }

    /**
     * Computes the number of separators in a folder's path.
     *
     * @param path the folder path
     * @return the separator count
     */
    public static int countSeparators(final String path) {
        // Example: "/a/b/" gives 3.
        return path.length() - path.replace("/", "").length();
    }

    /**
     * Adds a file to the folder.
     *
     * @param repoFile the file
     */
    public void addFile(final RepoFile repoFile) {
        files.add(repoFile);
    }

    /**
     * Replaces any existing files with a list of the specified new files.
     *
     * @param files the files
     */
    public void setFiles(final List<RepoFile> files) {
        // The list is cleared first, so the argument must be a different list from this folder's
        // own. The file objects are shared.
        this.files.clear();
        this.files.addAll(files);
    }

    /**
     * Replaces any existing subfolders with a list of the specified subfolders.
     *
     * @param folders the subfolders
     */
    public void setSubFolders(final List<Folder> folders) {
        // The list is cleared first, so the argument must be a different list from this folder's
        // own. The subfolder objects are shared.
        subFolders.clear();
        subFolders.addAll(folders);
    }

    /**
     * Adds an entry in repository count map
     *
     * @param name Repo name
     * @param count Count for the repository
     */
    public void putRepositoryCount(final String name, final int count) {

        if(repositoryCounts == null)
            repositoryCounts = new HashMap<>();

        repositoryCounts.put(name, count);
    }

    /**
     * Gets subfolder contained in this folder.
     *
     * @return sub folders
     */
    public List<Folder> getSubFolders() {
        return subFolders;
    }

    /**
     * Gets the path of the folder: the filter path followed by the mapping uri
     * without the filter target.
     *
     * @return full path
     */
    public String getFullPath3() {
        // Example: filter path "docs", filter target "/Share" and mapping uri "/Share/Sub" give
        // "/docs/Sub". With an empty filter path the result starts with the mapping uri remainder,
        // and with both empty it is "". Requires a repository that has a filter.
        String filterPath = getRepository().getFilterFromFolder().getFilterPath();
        String fullPath = "";
        if (!filterPath.isEmpty()) {
            fullPath = Folder.ROOT_PATH + filterPath;
        }

        if (!getMappingUri().isEmpty()) {
            final String removedSourcePath;
            String sourcePath = getRepository().getFilterFromFolder().getTarget();
            // A root target would strip the leading "/" of the mapping uri, so nothing is removed
            // in that case.
            if (sourcePath.equals(Folder.ROOT_PATH))
                removedSourcePath = "";
            else
                removedSourcePath = getRepository().getFilterFromFolder().getTarget();
            // The target is matched as literal text, ignoring case, and only its first
            // match is removed.
            fullPath += getMappingUri().replaceFirst("(?i)" + Pattern.quote(removedSourcePath), "");
        }
        return fullPath;
    }

    /**
     * The path depth of the folder.
     *
     * @return the folder depth
     */
    public int getDepth() {
        return depth;
    }

    /**
     * The files contained in this folder.
     *
     * @return the files
     */
    public List<RepoFile> getFiles() {
        return files;
    }

    /**
     * Searches the direct child folders for one with the specified name.
     *
     * @param target the name of the child folder
     * @return the matching child folder, or this folder if none matches
     */
    public Folder findSubFolder(final String target) {
        // Only direct children are searched, and names are matched case-sensitively.
        List<Folder> currentFolders = getChildFolders();
        for (Folder folder: currentFolders) {
            if (folder.getName().equals(target)) {
                return folder;
            }
        }
        // No match returns this folder rather than null, so callers detect a miss by comparing
        // with this.
        return this;
    }

    /**
     * Gets the repository count map of this folder, creating it if needed.
     */
    public Map<String, Integer> getRepositoryMap() {
        // Creates the map on first call, so it never returns null.
        if(repositoryCounts == null)
            repositoryCounts = new HashMap<>();
        return repositoryCounts;
    }

    /**
     * Gets a list of all the direct subfolders of this folder.
     *
     * @return a list of child folders
     */
    public List<Folder> getChildFolders() {
        return subFolders;
    }


    /**
     * Gets the repository information of the folder.
     *
     * @return repository information
     */
    public MandatoryFile getRepoInfo() {
        return repoInfo;
    }

    /**
     * Returns whether this folder tree has been fetched.
     *
     * @return true if the folder hierarchy has been populated, false otherwise
     */
    public boolean isFetched() {
        return fetched;
    }

    /**
     * Returns whether or not this folder is a virtual folders in the content cabinet.
     *
     * @return true if the folder is virtual, false otherwise
     */
    public boolean isVirtual() {
        return virtual;
    }

    /**
     * The path depth of the folder.
     *
     * @param depth the folder depth
     */
    public void setDepth(final int depth) {
        this.depth = depth;
    }


    /**
     * Gets the most recent modified date of this folder.
     *
     * @return the most recent modified date
     */
    @Override
    public Date getModifiedDate() {

        // Computes the most recent modified time of this folder's direct children.
        final long lastModified = computeLastModified();
        // Overwrites the stored modified time with the latest direct-child time; a folder with no
        // loaded children keeps its own time.
        if (lastModified != 0) {
            setModifiedTime(lastModified);
        }
        return super.getModifiedDate();
    }


    /**
     * Sets whether this folder tree has been fetched.
     *
     * @param fetched true if the folder hierarchy has been populated, false otherwise
     */
    public void setFetched(final boolean fetched) {
        this.fetched = fetched;
    }

    /**
     * Sets repository level information of the folder.
     *
     * @param repoInfo repository information
     */
    public void setRepoInfo(final MandatoryFile repoInfo) {
        this.repoInfo = repoInfo;
    }

    /**
     * Sets whether this folder belongs in the virtual or physical folder tree system.
     *
     * @param virtual flag to indicate the folder is a virtual folder in content cabinet
     */
    public void setVirtual(final boolean virtual) {
        this.virtual = virtual;
    }

    @Override
    public String toString() {
        return "Folder{" +
                "files=" + files +
                ", folders=" + subFolders +
                ", isVirtual=" + virtual +
                "folderRepositoryMap:" + repositoryMapToString() +
                ", entity=" + super.toString() +
                "}";
    }

    // Other names callers use: the mandatory info is the repository information, the folder
    // repository ids the repository count map, the sync time the record insertion time, the server
    // path the uri, the slash count the uri depth and the folder id the entity id.

    public MandatoryFile getMandatoryInfo() {
        return getRepoInfo();
    }

    public void setMandatoryFile(final MandatoryFile mandatoryFile) {
        setRepoInfo(mandatoryFile);
    }

    public Map<String, Integer> getFolderRepositoryIds() {
        return getRepositoryMap();
    }

    public Map<String, Integer> getRepositoryFolderIds() {
        return getRepositoryMap();
    }

    public long getSyncTime() {
        return getRecordInsertionTime();
    }

    public void setSyncTime(final long syncTime) {
        setRecordInsertionTime(syncTime);
    }

    public String getServerPath() {
        return getUri();
    }

    public void setServerPath(final String serverPath) {
        setUri(serverPath);
    }

    public void setSlashCount(final int slashCount) {
        setUriDepth(slashCount);
    }

    public void setFolderId(final int folderId) {
        setEntityId(folderId);
    }

    /**
     * Whether this is the repository root folder, whose mapping uri is "/".
     */
    public boolean isRoot() {
        return ROOT_PATH.equals(getMappingUri());
    }

    /**
     * Copy constructor.
     *
     * @param copy the instance to copy
     */
    public Folder(final Folder copy) {
        // Starts with empty lists, so the copy owns its own list objects.
        this();
        setRepository(copy.getRepository());
        setMappingUri(copy.getMappingUri());
        setDepth(copy.getDepth());
        setFavorite(copy.isFavorite());
        setFetched(copy.isFetched());
        setRepoInfo(copy.getRepoInfo());
        setVirtual(copy.isVirtual());
        setCreationTime(copy.getCreationTime());
        setDescription(copy.getDescription());
        setTitle(copy.getTitle());
        setEntityId(copy.getEntityId());
        setSize(copy.getSize());
        setModifiedBy(copy.getModifiedBy());
        setModifiedTime(copy.getModifiedTime());
        setName(copy.getName());
        setAvailable(copy.isAvailable());
        setOwner(copy.getOwner());
        setParentId(copy.getParentId());
        setRecordInsertionTime(copy.getRecordInsertionTime());
        setUri(copy.getUri());
        setUriDepth(copy.getUriDepth());
        setVersion(copy.getVersion());
        // The copy gets new lists, but the file and subfolder objects are shared with the
        // original.
        setSubFolders(copy.getSubFolders());
        setFiles(copy.getFiles());
        // The map is shared, not copied, and is created on the original if absent. Count changes
        // on either folder show in both.
        repositoryCounts = copy.getRepositoryMap();
    }

    /**
     * Constructs a new Folder with the specified attributes.
     *
     * @param parentId the parent record id
     * @param uri the server path of the folder
     * @param mappingUri the local path of the folder
     * @param uriDepth the folder depth
     * @param name the folder name
     * @param modifiedTime the last modified time
     * @param creationTime the creation time
     * @param repository the repository this folder belongs to
     */
    public Folder(final String parentId, final String uri, final String mappingUri, final int uriDepth, final String name, final long modifiedTime,
                  final long creationTime, final Repository repository) {
        // These constructors leave the repository count map null.
        this();
        setUri(uri);
        setMappingUri(mappingUri);
        setUriDepth(uriDepth);
        setName(name);
        setModifiedTime(modifiedTime);
        setCreationTime(creationTime);
        setRepository(repository);
        setParentId(parentId);
    }

    /**
     * Constructs a new Folder with the specified URI, URI depth and name.
     *
     * @param parentId the parent record id
     * @param uri the server path of the folder
     * @param mappingUri the local path of the folder
     * @param uriDepth the folder depth
     * @param name the name of the folder
     * @param repository the repository this folder belongs to
     */
    public Folder(final String parentId, final String uri, final String mappingUri, final int uriDepth, final String name, final Repository repository) {
        this();
        setUri(uri);
        setMappingUri(mappingUri);
        setUriDepth(uriDepth);
        setName(name);
        setRepository(repository);
        setParentId(parentId);
    }
}
