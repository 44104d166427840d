/*
 * Lets the user choose a name and a folder for new content, then hands them back to the caller.
 * The screen shows either a repository list or one folder's subfolders, and currentFolder and
 * isRepositoryListShown record which is shown. Taps, the up button and the repository selector all
 * switch between the two through showFolder and showRepositories. Saving runs in a fixed order:
 * name checks, then a permission check on the folder, then an existence check. The existence check
 * answers through handleContentExistCallback, which may run off the main thread; that callback is
 * the only place a RESULT_OK result is set.
 */
package net.quaritor.securecontentlibrary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.remote.model.Repository;
import app.ui.binding.SaveAsBinding;
import app.ui.binding.SaveAsContentListBinding;
import app.ui.binding.SaveAsNoFilesBinding;
import callbacks.ContentExistCallback;
import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.common.ToastUtils;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

/**
 * Picks the name and the folder for content to be created: a copy of a document (save as, or save
 * as PDF), an upload of a My Files document, a new image or a new folder. It opens at the folder
 * given as SAVE_AS_LOCATION, or at the root of My Files. The folder list walks down into subfolders,
 * up to the parent, and across to the root of another repository. Save checks that the location can
 * take new content and that the name is free there, then returns the new content as the "FILE"
 * extra, with the SAVE_AS_FOLDER and SAVE_AS_UPLOAD flags it was started with.
 */
public class SaveAsActivity extends BaseActivity implements View.OnClickListener, ContentExistCallback {

    /**
     * Result codes that handleContentExistCallback switches on; any other code gets the
     * location-unavailable message.
     */
    private static final int CONTENT_EXISTS = 1401;
    private static final int CONTENT_DOES_NOT_EXIST = 1402;
    private static final int NO_NETWORK = 1421;
    private static final int CREATION_NOT_ALLOWED = 1422;

    @Inject
    private FolderDao folderDao;
    @Inject
    private RepositoryDao repositoryDao;
    @Inject
    private ContentCreationManager contentCreationManager;
    @Inject
    private ToastUtils toastUtils;

    private SaveAsBinding binding;
    /**
     * Null only when no repository could be found to start in; the repository list is shown then.
     */
    private Folder currentFolder;
    /**
     * The file extension without its dot, or "" when the name has none.
     */
    private String extension;
    private boolean isFolder;
    private boolean isUpload;
    /**
     * True while the repository list is shown; save and the up button then do nothing with
     * currentFolder.
     */
    private boolean isRepositoryListShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        binding = SaveAsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        isFolder = intent.getBooleanExtra("SAVE_AS_FOLDER", false);
        isUpload = intent.getBooleanExtra("SAVE_AS_UPLOAD", false);
        String defaultName = intent.getStringExtra("SAVE_AS_DEFAULT_NAME");
        initName(defaultName == null ? "" : defaultName, intent.getBooleanExtra("SAVE_AS_PDF", false));

        binding.toolbarSaveAs.titleView.setText(isFolder ? R.string.save_as_new_folder : R.string.save_as_title);
        binding.toolbarSaveAs.cancelButton.setOnClickListener(this);
        binding.toolbarSaveAs.saveButton.setOnClickListener(this);
        binding.upTraversalButton.setOnClickListener(this);
        binding.repoSelectionContainer.setOnClickListener(this);
        binding.triangleButton.setOnClickListener(this);

