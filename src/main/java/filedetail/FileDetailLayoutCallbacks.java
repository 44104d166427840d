package filedetail;

import net.quaritor.securecontentlibrary.activities.NavigationDrawerActivity;

/**
 * What the file detail drawer asks of the screen that holds it: close the drawers, refresh the
 * list behind the drawer after a change, and update the content view once a file action is done.
 */
public class FileDetailLayoutCallbacks {

    private final NavigationDrawerActivity activity;

    public FileDetailLayoutCallbacks(NavigationDrawerActivity activity) {
        this.activity = activity;
    }

    public void closeDrawer() {
        activity.closeDrawer();
    }

    public void refreshBackGroundList() {
        activity.refreshBackGroundList();
    }

    public void refreshFavoriteBackGroundList() {
        activity.refreshFavoriteBackGroundList();
    }

    public void onPostExecute() {
        activity.onPostExecute();
    }
}
