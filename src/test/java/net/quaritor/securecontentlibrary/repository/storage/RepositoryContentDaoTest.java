/*
 * Builds a WebDAV repository in a fresh injector and database, with a root folder, a Reports
 * subfolder and one file, then checks three things. It checks child listings, the query for
 * downloaded files, and that deleting a folder spares a sibling whose path differs by one
 * character. The @Before order matters: the repository is registered before any folder refers to
 * it, and the file's link is read only after /Reports is stored. The fields carry what @Before
 * builds, and JUnit makes a fresh instance for each test.
 */
package net.quaritor.securecontentlibrary.repository.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.remote.model.LoginOption;
import app.remote.model.Repository;
import app.remote.model.Restrictions;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.DownloadStatus;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;

import org.junit.Before;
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

    private Injector injector;
    private Repository repository;
    private FolderDao folderDao;
    private FileDao fileDao;
    private RepoFile report;

    @Before
    public void storeTheReportsFolderAndItsFile() throws Exception {
        // A fresh injector for this test's application: the bootstrapper outlives a single test.
        AppBootstrapper bootstrapper = AppBootstrapper.initialize(RuntimeEnvironment.getApplication());
        // Resetting puts the bootstrapper on this test's application, so the DAOs and settings
        // taken from the injector are this test's own.
        bootstrapper.reset(RuntimeEnvironment.getApplication());
        injector = bootstrapper.getInjector();
        repository = new Repository("dav1", RepositoryType.WEBDAV, "https://dav.example/docs");
        FileFilter filter = new FileFilter();
        filter.setSource("*.*");
        filter.setTarget("/");
        filter.setFilterPath("");
        // The filter, login option and restrictions are filled in before the repository is stored.
        repository.setFilterFromFolder(filter);
        repository.setLoginOption(LoginOption.FIXED_CREDENTIALS);
        repository.setRestrictions(new Restrictions());
        // Registered both in the app settings and in the repository table before any folder refers
        // to it; the file listing later returns a repository equal to this one.
        injector.getInstance(AppSettings.class).getRepositories().add(repository);
        injector.getInstance(RepositoryDao.class).insertRepositories(Collections.singletonList(repository));

        folderDao = injector.getInstance(FolderDao.class);
        fileDao = injector.getInstance(FileDao.class);
        // Reports names "/" as its parent, the root's path, which is how it comes back as the
        // root's only child.
        folderDao.insertOrUpdateFolder(new Folder("", "https://dav.example/docs/", "/", 1, "", repository));
        folderDao.insertOrUpdateFolder(new Folder("/", "https://dav.example/docs/Reports/", "/Reports", 2, "Reports", repository));
        report = new RepoFile("/Reports", "https://dav.example/docs/Reports/q1.docx", "/Reports/q1.docx", 3,
                "q1.docx", 1000L, ContentType.DOCUMENT, 900L, repository, 2048L, 1);
        // Read after /Reports is stored; this id ties the file to that folder in this repository,
        // so it is listed there.
        report.setFolderRepositoryId(folderDao.getFolderRepositoryId("/Reports", repository.getId()));
        // A positive result means a row was stored.
        assertTrue(fileDao.insertOrUpdateFile(report, true) > 0);
    }

    @Test
    public void storesAndListsTheFoldersAndFilesOfARepository() throws Exception {
        Folder root = folderDao.findFolderByRepository("/", repository);
        List<Folder> children = folderDao.fetchChildFolders(root);
        assertEquals(1, children.size());
        assertEquals("Reports", children.get(0).getName());

        List<RepoFile> files = fileDao.fetchChildFiles(folderDao.findFolderByRepository("/Reports", repository));
        assertEquals(1, files.size());
        assertEquals("q1.docx", files.get(0).getName());
        // The size read back is 2048, the tenth constructor argument, not 1000 or 900.
        assertEquals(Long.valueOf(2048L), files.get(0).getSize2());
        assertEquals(ContentType.DOCUMENT, files.get(0).getMimeType());
        assertEquals(repository, files.get(0).getRepository());
    }

    @Test
    public void aDownloadedFileIsListedWithItsOwnType() throws Exception {
        // Marks the stored file as downloaded, by its uri, for this repository.
        injector.getInstance(ContentDbWrapper.class).addOrUpdateDownloadStatus(report.getUri(), 1, DownloadStatus.DOWNLOADED, new Date(), repository);

        List<RepoFile> downloaded = injector.getInstance(ContentDbWrapper.class).getDownloadedFiles();
        assertEquals(1, downloaded.size());
        // The downloaded file comes back with the type it was stored with.
        assertEquals(ContentType.DOCUMENT, downloaded.get(0).getMimeType());
    }

    /**
     * In a SQL LIKE pattern an underscore matches any single character, so "/Q1_2024" used as a
     * pattern would also match "/Q1-2024".
     */
    @Test
    public void deletingAFolderLeavesAFolderWhoseNameDiffersOnlyWhereTheFirstHasAnUnderscore() throws Exception {
        folderDao.insertOrUpdateFolder(new Folder("/", "https://dav.example/docs/Q1_2024/", "/Q1_2024", 2, "Q1_2024", repository));
        folderDao.insertOrUpdateFolder(new Folder("/", "https://dav.example/docs/Q1-2024/", "/Q1-2024", 2, "Q1-2024", repository));
        // Invoices sits under /Q1-2024, so it shows whether the sibling's subtree was touched by
        // the delete.
        folderDao.insertOrUpdateFolder(new Folder("/Q1-2024", "https://dav.example/docs/Q1-2024/Invoices/", "/Q1-2024/Invoices", 3, "Invoices", repository));

        folderDao.deleteFolder(folderDao.findFolderByRepository("/Q1_2024", repository));

        List<Folder> children = folderDao.fetchChildFolders(folderDao.findFolderByRepository("/Q1-2024", repository));
        // One child left shows that deleting /Q1_2024 removed neither /Q1-2024 nor its Invoices
        // folder.
        assertEquals(1, children.size());
        assertEquals("Invoices", children.get(0).getName());
    }
}