        // A null start folder means no usable repository was found, so the user starts at the
        // repository list.
        Folder startFolder = findStartFolder(intent.getStringExtra("SAVE_AS_LOCATION"));
        if (startFolder == null) {
            showRepositories();
        } else {
            showFolder(startFolder);
        }
    }

    /**
     * A folder keeps its whole name. A file name loses its extension, which is shown beside it and
     * added back on save: "Report.docx" gives "Report" and "docx", or "pdf" for a PDF export.
     */
    private void initName(String defaultName, boolean isPdf) {
        String name = defaultName;
        extension = "";
        int dot = defaultName.lastIndexOf('.');
        // A dot at index 0 does not count, so ".profile" keeps its whole name and gets no
        // extension. "a.tar.gz" splits at the last dot into "a.tar" and "gz".
        if (!isFolder && dot > 0) {
            name = defaultName.substring(0, dot);
            extension = defaultName.substring(dot + 1);
        }
        if (isPdf) {
            extension = "pdf";
        }
        binding.fileNameEdit.setText(name);
        // The dot is added only for a real extension, so an empty one shows nothing.
        binding.extensionText.setText(extension.isEmpty() ? "" : "." + extension);
        binding.extensionText.setVisibility(isFolder ? View.GONE : View.VISIBLE);
    }

    private List<Repository> getRepositories() {
        List<Repository> repositories = new ArrayList<>();
        for (Repository repository : repositoryDao.fetchRepositories()) {
            // Content library repositories are left out, so they never appear as a place to save.
            if (repository.getType() != RepositoryType.CONTENT_LIBRARY) {
                repositories.add(repository);
            }
        }
        return repositories;
    }

    private Folder findStartFolder(String location) {
        // A null location or the root path skips the lookup, as does a location with no stored
        // folder. The start then falls back to the My Files root, else to the first listed
        // repository, else to null.
        if (location != null && !Folder.ROOT_PATH.equals(location)) {
            Folder folder = folderDao.findFolderByMappingUri(location);
            if (folder != null) {
                return folder;
            }
        }
        List<Repository> repositories = getRepositories();
        for (Repository repository : repositories) {
            if (repository.getType() == RepositoryType.MY_FILES) {
                return getRootFolder(repository);
            }
        }
        return repositories.isEmpty() ? null : getRootFolder(repositories.get(0));
    }

    private Folder getRootFolder(Repository repository) {
        Folder root = folderDao.findFolderByRepository(Folder.ROOT_PATH, repository);
        if (root == null) {
            // A repository not browsed yet has no stored root; new content goes to its top folder.
            root = new Folder("", Folder.ROOT_PATH, Folder.ROOT_PATH, 1, AppUtils.getRepositoryTitle(this, repository), repository);
        }
        // The root's id for this repository is loaded from storage when the map lacks it, whether
        // the root was stored or built just above.
        if (!root.getFolderRepositoryIds().containsKey(repository.getId())) {
            root.getFolderRepositoryIds().put(repository.getId(), folderDao.getFolderRepositoryId(Folder.ROOT_PATH, repository.getId()));
        }
        return root;
    }

    private void showFolder(Folder folder) {
        currentFolder = folder;
        isRepositoryListShown = false;
        binding.repoSelectionText.setText(AppUtils.getRepositoryTitle(this, folder.getRepository()));
        binding.filePathText.setText(folder.getMappingUri());
        // The up button is off at the root, which has no parent to go to.
        binding.upTraversalButton.setEnabled(!Folder.ROOT_PATH.equals(folder.getMappingUri()));
        final List<Folder> subFolders = folderDao.fetchChildFolders(folder);
        List<String> names = new ArrayList<>();
        for (Folder subFolder : subFolders) {
            names.add(subFolder.getName());
        }
        showList(names, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list captured here is the one the names came from, so a tapped position
                // picks the matching subfolder.
                showFolder(subFolders.get(position));
            }
        });
    }

    private void showRepositories() {
        isRepositoryListShown = true;
        final List<Repository> repositories = getRepositories();
        List<String> names = new ArrayList<>();
        for (Repository repository : repositories) {
            names.add(AppUtils.getRepositoryTitle(this, repository));
        }
        showList(names, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(getRootFolder(repositories.get(position)));
            }
        });
    }

    private void showList(List<String> names, AdapterView.OnItemClickListener clickListener) {
        binding.traversalListContainer.removeAllViews();
        if (names.isEmpty()) {
            SaveAsNoFilesBinding empty = SaveAsNoFilesBinding.inflate(getLayoutInflater(), binding.traversalListContainer, true);
            // The spinner is stopped at once because refresh re-queries and redraws the list in
            // the same call.
            empty.swipeRefresh.setOnRefreshListener(() -> {
                empty.swipeRefresh.setRefreshing(false);
                refresh();
            });
        } else {
            SaveAsContentListBinding list = SaveAsContentListBinding.inflate(getLayoutInflater(), binding.traversalListContainer, true);
            list.contentList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            list.contentList.setOnItemClickListener(clickListener);
            list.swipeRefresh.setOnRefreshListener(() -> {
                list.swipeRefresh.setRefreshing(false);
                refresh();
            });
        }
    }

    private void refresh() {
        // A refresh redraws whichever view is current, or the repository list if no folder has
        // been chosen.
        if (isRepositoryListShown || currentFolder == null) {
            showRepositories();
        } else {
            showFolder(currentFolder);
        }
    }

    private void showParentFolder() {
        String mappingUri = currentFolder.getMappingUri();
        int lastSlash = mappingUri.lastIndexOf('/');
        // A mapping URI with no slash has no parent and is left as it is.
        if (Folder.ROOT_PATH.equals(mappingUri) || lastSlash < 0) {
            return;
        }
        // The URI is cut at the last slash: "/A/B" gives "/A", and "/A" (slash at 0) gives the
        // root.
        String parentUri = lastSlash == 0 ? Folder.ROOT_PATH : mappingUri.substring(0, lastSlash);
        Repository repository = currentFolder.getRepository();
        // A parent that was never stored falls back to the repository's root, so going up always
        // lands somewhere.
        Folder parent = Folder.ROOT_PATH.equals(parentUri) ? null : folderDao.findFolderByRepository(parentUri, repository);
        showFolder(parent != null ? parent : getRootFolder(repository));
    }

    private void save() {
        // Surrounding spaces are dropped, so "  Plan " is saved as "Plan" and a name of only
        // spaces counts as empty.
        String name = binding.fileNameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            toastUtils.showToast(getString(R.string.save_as_name_empty));
            return;
        }
        if (ContentUtils.containsInvalidChars(name)) {
            toastUtils.showToast(getString(R.string.save_as_invalid_name));
            return;
        }
        // A name alone is not enough; a folder must be open, not the repository list.
        if (currentFolder == null || isRepositoryListShown) {
            toastUtils.showToast(getString(R.string.save_as_choose_repository));
            return;
        }
        // A location that cannot take new content reports why through handleContentExistCallback.
        if (!contentCreationManager.canCreateIn(currentFolder, this)) {
            return;
        }
        ContentEntity target;
        if (isFolder) {
            target = ContentUtils.createSubFolder(currentFolder, name);
        } else {
            // With no extension the name is used as it is, so the extension field adds nothing.
            String fileName = extension.isEmpty() ? name : name + "." + extension;
            RepoFile file = ContentUtils.createContentFromFolder(folderDao, currentFolder, fileName, "." + extension);
            // Marks the new file as a save-as copy for the code that gets it back.
            file.setSaveAs(true);
            target = file;
        }
        Logger.info("[SaveAsActivity][save] checking " + target.getMappingUri());
        // The answer arrives through handleContentExistCallback, possibly after a remote check.
        contentCreationManager.checkContentExists(isFolder, target, this);
    }

    @Override
    public void handleContentExistCallback(final ContentEntity entity, final int errorCode) {
        // Remote checks answer from a background task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (errorCode) {
                    // The flags go back unchanged, so the caller can tell a folder or an upload
                    // from a plain copy.
                    case CONTENT_DOES_NOT_EXIST:
                        Intent data = new Intent();
                        data.putExtra("FILE", entity);
                        data.putExtra("SAVE_AS_FOLDER", isFolder);
                        data.putExtra("SAVE_AS_UPLOAD", isUpload);
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    case CONTENT_EXISTS:
                        toastUtils.showToast(getString(R.string.save_as_already_exists));
                        break;
                    case NO_NETWORK:
                        toastUtils.showToast(getString(R.string.toast_please_check_internet_connection));
                        break;
                    case CREATION_NOT_ALLOWED:
                        // The reason has already been shown.
                        break;
                    default:
                        toastUtils.showToast(getString(R.string.save_as_location_unavailable));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel returns RESULT_CANCELED with no data, so the caller gets no content.
        if (id == R.id.cancel_btn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.save_btn) {
            save();
        } else if (id == R.id.up_traversal_btn) {
            if (currentFolder != null && !isRepositoryListShown) {
                showParentFolder();
            }
        } else if (id == R.id.repo_selection_container || id == R.id.triangle_btn) {
            // The selector toggles: from the repository list it goes back to the open folder if
            // there is one, and otherwise it opens the list.
            if (isRepositoryListShown && currentFolder != null) {
                showFolder(currentFolder);
            } else {
                showRepositories();
            }
        }
    }
}
