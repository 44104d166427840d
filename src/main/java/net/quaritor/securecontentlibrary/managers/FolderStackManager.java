/*
 * Keeps the navigation state of folder browsing in three lists. A back stack holds visited items,
 * a breadcrumb list shows the current folder's path in the header, and a separate breadcrumb list
 * serves the save-as picker. setTopStack rebuilds the header list according to the
 * ApplicationState mode (mandatory files, favorites or plain browsing), reading folders through
 * FolderDao. setSaveAsStack rebuilds the save-as list from the folder's mapping URI, or at "/"
 * from the repositories listed by RepositoryDao. Each call clears its list first, and where a list
 * holds a path it runs from the nearest parent outward. In favorites mode, favoriteRepoName and
 * lastFavoriteNode carry over between calls to mark where the favorite part of the path begins.
 */
package net.quaritor.securecontentlibrary.managers;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.ListItem;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import app.remote.model.Repository;

public class FolderStackManager {

    /**
     * History of visited items pushed and popped by callers; popBackStack and peekBackStack return
     * null on an empty stack instead of throwing.
     */
    private final Stack<ListItem> backStack;
    /**
     * Header breadcrumb for the current folder. getTopStack returns this list itself, so callers
     * share it.
     */
    private final List<ListItem> topStack;
    private final List<ListItem> saveAsStack;
    private final Context context;
    @Inject
    private FolderDao repoStorage;
    @Inject
    private RepositoryDao repoProvider;
    /**
     * Label used by createFavoriteEntry; assigned only when setTopStack in Favorites mode is given
     * a folder not found in storage.
     */
    private String favoriteRepoName;
    // to keep track of last favorite node upto which header will be options for root
    private Folder lastFavoriteNode;
    private final net.quaritor.securecontentlibrary.common.ApplicationState browseMode;
    private final AppSettings appSettings;

    @Inject
    FolderStackManager(ApplicationState browseMode, Context context, AppSettings appSettings) {
        this.backStack = new Stack();
        this.topStack = new ArrayList<>();
        this.saveAsStack = new ArrayList<>();
        this.browseMode = browseMode;
        this.context = context;
        this.appSettings = appSettings;
    }

    /**
     * Adds the root crumb with an empty name and path "/".
     */
    private void addRootFolder(Folder current) {
        ListItem r = new ListItem();
        r.setName("");
        r.setPath("/");
        topStack.add(r);
    }

    /**
     * Lists every repository except CONTENT_LIBRARY ones as a REPO_LIST item with its display
     * title; these are the save-as choices at "/".
     */
    private ArrayList<ListItem> getRepoRoots() {

        ArrayList<ListItem> rootFolders = new ArrayList<ListItem>();
        List<Repository> repos = repoProvider.fetchRepositories();
        for (Repository repository : repos) {
            if (repository.getType() == RepositoryType.CONTENT_LIBRARY) continue;
            ListItem obj = new ListItem();
            obj.setRepository(repository);
            obj.setName(AppUtils.getRepositoryTitle(context, repository));
            obj.setSourceType(repository.getType());
            obj.setItemType(ListItem.ItemType.REPO_LIST);
            rootFolders.add(obj);
        }
        return rootFolders;
    }

    public void clearBackStack() {
        backStack.clear();
    }

    public void clearTopStack() {
        topStack.clear();
    }

    /**
     * Crumb that stands for the favorite itself: named favoriteRepoName, with path
     * "favoriteMappingUri/" and the folder's repository type.
     */
    public ListItem createFavoriteEntry(Folder node) {
        ListItem entry = new ListItem();
        entry.setName(favoriteRepoName);
        entry.setPath("favoriteMappingUri/");
        entry.setSourceType(node.getRepository().getType());
        return entry;
    }

    public List<ListItem> getSaveAsStack() {
        return saveAsStack;
    }

    public int getBackStackSize() {
        return backStack.size();
    }

    public int getTopStackSize() {
        return topStack.size();
    }

    /**
     * Get ListItem from Backstack with popping it of backstack
     *
     * @return listitem data for last folder
     */
    public ListItem popBackStack() {
        if (backStack.empty()) {
            return null;
        }

        return backStack.pop();
    }

    /**
     * Index 0 holds the nearest parent in a folder's save-as list, or the first other repository
     * at "/".
     */
    public ListItem getFirstSaveAsEntry() {
        if (saveAsStack.isEmpty()) return null;

        return saveAsStack.get(0);
    }

    public List<ListItem> getTopStack() {
        return topStack;
    }

    public void pushBackStack(ListItem entry) {
        backStack.push(entry);
    }

