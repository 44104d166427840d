/*
 * Declares the transfer operations a repository backend offers for a RepoFile: download, upload,
 * copy to a destination string and reading its length, each taking DigestProperties, plus
 * getRepositoryCount for a Repository. Every method may throw InterruptedException or IOException,
 * so callers must handle both.
 */
package net.quaritor.securecontentlibrary.modules;

import java.io.IOException;

public interface ContentTransferer {


    int downloadItem(net.quaritor.securecontentlibrary.models.RepoFile item, net.quaritor.securecontentlibrary.models.DigestProperties conPro) throws InterruptedException, IOException;

    // -- Upload file to the repository

    int uploadItem(net.quaritor.securecontentlibrary.models.RepoFile file, net.quaritor.securecontentlibrary.models.DigestProperties conPro) throws InterruptedException, IOException;

    int copyItem(net.quaritor.securecontentlibrary.models.RepoFile file, net.quaritor.securecontentlibrary.models.DigestProperties conPro, String destination)
            throws InterruptedException, IOException;

    int getRepositoryCount(app.remote.model.Repository repository) throws InterruptedException, IOException;

    /**
     * repofile length
     */
    long getItemLength(net.quaritor.securecontentlibrary.models.RepoFile file, net.quaritor.securecontentlibrary.models.DigestProperties conPro)
            throws InterruptedException, IOException;
}
