/*
 * Picks, from the repositories of the AppSettings account, the ones that apply to a type group, a
 * folder or a folder path. The type groups are fixed: web means WEBDAV and SHAREPOINT_ON_PREMISE,
 * and cloud means NEXT_CLOUD and SMB. Path filtering runs after selection by type. It keeps a
 * repository when its folder filter target is the root or lies on the same branch as the current
 * path. Several public methods only forward to the path and folder methods.
 */
package net.quaritor.securecontentlibrary.common;

import com.google.inject.Inject;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.remote.model.Repository;

public class SourceListFilter {

    private final AppSettings account;
    @Inject
    private RepositoryDao storageHelper;

    /**
     * Besides constructor injection, the constructor asks the application's injector to fill the
     * annotated fields, so storageHelper is set even when the object is built with new.
     */
    @Inject
    public SourceListFilter(AppSettings account) {
        this.account = account;
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
    }

    /**
     * A null repository list from the account throws NullPointerException at this loop, and the
     * same holds in getCloudSources.
     */
    public List<Repository> getWebSources() {
        List<Repository> sources = new ArrayList<Repository>();

        for (Repository source : account.getRepositories()) {
            if (source.getType() == RepositoryType.WEBDAV
                    || source.getType() == RepositoryType.SHAREPOINT_ON_PREMISE) {
                sources.add(source);
            }
        }

        return sources;
    }

    public List<Repository> getCloudSources() {
        List<Repository> sources = new ArrayList<Repository>();

        for (Repository source : account.getRepositories()) {
            if (source.getType() == RepositoryType.NEXT_CLOUD
                    || source.getType() == RepositoryType.SMB) {
                sources.add(source);
            }
        }

        return sources;
    }

    /**
     * A folder whose repository has one of the seven listed types yields just that repository,
     * matched by id, and the search stops at the first match. A folder on any other repository
     * type yields every web repository. A folder with no repository yields the web and
     * CONTENT_LIBRARY repositories in account order. A null repository list gives an empty list.
     */
    public List<Repository> getSourcesForFolder(Folder folder) {
        List<Repository> srcs = new ArrayList<Repository>();
        List<Repository> realAccs = account.getRepositories();

        if (realAccs != null) {
            Repository folderAcc = folder.getRepository();

            if (folderAcc != null) {
                if (folderAcc.getType() == RepositoryType.SHAREPOINT_ON_LINE
                        || folderAcc.getType() == RepositoryType.ONE_DRIVE
                        || folderAcc.getType() == RepositoryType.ONE_DRIVE_PERSONAL
                        || folderAcc.getType() == RepositoryType.BOX
                        || folderAcc.getType() == RepositoryType.NEXT_CLOUD
                        || folderAcc.getType() == RepositoryType.CONTENT_LIBRARY
                        || folderAcc.getType() == RepositoryType.SMB) {
                    for (Repository realAcc : realAccs) {
                        if (realAcc.getRepositoryId().equals(folderAcc.getRepositoryId())) {
                            srcs.add(realAcc);
                            break;
                        }
                    }
                } else {
                    for (Repository realAcc : realAccs) {
                        if (realAcc.getType() == RepositoryType.WEBDAV
                                || realAcc.getType() == RepositoryType.SHAREPOINT_ON_PREMISE) {
                            srcs.add(realAcc);
                        }
                    }
                }
            } else {
                for (Repository realAcc : account.getRepositories()) {
                    if (realAcc.getType() != RepositoryType.CONTENT_LIBRARY) {
                        if (realAcc.getType() == RepositoryType.WEBDAV
                                || realAcc.getType() == RepositoryType.SHAREPOINT_ON_PREMISE) {
                            srcs.add(realAcc);
                        }
                    } else {
                        srcs.add(realAcc);
                    }
                }
            }
        }

        return srcs;
    }

    /**
     * listSourcesAtPath and getSourcesByPath forward to getSourcesForPath; listSourcesForFolder
     * and listRepositories forward to the folder methods.
     */
    public List<Repository> listSourcesAtPath(String path) {
        return getSourcesForPath(path);
    }

    public List<Repository> listSourcesForFolder(Folder folder) {
        return getSourcesForFolder(folder);
    }

    public List<Repository> getSourcesByPath(String path) {
        return getSourcesForPath(path);
    }

    /**
     * Requires a non-null folder path. Each candidate's filter target and the current path get a
     * trailing "/" before the prefix tests, so "/docs" does not match "/docsx". With current path
     * "/docs/reports", target "/docs" is kept as an ancestor, "/docs/reports/q1" is kept as a
     * descendant, and "/doc" is removed.
     */
    public List<Repository> getSourcesForFolderPath(Folder folder) {
        List<Repository> sources = getSourcesForFolder(folder);
        String currentPath = folder.getPath();

        if (!"/".equals(currentPath)) {
            String currentFilterPath = currentPath.concat("/");

            // Removing through the iterator lets the list shrink while it is walked, without
            // ConcurrentModificationException.
            Iterator<Repository> i = sources.iterator();

            while (i.hasNext()) {
                Repository s = i.next();
                String folderPath = s.getFilterFromFolder().getTarget();
                String filterPath = folderPath.concat("/");

                if ("/".equals(folderPath) || filterPath.startsWith(currentFilterPath) || currentFilterPath.startsWith(filterPath)) {
                    continue;
                }

                i.remove();
            }
        }

        return sources;
    }

    /**
     * Selects seven types, not including SHAREPOINT_ON_LINE or CONTENT_LIBRARY, then applies the
     * same branch filter as getSourcesForFolderPath. A path of "/" skips filtering and keeps every
     * selected repository.
     */
    private List<Repository> getSourcesForPath(String currentPath) {
        List<Repository> sources = new ArrayList<Repository>();

        if (account.getRepositories() != null) {
            for (Repository source : account.getRepositories()) {
                if (source.getType() == RepositoryType.WEBDAV
                        || source.getType() == RepositoryType.SHAREPOINT_ON_PREMISE
                        || source.getType() == RepositoryType.ONE_DRIVE
                        || source.getType() == RepositoryType.ONE_DRIVE_PERSONAL
                        || source.getType() == RepositoryType.BOX
                        || source.getType() == RepositoryType.NEXT_CLOUD
                        || source.getType() == RepositoryType.SMB) {
                    sources.add(source);
                }
            }
        }

        if (!"/".equals(currentPath)) {
            String currentFilterPath = currentPath.concat("/");

            Iterator<Repository> i = sources.iterator();

            while (i.hasNext()) {
                Repository s = i.next();
                String folderPath = s.getFilterFromFolder().getTarget();
                String filterPath = folderPath.concat("/");

                if ("/".equals(folderPath) || filterPath.startsWith(currentFilterPath) || currentFilterPath.startsWith(filterPath)) {
                    continue;
                }

                i.remove();
            }
        }

        return sources;
    }

    public List<Repository> listRepositories(Folder folder) {
        return getSourcesForFolderPath(folder);
    }
}
