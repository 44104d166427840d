/*
 * Delivers a loaded RepoFile list and reports a Repository checked with an int selection type.
 */
package net.quaritor.securecontentlibrary.contracts;

import java.util.List;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.RepoFile;

public interface ListAndItemListener {
    void onListLoaded(List<RepoFile> list);
    void onItemChecked(Repository repo, int selectedType);

}
