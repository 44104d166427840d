/*
 * Receives each folder and file as it is read, then the overall ContentRequestContext result. The
 * per-item calls may throw InterruptedException, so implementers can block and pass a thread
 * interrupt back to the reader.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.ContentRequestContext;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileReader {
    void onFolderRead(Folder folder) throws InterruptedException;

    void onFileRead(RepoFile content) throws InterruptedException;

    void onReadResult(ContentRequestContext args);
}
