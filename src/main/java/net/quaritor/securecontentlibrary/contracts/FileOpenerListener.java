/*
 * Opens a RepoFile using the Android Context supplied by the caller.
 */
package net.quaritor.securecontentlibrary.contracts;

import android.content.Context;

import net.quaritor.securecontentlibrary.models.RepoFile;

public interface FileOpenerListener {
    void openWith(Context context, RepoFile entity);
}