    public void setTopStack(Folder node) {
        Logger.info("Set Top stack");
        String tempMappingUri = node.getMappingUri();

        // In mandatory files mode the list holds one crumb: the "/" root crumb when node is the
        // mandatory root, otherwise a crumb back to that root.
        if (browseMode.getMode() == ApplicationState.ApplicationStateMode.MandatoryFiles) {
            topStack.clear();

            if (tempMappingUri.equals("mandatory_mapping_uri")) {
                addRootFolder(node);
            } else {
                ListItem r = new ListItem();
                r.setName(context.getString(R.string.mandatory_files_folders));
                r.setPath("mandatory_mapping_uri");
                topStack.add(r);
            }
        } else if (browseMode.getMode() == ApplicationState.ApplicationStateMode.Favorites) {
            topStack.clear();
            ContentEntity entry = repoStorage.findFolderByUri(tempMappingUri, node.getRepository());

            // A folder missing from storage is taken as a favorites root. Its name is kept for
            // later favorite crumbs, lastFavoriteNode is reset, and the only crumb leads to My
            // Library.
            if (entry == null) {
                favoriteRepoName = node.getName();
                lastFavoriteNode = null;
                ListItem r = new ListItem();
                r.setPath("my_library_mapping_uri");
                r.setName(context.getString(R.string.mylibrary_title));
                topStack.add(r);
            } else {
                Folder tempNode = node;

                // The first favorite folder opened after a reset becomes lastFavoriteNode; opening
                // that same favorite again gives just its favorite crumb.
                if (entry.isFavorite() && lastFavoriteNode == null) {
                    topStack.add(createFavoriteEntry(tempNode));
                    lastFavoriteNode = tempNode;
                } else if (entry.isFavorite() && entry.getMappingUri().equals(lastFavoriteNode.getMappingUri())) {
                    topStack.add(createFavoriteEntry(tempNode));
                } else {
                    // walk up the parents until the last favorite node is reached
                    while (true) {
                        // Each pass drops the last segment, so "/A/B/C" becomes "/A/B" and a crumb
                        // named "B" is added. The walk ends with a favorite crumb when the parent
                        // is not stored, contains "favoriteMappingUri" or is a root, or right
                        // after the crumb for lastFavoriteNode. That comparison needs
                        // lastFavoriteNode set by an earlier call.
                        int lastIndex = tempMappingUri.lastIndexOf("/");
                        tempMappingUri = tempMappingUri.substring(0, lastIndex);
                        if ((tempNode = repoStorage.findFolderByUri(tempMappingUri, node.getRepository())) == null || tempMappingUri.contains("favoriteMappingUri") || tempNode.isRoot()) {
                            topStack.add(createFavoriteEntry(node));
                            break;
                        } else {
                            ListItem item = new ListItem();
                            item.setName(tempMappingUri.substring(tempMappingUri.lastIndexOf("/") + 1, tempMappingUri.length()));
                            item.setSourceType(node.getRepository().getType());
                            item.setPath(tempMappingUri);
                            topStack.add(item);
                            if (tempNode.getMappingUri().equals(lastFavoriteNode.getMappingUri())) {
                                topStack.add(createFavoriteEntry(tempNode));
                                break;
                            }
                        }

                    }
                }
            }
        } else {
            topStack.clear();
            // Example: "/Docs/Reports/Q1" drops "Q1" and splits "/Docs/Reports" into "", "Docs"
            // and "Reports", building paths "/", "/Docs" and "/Docs/Reports". Inserting each at
            // index 0 yields Reports, Docs, then the repository crumb for "/", and the My Library
            // crumb is appended last. For "/" only the My Library crumb is added.
            if (tempMappingUri.length() > 1) {
                int lastIndex = tempMappingUri.lastIndexOf('/');
                String relativePath = tempMappingUri.substring(0, lastIndex);

                String[] arr = relativePath.split("/");
                String filepath = "";
                for (String s : arr) {
                    // After the root token filepath is "/", so the next token joins without a
                    // second slash.
                    if (filepath.endsWith("/")) {
                        filepath = filepath.concat(s);
                    } else {
                        filepath = filepath + "/" + s;
                    }
                    // The empty first token, from the leading slash, becomes the repository crumb,
                    // titled from ApplicationState's current repository rather than node's.
                    if(s.isEmpty()) {
                        ListItem obj = new ListItem();
                        obj.setName(AppUtils.getRepositoryTitle(context, browseMode.getCurrentRepository()));
                        obj.setSourceType(browseMode.getCurrentRepository().getType());
                        obj.setPath("/");
                        topStack.add(0, obj);
                    }else {
                        ListItem obj = new ListItem();
                        obj.setName(s);
                        obj.setSourceType(node.getRepository().getType());
                        obj.setPath(filepath);
                        topStack.add(0, obj);
                    }
                }

                ListItem item = new ListItem();
                item.setPath("my_library_mapping_uri");
                item.setSourceType(node.getRepository().getType());
                topStack.add(item);
            } else {
                ListItem item = new ListItem();
                item.setPath("my_library_mapping_uri");
                item.setSourceType(node.getRepository().getType());
                topStack.add(item);
            }
        }

        for (ListItem listItem : topStack) {
            Logger.debug("[FolderStackManager][setTopStack] name :" + listItem.getName() + "  mappingUri :" + listItem.getPath());
        }
    }

