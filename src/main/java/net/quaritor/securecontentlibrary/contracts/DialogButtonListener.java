/*
 * Two-button dialog callbacks, each given the RepoFile the dialog concerns.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface DialogButtonListener {

    void onLeftButtonClicked(RepoFile repoFile);

    void onRightButtonClick(RepoFile repoFile);

}
