package net.quaritor.securecontentlibrary.repository.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import java.util.Collections;
import java.util.List;

import app.remote.model.LoginOption;
import app.remote.model.Repository;
import app.remote.model.Restrictions;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The folders and files of a repository, stored and listed the way the parsers and the folder
 * screen do it.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryContentDaoTest {

    @Test
    public void storesAndListsTheFoldersAndFilesOfARepository() throws Exception {
        // A fresh injector for this test's application: the bootstrapper outlives a single test.
        AppBootstrapper bootstrapper = AppBootstrapper.initialize(RuntimeEnvironment.getApplication());
        bootstrapper.reset(RuntimeEnvironment.getApplication());
        Injector injector = bootstrapper.getInjector();
        Repository repository = new Repository("dav1", RepositoryType.WEBDAV, "https://dav.example/docs");
        FileFilter filter = new FileFilter();
        filter.setSource("*.*");
        filter.setTarget("/");
        filter.setFilterPath("");
        repository.setFilterFromFolder(filter);
        repository.setLoginOption(LoginOption.FIXED_CREDENTIALS);
        repository.setRestrictions(new Restrictions());
        injector.getInstance(AppSettings.class).getRepositories().add(repository);
        injector.getInstance(RepositoryDao.class).insertRepositories(Collections.singletonList(repository));

        FolderDao folderDao = injector.getInstance(FolderDao.class);
        FileDao fileDao = injector.getInstance(FileDao.class);
        folderDao.insertOrUpdateFolder(new Folder("", "https://dav.example/docs/", "/", 1, "", repository));
        folderDao.insertOrUpdateFolder(new Folder("/", "https://dav.example/docs/Reports/", "/Reports", 2, "Reports", repository));
        RepoFile report = new RepoFile("/Reports", "https://dav.example/docs/Reports/q1.docx", "/Reports/q1.docx", 3,
                "q1.docx", 1000L, ContentType.DOCUMENT, 900L, repository, 2048L, 1);
        report.setFolderRepositoryId(folderDao.getFolderRepositoryId("/Reports", repository.getId()));
        assertTrue(fileDao.insertOrUpdateFile(report, true) > 0);

        Folder root = folderDao.findFolderByRepository("/", repository);
        List<Folder> children = folderDao.fetchChildFolders(root);
        assertEquals(1, children.size());
        assertEquals("Reports", children.get(0).getName());

        List<RepoFile> files = fileDao.fetchChildFiles(folderDao.findFolderByRepository("/Reports", repository));
        assertEquals(1, files.size());
        assertEquals("q1.docx", files.get(0).getName());
        assertEquals(Long.valueOf(2048L), files.get(0).getSize2());
        assertEquals(ContentType.DOCUMENT, files.get(0).getMimeType());
        assertEquals(repository, files.get(0).getRepository());
    }
}
