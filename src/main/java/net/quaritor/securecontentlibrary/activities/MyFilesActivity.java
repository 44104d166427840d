/*
 * Lists the downloaded files that carry a local edit and opens the detail screen of the file
 * tapped. onStart rebuilds two parallel lists on every start. editedFiles holds the files and the
 * adapter holds their display names in the same order, so one list position indexes both. The list
 * view is built in code rather than from a layout.
 */
package net.quaritor.securecontentlibrary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;

/**
 * The edited files of the menu (behind its feature flag): the downloaded files whose stored edit
 * state says they were edited and not sent back yet. A tap opens the file's details, where the
 * copy can be sent back.
 */
public class MyFilesActivity extends BaseActivity implements View.OnClickListener {

    @Inject
    private ApplicationState applicationState;
    @Inject
    private ContentDbWrapper contentDbWrapper;
    @Inject
    private AppSettings appSettings;
    @Inject
    private FileDao fileDao;

    /**
     * Kept in step with the adapter: the file at index i is shown as row i.
     */
    private final List<RepoFile> editedFiles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        // Injection runs first because redirectToSplash reads applicationState.
        AppUtils.redirectToSplash(this, this, applicationState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ListView listView = new ListView(this);
        // No layout file defines the list, so it is given the framework's list id in code.
        listView.setId(android.R.id.list);
        setContentView(listView);
        ActionBarHelper.setUpActionBar(this, R.layout.action_bar_settings, R.string.edited_files, this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position picks the file from editedFiles, which has exactly one entry
                // per adapter row.
                Intent intent = new Intent(MyFilesActivity.this, FileDetailActivityFileVersioning.class);
                intent.putExtra("contentParcelKey", editedFiles.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start, so a copy sent back meanwhile (its edit state cleared) leaves
        // the list.
        editedFiles.clear();
        List<String> names = new ArrayList<>();
        for (RepoFile file : contentDbWrapper.getDownloadedFiles()) {
            // The edit state is loaded from the DAO before isEdited is checked. Files with no
            // repository are skipped even when edited.
            fileDao.loadLocalEditState(file);
            if (file.getRepository() != null && file.isEdited()) {
                editedFiles.add(file);
                names.add(ContentUtils.getDisplayName(appSettings, file.getName()));
            }
        }
        // The old names are cleared before the new ones are added, so a restart does not show rows
        // twice.
        adapter.clear();
        adapter.addAll(names);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_icon) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
