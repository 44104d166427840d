package listeners;

import android.content.Context;
import android.view.View;

import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.ui.RepoLogoutDialogHelper;

/**
 * Click listener of a repository's logout button. It asks through RepoLogoutDialogHelper whether
 * to log out of the repository and reports a completed logout to the success listener.
 */
public class LogoutClickListener implements View.OnClickListener {

    private final Context activityContext;
    private final Repository repository;
    private final LogoutSuccessListener logoutSuccessListener;

    public LogoutClickListener(Context activityContext, Repository repository, LogoutSuccessListener logoutSuccessListener) {
        this.activityContext = activityContext;
        this.repository = repository;
        this.logoutSuccessListener = logoutSuccessListener;
    }

    @Override
    public void onClick(View view) {
        // The helper keeps the dialogs of one logout, so every click gets its own helper.
        new RepoLogoutDialogHelper().logout(activityContext, repository, logoutSuccessListener);
    }

    /**
     * Receives the repository after its credentials have been cleared.
     */
    public interface LogoutSuccessListener {
        void onSuccess(Repository repository);
    }
}
