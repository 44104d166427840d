package cloudauth;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.models.ContentAction;
import net.quaritor.securecontentlibrary.models.ContentEntity;

/**
 * Result of the sign-in to a cloud repository. On success the entity and the action that needed
 * the sign-in come back with the new access token and the user name.
 */
public interface CloudAuthCallback {

    void onSuccess(ContentEntity contentEntity, String accessToken, String userName, ContentAction action);

    void onFailure(Repository repository, int errorCode);
}
