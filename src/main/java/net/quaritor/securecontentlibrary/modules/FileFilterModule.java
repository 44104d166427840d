/*
 * Filters folder listings against a user-chosen SelectionList of filters. setFilterSettings
 * compiles the selected keys into one case-insensitive regular expression and separately flags
 * whether the folder filter entry is selected. filterFolderContents and filterItems then keep
 * files whose whole name matches that expression, and keep folders only when the flag is set. Both
 * filter methods return an empty FolderContents while no filters are selected, so
 * setFilterSettings must run first for results to appear.
 */
package net.quaritor.securecontentlibrary.modules;

import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.common.ProviderRegistry;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.FolderContents;
import net.quaritor.securecontentlibrary.models.NamedString;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SelectionList;

/**
 * The {@code FileFilterModule} filters folder contents by matching file
 * names against the selected filter keys. Folders are kept only when the
 * folder filter is selected.
 */
public final class FileFilterModule {

    private final Context context;
    /**
     * Current selection. It is assigned only through setFilterSettings, or created empty by
     * getFilterSettings.
     */
    private SelectionList filterSettings;
    /**
     * Built by setFilterSettings. matchesFilter uses it without a null check, so it must be
     * compiled before any filtering.
     */
    private Pattern pattern;
    /**
     * True when the folder filter entry is among the selected items. Reset on every
     * setFilterSettings call.
     */
    private boolean folderFilterEnabled;


    @Inject
    public FileFilterModule(Context context) {

        this.context = context;
    }

    /**
     * Uses matches(), not find(), so a key must cover the entire file name. A key "abc" accepts
     * "ABC" but rejects "abc.txt".
     */
    private boolean matchesFilter(RepoFile file) {
        String fileName = file.getName();
        if (pattern.matcher(fileName).matches()) {
            return true;
        }
        return false;
    }

    /**
     * Empties the current selection and rebuilds the pattern, after which hasFilters reports
     * false. Expects settings to have been set beforehand.
     */
    public void clearFilters() {
        this.filterSettings.getItems().clear();
        setFilterSettings(this.filterSettings);
    }

    /**
     * Returns empty contents, not the unfiltered source, when the source is null or no filter is
     * selected.
     */
    public FolderContents filterFolderContents(Folder source) {
        FolderContents contents = new FolderContents();
        if (source == null || !hasFilters())
            return contents;

        // Child folders are taken as a whole only when the folder filter is on. Otherwise no
        // folders are set here.
        if (folderFilterEnabled) {
            contents.setFolders(source.getChildFolders());
        }

        List<RepoFile> filteredFiles = new ArrayList<RepoFile>();
        for (RepoFile file : source.getFiles()) {
            if (matchesFilter(file)) {
                filteredFiles.add(file);
            }
        }
        contents.setFiles(filteredFiles);
        return contents;
    }

    /**
     * Same rules as filterFolderContents, but for a mixed list of entities that are sorted into
     * files and folders.
     */
    public FolderContents filterItems(List<ContentEntity> source) {
        FolderContents contents = new FolderContents();
        if (source == null || !hasFilters())
            return contents;

        List<RepoFile> files = new ArrayList<RepoFile>();
        List<Folder> folders = new ArrayList<Folder>();
        for (ContentEntity entity : source) {
            // A file that fails the match falls through to the folder test below and is then
            // dropped.
            if (entity instanceof RepoFile) {
                RepoFile file = (RepoFile) entity;
                if (matchesFilter(file)) {
                    files.add(file);
                    continue;
                }
            }

            // Folders are kept only when the folder filter is selected, with no name matching.
            if (entity instanceof Folder && folderFilterEnabled) {
                folders.add((Folder) entity);
            }
        }
        contents.setFiles(files);
        contents.setFolders(folders);
        return contents;
    }

    /**
     * Builds a new selection from the registered filters for this context. It does not install it;
     * pass the result to setFilterSettings.
     */
    public SelectionList createFilterSettings() {
        return new SelectionList(ProviderRegistry.getFilters(context));
    }

    /**
     * Lazily creates an empty selection, so callers never get null from here.
     */
    public SelectionList getFilterSettings() {
        if (filterSettings == null) {
            filterSettings = new SelectionList();
        }
        return filterSettings;
    }

    /**
     * False for a missing selection, a missing item list or an empty one. The filter methods use
     * this to short-circuit.
     */
    public boolean hasFilters() {
        if (filterSettings == null || filterSettings.getItems() == null) {
            return false;
        }
        return !filterSettings.getItems().isEmpty();
    }

    /**
     * Rebuilds the pattern from the selected keys, so any change to the selection must be followed
     * by a call here.
     */
    public void setFilterSettings(SelectionList filter) {

        filterSettings = filter;
        folderFilterEnabled = false;

        // Case-insensitive alternation of the selected filter keys
        StringBuilder builder = new StringBuilder();
        builder.append("");
        // Case-insensitive flag placed at the start of the pattern.
        builder.append("(?i)");

        // A null filter or item list leaves the previous pattern in place and the folder flag off.
        if (filter == null || filter.getItems() == null) {
            return;
        }

        // Reads through getFilterSettings, which is now the filter just assigned. Every item must
        // be a NamedString, or the cast below fails.
        final int count = getFilterSettings().getItems().size();
        for (int i = 0; i < count; i++) {
            NamedString item = (NamedString) getFilterSettings().getItems().get(i);
            // The folder entry is recognised by its display name matching the localized folder
            // label. It adds nothing to the pattern.
            if (item.getDisplayName().compareTo(context.getString(R.string.filter_folder)) == 0) {
                folderFilterEnabled = true;
                continue;
            }

            // Keys are appended raw, so they are read as regex syntax. Keys "a" and "b" give
            // "(?i)a|b".
            builder.append(item.getKey());
            if (i != count - 1) {
                builder.append('|');
            }
        }
        // An invalid key makes compile throw PatternSyntaxException.
        pattern = Pattern.compile(builder.toString());

    }

}
