package callbacks;

import net.quaritor.securecontentlibrary.models.ContentEntity;

/**
 * Result of the check whether content to be created already exists; the code tells the outcome.
 */
public interface ContentExistCallback {
    void handleContentExistCallback(ContentEntity entity, int errorCode);
}
