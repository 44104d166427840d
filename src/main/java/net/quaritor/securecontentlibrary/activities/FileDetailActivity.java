/*
 * Shows the details screen for one content item and runs the download, open and delete actions for
 * it. onCreate resolves the item, builds the views and wires listeners. Taps then lead either to a
 * FetchFileProperty metadata fetch or to downloadManager. Download and fetch results come back
 * through the callback methods, which filter by the item's c() and l().a() and toggle the progress
 * and button views. Delete goes through a dialog, removes the local file, persists the new status
 * and posts message 17 to the handler, which refreshes the icons. Callbacks and the connectivity
 * receiver are registered in onResume and removed in onPause.
 */
package net.quaritor.securecontentlibrary.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.b.ab;
import net.quaritor.securecontentlibrary.b.ac;
import net.quaritor.securecontentlibrary.b.ao;
import net.quaritor.securecontentlibrary.b.ar;
import net.quaritor.securecontentlibrary.b.az;
import net.quaritor.securecontentlibrary.b.b;
import net.quaritor.securecontentlibrary.b.bb;
import net.quaritor.securecontentlibrary.b.be;
import net.quaritor.securecontentlibrary.b.bh;
import net.quaritor.securecontentlibrary.c.i;
import net.quaritor.securecontentlibrary.c.o;
import net.quaritor.securecontentlibrary.c.r;
import net.quaritor.securecontentlibrary.c.x;
import net.quaritor.securecontentlibrary.f.e;
import net.quaritor.securecontentlibrary.h.s;
import net.quaritor.securecontentlibrary.h.y;
import net.quaritor.securecontentlibrary.l.b.d;
import net.quaritor.securecontentlibrary.l.b.z;
import net.quaritor.securecontentlibrary.ui.AppCustomDialog;
import net.quaritor.securecontentlibrary.ui.DownloadAlertDialogHelper;
import net.quaritor.securecontentlibrary.ui.FavoriteDialogHelper;
import net.quaritor.securecontentlibrary.ui.FavoriteLabel;

/**
 * Several fields are package-private rather than private because
 * FileDetailActivity$DownloadButtonListener reads context, toastUtils, downloadManager and
 * downloadConflictResolutionUtils directly.
 */
public class FileDetailActivity extends BaseActivity implements OnClickListener, i, o, r, x {

    @Inject
    private z fileDao;

    /**
     * A new receiver is created on every onResume, so this always holds the one registered most
     * recently, which onPause then unregisters.
     */
    private FileDetailActivity$Receiver receiver;

    /**
     * Assigned only in onCreateOptionsMenu. The completion, deletion and open paths change its
     * icon, so they rely on the menu having been created first.
     */
    private MenuItem deleteButton;

    private Handler handler;

    @Inject
    Context context;

    @Inject
    ac downloadConflictResolutionUtils;

    @Inject
    net.quaritor.securecontentlibrary.f.d downloadManager;

    @Inject
    private b applicationState;

    private Dialog deleteFileDialog;

    @Inject
    private FavoriteDialogHelper favoriteDialogHelper;

    @Inject
    private e favoriteManager;

    @Inject
    private d contentDBWrapper;

    private LinearLayout downloadCheck;

    private ImageView downloadView;

    private RelativeLayout downloadViewLayout;

    private RelativeLayout detailLayout;

    private ProgressBar progressBar;

    private ImageView cancelView;

    /**
     * Holds the dialog from showDownloadAlertDialog. When it is non-null, onFileDownloadComplete
     * opens the file automatically after the download finishes.
     */
    Dialog downloadDialog;

    TextView downloadingTextView;

    @Inject
    private DownloadAlertDialogHelper downloadAlertDialogHelper;

    LinearLayout newVersion;

    @Inject
    private az restartTimerOnDialogTouchCallback;

    @Inject
    be toastUtils;

    private Dialog loadingDialog;

    @Inject
    bb sharedContentEntityList;

