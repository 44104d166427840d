/*
 * Mutable single-slot holder for a RepoFile, read and replaced through getFile and setFile.
 */
package net.quaritor.securecontentlibrary.modules;

import net.quaritor.securecontentlibrary.models.RepoFile;

public class FileReference  {
    private RepoFile file;

    public RepoFile getFile() {
        return file;
    }

    public void setFile(RepoFile file) {
        this.file = file;
    }

}
