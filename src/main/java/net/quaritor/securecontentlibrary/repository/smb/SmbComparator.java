package net.quaritor.securecontentlibrary.repository.smb;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.RepositoryType;

/**
 * Compares what places an SMB repository: its share URL (smb://server/share/path). SMB names are
 * case-insensitive, so the URLs compare ignoring case.
 */
public final class SmbComparator {

    private SmbComparator() {
    }

    /**
     * True unless both repositories are SMB repositories on different shares or paths. Other types
     * have no SMB place to differ in.
     */
    public static boolean isSameSmbEntry(Repository repository, Repository other) {
        if (repository.getType() != RepositoryType.SMB || other.getType() != RepositoryType.SMB) {
            return true;
        }
        return repository.getUrl().equalsIgnoreCase(other.getUrl());
    }
}