    /**
     * The item this screen shows and the reference that every callback's c() and l().a() checks
     * are compared against.
     */
    y fileContent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything below, because every @Inject field, including
        // sharedContentEntityList on the next lines, is still null until then.
        net.quaritor.securecontentlibrary.a.a.a().b().injectMembers(this);
        bh.a(this, this, applicationState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.content_property_layout);
        final Intent intent = getIntent();
        final y contentEntity = (y) intent.getSerializableExtra("contentParcelKey");
        // Prefers the shared list's copy, looked up by the intent copy's c() and l().a(). If the
        // lookup returns null, the deserialized intent copy is used instead.
        fileContent = sharedContentEntityList.a(contentEntity.c(), contentEntity.l().a());
        if (fileContent == null) {
            fileContent = contentEntity;
        }
        setActionBar();
        // addDownloadImageView must run before initLayoutAndAssignInitialValues, because the
        // latter calls setDownloadingProgressVisible/Invisible. Those touch downloadView and
        // downloadViewLayout, which are assigned only in addDownloadImageView.
        addDownloadImageView();
        addNewVersionView();
        createHandler();
        initLayoutAndAssignInitialValues();
        initializeTags();
    }

    private void initLayoutAndAssignInitialValues() {

        // Formats as full month name, two-digit day and four-digit year. onFileDownloadComplete
        // builds the same pattern again when it refreshes the modified time.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");

        final ImageView fileTypeImageView = (ImageView) findViewById(R.id.content_type_icon);
        final TextView fileNameTextView = (TextView) findViewById(R.id.content_name);
        final TextView fileModifiedTimeTextView = (TextView) findViewById(R.id.content_modified_time);
        final TextView fileCreatedTimeTextView = (TextView) findViewById(R.id.content_created_time);
        final TextView fileSizeTextView = (TextView) findViewById(R.id.content_size);

        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);

        // Tint lists on ProgressBar exist only from Lollipop, so older versions colour both
        // drawables with a SRC_IN colour filter instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int progressbarColor = getResources().getColor(R.color.light_green);
            progressBar.getIndeterminateDrawable().
                    setColorFilter(progressbarColor, PorterDuff.Mode.SRC_IN);
            progressBar.getProgressDrawable().
                    setColorFilter(progressbarColor, PorterDuff.Mode.SRC_IN);
        } else {
            int[] colors = new int[]{getResources().getColor(R.color.light_green)};
            // A single empty state set matches every view state, so the bar uses the one green
            // colour whatever its state.
            ColorStateList colorList = new ColorStateList(new int[][]{new int[]{}}, colors);
            progressBar.setIndeterminateTintList(colorList);
            progressBar.setProgressTintList(colorList);
        }

        cancelView = (ImageView) findViewById(R.id.cancel_action);
        downloadingTextView = (TextView) findViewById(R.id.downloadingTextView);

        // When t() is true the screen opens in its progress state, with the download button layout
        // hidden. Otherwise the bar is reset and the button shown.
        if (fileContent.t()) {
            setDownloadingProgressVisible();
            downloadViewLayout.setVisibility(View.INVISIBLE);

        } else {
            setDownloadingProgressInvisible();
        }

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks downloadManager to act. The views change when a result comes back
                // through onDownloadCompleteOrFailure.
                FileDetailActivity.this.downloadManager.a(fileContent, true);
            }
        });

        fileNameTextView.setText(fileContent.b());
        setIconForMimeType(fileTypeImageView, fileContent);
        fileSizeTextView.setText(bh.a(fileContent.u()));

        Date createdTime = fileContent.g();
        // A null date leaves the text view with whatever the layout gave it.
        if (createdTime != null) {
            fileCreatedTimeTextView.setText(sdf.format(createdTime));
        }

        Date lastModifiedTime = fileContent.j();
        if (lastModifiedTime != null) {
            fileModifiedTimeTextView.setText(sdf.format(lastModifiedTime));
        }
    }

    private void setIconForMimeType(ImageView logoImageView, net.quaritor.securecontentlibrary.h.y content) {
        // The icon resource is picked by passing bh.a of the item's b() to b.y.f.
        logoImageView.setImageResource(net.quaritor.securecontentlibrary.b.y.f(bh.a(content
                .b())));
    }

    private void setActionBar() {
        final LayoutInflater inflater = LayoutInflater.from(FileDetailActivity.this);
        final View customActionBarView = inflater.inflate(R.layout.action_bar_settings, null);
        final TextView actionBarTitle = (TextView) customActionBarView.findViewById(R.id.title_text);
        final ImageView backIcon = (ImageView) customActionBarView.findViewById(R.id.back_icon);
        actionBarTitle.setText(R.string.details_page_title);

        final ActionBar actionBar = FileDetailActivity.this.getActionBar();
        // getActionBar returns null when the window has no action bar. In that case the custom
        // title, the green background and the back-icon listener are all skipped.
        if (actionBar != null) {
            FileDetailActivity.this.getActionBar().setCustomView(customActionBarView);
            FileDetailActivity.this.getActionBar().setDisplayShowCustomEnabled(true);
            FileDetailActivity.this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // Clicks on the back icon land in this activity's onClick under the back_icon case.
            backIcon.setOnClickListener(FileDetailActivity.this);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#60bd6e")));
        }
    }

    private void initializeTags() {
        final FavoriteLabel favoriteLabel = (FavoriteLabel) findViewById(R.id.favorites_tag);
        // The label is cleared first because onFavoriteLabelUpdate calls this again, and without
        // clearing the tags would be appended twice. For an empty group list only the heading view
        // remains.
        favoriteLabel.removeAllViews();
        List<String> favoriteGroup = favoriteManager.a(fileContent);

        View favoriteName = ((LayoutInflater) FileDetailActivity.this.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.fravorite_title_detail_page, null);

        favoriteLabel.addView(favoriteName);

        for (final String group : favoriteGroup) {

            final View tagRootView = ((LayoutInflater) FileDetailActivity.this.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.tags, null);

            final TextView favoriteTextView = (TextView) tagRootView.findViewById(R.id.favorites);
            favoriteTextView.setText(group);
            favoriteLabel.addView(tagRootView);
        }
    }

    /**
     * Besides hiding the bar, this resets progress to 0 so the next download starts from an empty
     * bar. It then redraws the whole window.
     */
    private void setDownloadingProgressInvisible() {
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        cancelView.setVisibility(View.INVISIBLE);
        downloadingTextView.setVisibility(View.INVISIBLE);
        downloadView.setVisibility(View.VISIBLE);
        downloadViewLayout.setVisibility(View.VISIBLE);
        this.getWindow().getDecorView().invalidate();
    }

    /**
     * Unlike the invisible counterpart, this does not hide the download button. Callers hide
     * downloadViewLayout themselves where needed.
     */
    final void setDownloadingProgressVisible() {
        progressBar.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        downloadingTextView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with removal in onPause, so callbacks from downloadManager
        // arrive only while the screen is in the foreground.
        registerFileUpdateCallbacks();
        receiver = new FileDetailActivity$Receiver(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);
    }

    private void registerFileUpdateCallbacks() {
        downloadManager.a(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterFileUpdateCallbacks();
        unregisterReceiver(receiver);
    }

    private void unRegisterFileUpdateCallbacks() {
        downloadManager.b(this);
    }

    public void addDownloadImageView() {
        detailLayout = (RelativeLayout) findViewById(R.id.detail_layout);

        //Adding download view to the layout
        downloadView = (ImageView) findViewById(R.id.download_button);
        downloadCheck = (LinearLayout) findViewById(R.id.downloaded_symbol);
        downloadViewLayout = (RelativeLayout) findViewById(R.id.download_button_layout);
        // The listener captures the fileContent reference current at this moment. onCreate has
        // already resolved it, and a configuration change rebuilds the listener.
        downloadView.setOnClickListener(new FileDetailActivity$DownloadButtonListener(this, fileContent));

        // When b.y.c is true, the check marker and open icon are shown. The else branch does not
        // touch downloadCheck, so it keeps its layout visibility.
        if (net.quaritor.securecontentlibrary.b.y.c(context, fileContent)) {
            downloadCheck.setVisibility(View.VISIBLE);
            downloadView.setImageDrawable(getResources().getDrawable(R.drawable.action_open));
        } else {
            downloadView.setImageDrawable(getResources().getDrawable(R.drawable.action_download));
        }

    }

    public void addNewVersionView() {
        // The new-version banner is shown only when x() is false. Otherwise it keeps its layout
        // visibility.
        if (!fileContent.x()) {
            newVersion = (LinearLayout) findViewById(R.id.new_version);
            newVersion.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFavoriteLabelUpdate() {
        ar.a("[FileDetailActivity][onFavoriteLabelUpdate] favoriteLabelUpdated");
        initializeTags();
    }

    @Override
    public void onFavoriteGroupRemoved() {
    }

    @Override
    public void onClick(final View v) {
        // Serves the back icon and the delete dialog's two buttons, all of which register this
        // activity as their listener.
        switch (v.getId()) {
            case R.id.back_icon:
                onBackPressed();
                break;
            case R.id.applyBtn:
                applyFavorite(v);
                break;
            case R.id.cancelBtn:
                deleteFileDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the local copy at the path from b.y.a. The status is updated only when ao.b reports
     * success, but the dialog is dismissed in either case.
     */
    private void applyFavorite(final View v) {
        String fileToDeletePath = net.quaritor.securecontentlibrary.b.y.a(v.getContext(),
                fileContent);
        final File fileToDelete = new File(fileToDeletePath);
        if (ao.b(fileToDelete)) {
            setFileDeletedStatus(fileContent);
        }
        deleteFileDialog.dismiss();
    }

    @Override
    public void onDownloadCompleteOrFailure(int downloadStatus, y content) {
        // downloadManager reports events for every item to all registered listeners, so events
        // whose c() or l().a() differ from fileContent's are dropped.
        if (!content.c().equals(fileContent.c())) {
            return;
        }

        if (!content.l().a().equals(fileContent.l().a())) {
            return;
        }

        // Code 502 shows a connection toast, and 11, 13 and 15 go to the complete, failed and
        // cancelled handlers. Any other code is ignored.
        switch (downloadStatus) {
            case 502:
                toastUtils.a(getString(R.string.connection_issue));
                break;
            case 11:
                onFileDownloadComplete(content);
                break;
            case 13:
                onFileDownloadFailed();
                break;
            case 15:
                onFileDownloadCancelled(content);
                break;
            default:
                break;
        }
    }

    private void onFileDownloadFailed() {
        setDownloadingProgressInvisible();
    }

    private void onFileDownloadCancelled(y content) {
        ar.a(
                "[FileDetail][onDownloadCompleteOrFailure] FILE_DOWNLOAD_CANCELLED ");
        toastUtils.a(content.b() + " "
                + getString(R.string.file_download_canceled));
        setDownloadingProgressInvisible();
    }

    private void onFileDownloadComplete(y content) {
        toastUtils.a(content.b() + " "
                + getString(R.string.file_download_complete));
        // Switches to the open state, then refreshes size and modified time from the reported
        // content rather than fileContent, since the downloaded copy may differ.
        downloadView.setImageDrawable(getResources()
                .getDrawable(R.drawable.action_open));
        downloadCheck.setVisibility(View.VISIBLE);
        deleteButton.setIcon(R.drawable.delete);
        setDownloadingProgressInvisible();

        TextView fileSizeTextView = (TextView) findViewById(R.id.content_size);
        fileSizeTextView.setText(bh.a(content.u()));
        TextView fileModifiedTimeTextView = (TextView) findViewById(R.id.content_modified_time);
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        Date lastModifiedTime = content.j();
        if (lastModifiedTime != null) {
            fileModifiedTimeTextView.setText(sdf.format(lastModifiedTime));
        }
        // downloadDialog is non-null only after showDownloadAlertDialog has run, so only downloads
        // started from that dialog open automatically on completion.
        if (downloadDialog != null) {
            openDownloadedFile(content);
        }
    }

    @Override
    public void onFileTypeNotSupportedCallBack(y content) {
        onFileTypeNotSupported(content);
    }


    private void onFileTypeNotSupported(y content) {
        // The same three-argument call that updateUIOnFetchingFileProp makes with t() is made here
        // with false.
        sharedContentEntityList.a(content.c(), false, content.l().a());
        setDownloadingProgressInvisible();
    }

    @Override
    public void update(Object args) {
        // Receives an untyped argument and casts it to y three times. A different type would throw
        // ClassCastException, and items other than fileContent are ignored.
        if (!((y) args).c().equals(fileContent.c())) {
            return;
        }

        if (!((y) args).l().a().equals(fileContent.l().a())) {
            return;
        }

        // Each update moves the bar to y() and makes it determinate, which replaces the
        // indeterminate state set while metadata was being fetched.
        progressBar.setProgress(((y) args).y());
        downloadViewLayout.setVisibility(View.INVISIBLE);
        setDownloadingProgressVisible();
        progressBar.setIndeterminate(false);
    }

    final void initiateFileMetaDataFetching(y itemEntity) {
        // A fresh FetchFileProperty is made for each call, with this activity passed to it.
        FetchFileProperty fileProperty = new FetchFileProperty(this);
        fileProperty.initiateFileMetaDataFetching(itemEntity);
    }

    private void showLoadingDialog(y contentToDownload) {
        // ab.a fills the dialog, after which the header is overwritten. The cancel button is
        // hidden, so the dialog closes only through dismissNotificationOnUi or
        // openOrStartDownloadNewFile.
        loadingDialog = new AppCustomDialog(this, restartTimerOnDialogTouchCallback);
        ab.a(loadingDialog, contentToDownload, this);
        ((TextView) loadingDialog
                .findViewById(R.id.dialog_header))
                .setText(R.string.opening_dialog);

        Button cancelButton = (Button) loadingDialog
                .findViewById(R.id.cancelBtn);
        cancelButton.setVisibility(View.INVISIBLE);

    }

    private void showDownloadAlertDialog(y contentEntity) {
        ar.a("[FileDetailActivity][showDownloadAlertDialog] multiple versions of files found :" + contentEntity);

        // Keeping the returned dialog in downloadDialog is what later makes a completed download
        // open automatically.
        downloadDialog = downloadAlertDialogHelper.showDownloadAlertDialog(FileDetailActivity.this,
                contentEntity, restartTimerOnDialogTouchCallback, new FileDetailActivity$DownloadDialogButtonListener(FileDetailActivity.this, contentEntity));
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Removes the button and reruns addDownloadImageView, which looks the views up again and
        // reapplies the listener and the open/download icon.
        detailLayout.removeView(downloadView);
        addDownloadImageView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // Home and the custom back icon both lead to onBackPressed. Handled items return true,
            // and unknown ones fall through to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.del_button:
                ar.a("[FileDetailActivity][onOptionsItemSelected] del_button :" + fileContent);
                showDeleteAlertDialog(this, fileContent);
                break;
            case R.id.favorite_button:
                ar.a("[FileDetailActivity][onOptionsItemSelected] favorite_button :" + fileContent);
                // The injected helper is reconfigured for this activity on every tap. The update
                // callback is set after launchFavoriteListing, and it leads to
                // onFavoriteLabelUpdate.
                favoriteDialogHelper.setContext(this);
                favoriteDialogHelper.setContentEntity(fileContent);
                favoriteDialogHelper.setDialogTouchCallback(restartTimerOnDialogTouchCallback);
                favoriteDialogHelper.launchFavoriteListing();
                favoriteDialogHelper.setFavoriteUpdateControllerCallBack(this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showDeleteAlertDialog(Context context, y contentEntity) {
        // The dialog is offered only when b.y.c is true. Otherwise the tap only writes a log line,
        // matching the transparent delete icon set in onCreateOptionsMenu.
        if (net.quaritor.securecontentlibrary.b.y.c(context, contentEntity)) {
            deleteFileDialog = new AppCustomDialog(context, restartTimerOnDialogTouchCallback);
            deleteFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteFileDialog.setContentView(R.layout.delete_cache_layout);
            deleteFileDialog.show();
            ((TextView) deleteFileDialog
                    .findViewById(R.id.dialog_text))
                    .setText(R.string.delete_file_dialog);

            // Both buttons route to this activity's onClick, where applyBtn runs applyFavorite and
            // cancelBtn just dismisses.
            deleteFileDialog.findViewById(R.id.applyBtn).setOnClickListener(
                    this);

            deleteFileDialog.findViewById(R.id.cancelBtn).setOnClickListener(
                    this);
        } else {
            ar.a("[FileDetailActivity][showDeleteAlertDialog] :" + getString(R.string.file_not_downloaded));
        }

    }

    private void setFileDeletedStatus(net.quaritor.securecontentlibrary.h.y content) {
        // The status change is persisted through both contentDBWrapper and fileDao before the UI
        // message is posted. The UI part then runs later from the handler's queue, not inside this
        // call.
        content.a(s.NOT_DOWNLOADED);
        contentDBWrapper.b(content);
        fileDao.b(content, true);
        handler.sendEmptyMessage(17);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.info_detail_menu, menu);
        // Returning false keeps the menu from being shown when there is no item. deleteButton then
        // stays unassigned.
        if (fileContent == null) {
            return false;
        }
        deleteButton = menu.findItem(R.id.del_button);
        if (net.quaritor.securecontentlibrary.b.y.c(context, fileContent)) {
            deleteButton.setIcon(R.drawable.delete);

        } else {
            // A transparent icon hides the delete action visually while leaving the item in the
            // menu.
            deleteButton.setIcon(R.drawable.transparent_background);
        }
        return true;
    }


    private void createHandler() {
        // The no-argument Handler binds to the looper of the thread running onCreate. What 17
        // selects here is onFileDeleted, and 12 shows a downloading toast. Other values do
        // nothing.
        handler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                switch (message.what) {
                    case 17:
                        onFileDeleted();
                        break;

                    case 12:
                        toastUtils.a(getString(R.string.file_downloading));
                        break;
                    default:
                }
            }
        };
    }

    final void onFileDeleted() {

        // Uses fileContent's b() for the toast, then restores the download icon, hides the check
        // marker and clears the delete icon and the new-version banner.
        toastUtils.a(fileContent.b() + " "
                + getString(R.string.file_deleted));

        downloadView.setImageDrawable(getResources().getDrawable(R.drawable.action_download));
        downloadCheck.setVisibility(View.INVISIBLE);
        deleteButton.setIcon(R.drawable.transparent_background);

        newVersion = (LinearLayout) findViewById(R.id.new_version);
        newVersion.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNotificationOnUi() {
        showLoadingDialog(fileContent);
    }

    @Override
    public void dismissNotificationOnUi() {
        // loadingDialog is null until showLoadingDialog has run, so this guard is needed for calls
        // that come before any loading dialog exists.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void fileCannotBeOpened() {
        /*no op*/
    }

    @Override
    public void onFilePropUIUpdatePreExecute() {
        ar.a("[FileDetailActivity][onFilePropUIUpdatePreExecute] start :" + fileContent);
        updateUIOnFetchingFileProp();
    }

    @Override
    public void onFilePropUIUpdateComplete(y contentToDownload) {
        ar.a("[FileDetailActivity][onFilePropUIUpdateComplete] start :" + contentToDownload);
        // Stops the indeterminate spinner from the fetch phase and stores the fetched item with
        // the one-argument sharedContentEntityList.a. It then chooses between the open path and a
        // fresh download using b.y.c.
        progressBar.setIndeterminate(false);
        sharedContentEntityList.a(contentToDownload);

        if (net.quaritor.securecontentlibrary.b.y.c(FileDetailActivity.this, contentToDownload)) {
            openOrStartDownloadNewFile(contentToDownload);
        } else {
            startDownloadOfFile(contentToDownload);
        }
    }

    @Override
    public void onFilePropUIUpdateFailure(int errorCode) {
        // For 10101 the method returns at once, so the progress views stay as
        // updateUIOnFetchingFileProp left them.
        if (errorCode == 10101) {
            return;
        }

        ar.a("[FileDetailActivity][onFilePropUIUpdateFailure] start :" + fileContent);
        setDownloadingProgressInvisible();
        // On other failures, a local copy is opened if b.y.c is true. Otherwise the shared entry
        // gets the three-argument call with false and a failure toast is shown.
        if (net.quaritor.securecontentlibrary.b.y.c(context, fileContent)) {
            openDownloadedFile(fileContent);
        } else {
            sharedContentEntityList.a(fileContent
                    .c(), false, fileContent.l().a());
            toastUtils.a(fileContent.b() + " "
                    + context.getString(R.string.file_download_failed));
        }
    }

    private void updateUIOnFetchingFileProp() {
        // The bar becomes indeterminate with fetching text. The cancel icon is hidden during this
        // phase, unlike during a download.
        setDownloadingProgressVisible();
        downloadViewLayout.setVisibility(View.INVISIBLE);
        progressBar.setIndeterminate(true);
        downloadingTextView.setText(R.string.fetching_information);
        cancelView.setVisibility(View.INVISIBLE);
        sharedContentEntityList.a(fileContent.c(), fileContent.t(), fileContent
                .l().a());
    }


    private void openOrStartDownloadNewFile(net.quaritor.securecontentlibrary.h.y contentToDownload) {
        // Switches to the open state first. If x() is true the file opens directly; otherwise the
        // new-version banner and download alert dialog are shown, with the loading dialog closed
        // before it.
        downloadView.setImageDrawable(getResources()
                .getDrawable(R.drawable.action_open));
        downloadCheck.setVisibility(View.VISIBLE);
        deleteButton.setIcon(R.drawable.delete);
        setDownloadingProgressInvisible();

        if (contentToDownload.x()) {
            openDownloadedFile(contentToDownload);
        } else {
            newVersion = (LinearLayout) findViewById(R.id.new_version);
            newVersion.setVisibility(View.VISIBLE);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showDownloadAlertDialog(contentToDownload);
        }
    }

    final void openDownloadedFile(net.quaritor.securecontentlibrary.h.y contentToDownload) {
        // InstantiationException and IllegalAccessException from openFile are only logged, so the
        // screen stays unchanged when opening fails that way.
        OpenDownloadFileHelper fileOpener = new OpenDownloadFileHelper(this, contentToDownload, this);
        try {
            fileOpener.openFile();
        } catch (InstantiationException e) {
            ar.b("[PriorityDownloadActivity][openDownloadedFile]Instantiation Exception raised", e);
        } catch (IllegalAccessException e) {
            ar.b("[PriorityDownloadActivity][openDownloadedFile]IllegalAccess Exception raised", e);
        }
    }

    final void startDownloadOfFile(y contentToDownload) {
        ar.a("[PriorityDownloadActivity][startDownloadOfFile] : file clicked, downloading file " + Uri.decode(contentToDownload.c()));
        // The progress views are set before downloadManager.a is called, and b(true) is set on the
        // item before it is handed over. Later progress arrives through update.
        updateProgressBarOnDownloading();
        contentToDownload.b(true);
        downloadManager.a(contentToDownload);
    }

    private void updateProgressBarOnDownloading() {
        progressBar.setVisibility(View.VISIBLE);
        // Hides only downloadView, not downloadViewLayout. setDownloadingProgressInvisible later
        // makes both visible again.
        downloadView.setVisibility(View.INVISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        downloadingTextView.setText(R.string.downloading_file);

    }
}
