package net.quaritor.securecontentlibrary.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.inject.Inject;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;

/**
 * The download manager of the drawer and the menu: the running and queued transfers, shown by
 * DownloadManagerFragment, which cancels all of them or one file.
 */
public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {

    @Inject
    private ApplicationState applicationState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        AppUtils.redirectToSplash(this, this, applicationState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.download_manager);
        ActionBarHelper.setUpActionBar(this, R.layout.download_manager_action_bar, R.string.transfers, this);
        // Added once; after a re-creation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new DownloadManagerFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_icon) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
