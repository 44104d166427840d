/*
 * Hands back the FileTree found by a content lookup.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.FileTree;

public interface ContentFoundListener {
    void onContentFound(FileTree result);
}