    /**
     * At "/", lists the other repositories: one is left out when its title equals the title of
     * node's repository. When collated repositories exist, WEBDAV and SHAREPOINT_ON_PREMISE
     * repositories all share the collated title, so all of them drop out together when node's
     * repository is one of them.
     */
    public void setSaveAsStack(Folder node) {
        Logger.info("Set save as top stack");
        saveAsStack.clear();
        if (node.getMappingUri().equals("/")) {
            ArrayList<ListItem> listItemArrayList = getRepoRoots();

            for (ListItem listItem : listItemArrayList) {
                Repository repository = node.getRepository();
                String repoTitle = (repository.getType() == RepositoryType.WEBDAV || repository.getType() == RepositoryType.SHAREPOINT_ON_PREMISE) && repoProvider.hasCollatedRepositories()
                        ? context.getString(R.string.repo_title_collated) : repository.getServiceDelegate().resolveRepoTitle(context, repository.getFilterFromFolder());

                Repository currRepo = listItem.getRepository();
                String currRepoTitle;

                if ((currRepo.getType() == RepositoryType.WEBDAV || currRepo.getType() == RepositoryType.SHAREPOINT_ON_PREMISE) && repoProvider.hasCollatedRepositories()) {
                    currRepoTitle = context.getString(R.string.repo_title_collated);
                    // Changes the type of the Repository attached to this list item to
                    // COLLATED_DATA, so later readers of that object see the collated type.
                    currRepo.setType(RepositoryType.COLLATED_DATA);
                } else {
                    currRepoTitle = currRepo.getServiceDelegate().resolveRepoTitle(context, currRepo.getFilterFromFolder());
                }

                if (!repoTitle.equals(currRepoTitle)) {
                    saveAsStack.add(listItem);
                }
            }
        } else {
            // Breadcrumb label based on parent mapping uri
            String mappingUri = node.getMappingUri();
            int lastIndex = mappingUri.lastIndexOf('/');
            mappingUri = mappingUri.substring(0, lastIndex);
            String[] tokens = mappingUri.split("/");
            // Example: "/Docs/Reports/Q1" gives the tokens "", "Docs" and "Reports", with paths
            // "/", "/Docs" and "/Docs/Reports". Each crumb is inserted at index 0, so the nearest
            // parent comes first. The empty token keeps path "/" and takes the repository or
            // collated title.
            String tempmappinguri = "/";
            for (String token : tokens) {
                RepositoryType repositoryType = node.getRepository().getType();
                if (TextUtils.isEmpty(token)) {
                    Repository repo = node.getRepository();

                    if ((repo.getType() == RepositoryType.WEBDAV
                            || repo.getType() == RepositoryType.SHAREPOINT_ON_PREMISE) && repoProvider.hasCollatedRepositories()) {
                        token = context.getString(R.string.repo_title_collated);
                        // Only the root crumb switches to COLLATED_DATA; the crumbs below it keep
                        // node's repository type.
                        repositoryType = RepositoryType.COLLATED_DATA;
                    } else {
                        token = AppUtils.getRepositoryTitle(context, repo);
                    }

                } else {
                    // Drops the starting "/" before the first real token, so the result is "/Docs"
                    // rather than "//Docs".
                    if (tempmappinguri.equals("/")) {
                        tempmappinguri = "";
                    }
                    tempmappinguri = tempmappinguri + "/" + token;
                }

                Logger.info("Mapping uri = " + tempmappinguri);
                ListItem listItem = new ListItem();
                listItem.setName(token);
                listItem.setRepository(node.getRepository());
                listItem.setSourceType(repositoryType);
                listItem.setPath(tempmappinguri);
                saveAsStack.add(0, listItem);
            }
        }

    }

    public ListItem peekBackStack() {
        if (backStack.empty()) {
            return null;
        }
        return backStack.peek();
    }
}
