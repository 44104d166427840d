/*
 * Creates a new Word, sheet or slide document from a bundled template and opens it for editing.
 * createFile injects members, stores the context and target location, copies the template for the
 * chosen type into the edit directory, then starts the viewer with an intent that carries the
 * content type, file name, edit flag and location. The context and location fields are shared by
 * these steps for the length of one call.
 */
package net.quaritor.securecontentlibrary.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;
import java.io.InputStream;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;
import net.quaritor.securecontentlibrary.common.AppUtils;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.FileCopier;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer;

public class NewContentFileCreator {

    private static final String defaultWordName = "New word";
    private static final String defaultSheetName = "New sheet";
    private static final String defaultSlideName = "New slide";
    private static final String docxExtension = "docx";
    private static final String xlsxExtension = "xlsx";
    private static final String pptxExtension = "pptx";
    /**
     * Filled by the injectMembers call in createFile, not at construction; it is read when editor
     * permissions are applied to the intent.
     */
    @Inject
    private AppStoredPreferences storageRepository;
    private String currentLocation;
    private Context context;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity, and
     * starting an activity from a non-Activity context requires it.
     */
    private Intent createViewIntent(File file) {
        final Intent nextScreen = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        nextScreen.setClass(context, PicselViewer.class);
        nextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The content type is derived from the file name; for example, "New word.docx" is resolved
        // through its extension.
        nextScreen.putExtra("VIEW", -1);
        nextScreen.putExtra("MIME_TYPE", resolveFileType(file.getName()));
        nextScreen.putExtra("FILE_NAME", file.getName());
        nextScreen.putExtra("edit_mode_required", true);
        nextScreen.putExtra("newFileCurrentLocation", currentLocation);
        ContentUtils.applyEditorPermissions(nextScreen, storageRepository);
        return nextScreen;
    }


    /**
     * The name is base name plus extension, so DOCX gives "New word.docx" in the edit directory.
     */
    private File copyTemplateToFile(String extension, String newDocName) {
        InputStream inputStream = FileCopier.openTemplate(context, extension);
        String editDirectory = ContentUtils.getEditDirectory(context);
        // The mkdirs result is ignored; if the directory already exists the call simply returns
        // false and the copy goes ahead.
        new File(editDirectory).mkdirs();
        File newFile = new File(editDirectory, newDocName + "." + extension);
        FileCopier.copyToFile(inputStream, newFile);
        return newFile;
    }

    /**
     * The viewer starts only when the copy produced a file that exists, so a failed copy opens
     * nothing.
     */
    private void openFile(File f) {
        if (f != null && f.exists()) {
            Intent intent = createViewIntent(f);
            context.startActivity(intent);
        }
    }

    /**
     * Injection and the context and location fields must be set before copyTemplateToFile and
     * createViewIntent run, because both read these fields.
     */
    public void createFile(Context context, OfficeFileType fileType, String location) {
        AppBootstrapper.getInstance().getInjector().injectMembers(this);
        this.context = context;
        this.currentLocation = location;
        File file = copyTemplateToFile(fileType.extension, fileType.defaultName);
        openFile(file);

    }


    /**
     * Returns null when no extension can be taken from the name; otherwise the extension is mapped
     * to a content type.
     */
    public ContentType resolveFileType(String fileName) {
        String fileExtension = AppUtils.getProviderName(fileName);
        if (fileExtension != null) {
            return ContentUtils.toContentType(fileExtension);
        }
        return null;
    }


    /**
     * Each constant pairs the base name of a new document with its extension; createFile reads
     * both fields.
     */
    public enum OfficeFileType {
        DOCX(defaultWordName, docxExtension),
        XLSX(defaultSheetName, xlsxExtension),
        PPTX(defaultSlideName, pptxExtension);

        private String defaultName;
        private String extension;

        OfficeFileType(String defaultName, String extension) {
            this.extension = extension;
            this.defaultName = defaultName;
        }


    }
}
