package net.quaritor.securecontentlibrary.common;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.UploadStatus;

/**
 * The content entities the screens show, shared between the screens and the transfer managers so
 * that all of them see one live download and upload state per file. Entries are matched by uri
 * and repository id (the uri case-insensitively except for Nextcloud, as ContentEntity.equals
 * does).
 */
@Singleton
public class SharedContentEntityList {

    private final List<ContentEntity> contentEntities = new ArrayList<>();

    /**
     * Replaces the whole list with the given entities.
     */
    public synchronized void setContentEntities(final List<ContentEntity> entities) {
        contentEntities.clear();
        if (entities != null) {
            contentEntities.addAll(entities);
        }
    }

    /**
     * Puts the file in the list, in place of the entry it matches or at the end.
     */
    public synchronized void addEntry(final RepoFile file) {
        int index = indexOf(file);
        if (index >= 0) {
            contentEntities.set(index, file);
        } else if (file != null) {
            contentEntities.add(file);
        }
    }

    public void addSharedEntry(final RepoFile file) {
        addEntry(file);
    }

    /**
     * Replaces the entry the file matches; a file not in the list is not added.
     */
    public synchronized void updateEntity(final RepoFile file) {
        int index = indexOf(file);
        if (index >= 0) {
            contentEntities.set(index, file);
        }
    }

    public void updateProgress(final RepoFile file) {
        updateEntity(file);
    }

    public synchronized void removeEntity(final ContentEntity entity) {
        int index = indexOf(entity);
        if (index >= 0) {
            contentEntities.remove(index);
        }
    }

    public void remove(final RepoFile file) {
        removeEntity(file);
    }

    public void removeEntry(final RepoFile file) {
        removeEntity(file);
    }

    /**
     * The entry of the list for this file, which carries the live state; null when the list has
     * none.
     */
    public synchronized RepoFile getSharedContent(final RepoFile file, final AppSettings appSettings) {
        int index = indexOf(file);
        return index >= 0 ? (RepoFile) contentEntities.get(index) : null;
    }

    /**
     * Sets whether the file with this uri in this repository is downloading.
     */
    public synchronized void updateDownloadState(final String uri, final boolean downloading, final String repositoryId) {
        RepoFile entry = findFile(uri, repositoryId);
        if (entry != null) {
            entry.setUploadRunning(downloading);
        }
    }

    public void updateStatus(final String uri, final boolean downloading, final String repositoryId) {
        updateDownloadState(uri, downloading, repositoryId);
    }

    public void updateFileState(final String uri, final boolean downloading, final String repositoryId) {
        updateDownloadState(uri, downloading, repositoryId);
    }

    public void updateSharedEntry(final String uri, final boolean downloading, final String repositoryId) {
        updateDownloadState(uri, downloading, repositoryId);
    }

    public void setDownloading(final String uri, final boolean downloading, final String repositoryId) {
        updateDownloadState(uri, downloading, repositoryId);
    }

    /**
     * Sets whether the file with this uri in this repository is uploading.
     */
    public synchronized void updateUploadState(final String uri, final boolean uploading, final String repositoryId) {
        RepoFile entry = findFile(uri, repositoryId);
        if (entry != null) {
            entry.setUploadState(uploading ? UploadStatus.UPLOADING : UploadStatus.NOT_UPLOADING);
        }
    }

    public void setUploading(final String uri, final boolean uploading, final String repositoryId) {
        updateUploadState(uri, uploading, repositoryId);
    }

    private int indexOf(final ContentEntity entity) {
        if (entity == null || entity.getRepository() == null) {
            return -1;
        }
        for (int i = 0; i < contentEntities.size(); i++) {
            ContentEntity candidate = contentEntities.get(i);
            if (candidate != null && candidate.getClass() == entity.getClass()
                    && matches(candidate, entity.getUri(), entity.getRepository().getRepositoryId())) {
                return i;
            }
        }
        return -1;
    }

    private RepoFile findFile(final String uri, final String repositoryId) {
        for (ContentEntity candidate : contentEntities) {
            if (candidate instanceof RepoFile && matches(candidate, uri, repositoryId)) {
                return (RepoFile) candidate;
            }
        }
        return null;
    }

    private static boolean matches(final ContentEntity candidate, final String uri, final String repositoryId) {
        if (candidate.getUri() == null || uri == null || candidate.getRepository() == null) {
            return false;
        }
        boolean sameUri = candidate.getRepository().getType() == RepositoryType.NEXT_CLOUD
                ? candidate.getUri().equals(uri)
                : candidate.getUri().equalsIgnoreCase(uri);
        return sameUri && repositoryId != null && repositoryId.equals(candidate.getRepository().getRepositoryId());
    }
}
