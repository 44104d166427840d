package net.quaritor.securecontentlibrary.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.SelectableGroup;

/**
 * The file types the app knows, each as a type name (the labels of ContentLibraryConstants) with
 * a case-insensitive pattern that a whole file name matches.
 */
public final class ProviderRegistry {

    private static final String FOLDER_FILTER_KEY = "folder";

    private static final String[][] FILE_TYPES = {
            {ContentLibraryConstants.DOCUMENT_TYPE_LABEL, extensions("doc", "docx", "docm", "dot", "dotx", "dotm", "odt", "rtf")},
            {ContentLibraryConstants.PDF_TYPE_LABEL, extensions("pdf")},
            {ContentLibraryConstants.TEXT_TYPE_LABEL, extensions("txt")},
            {ContentLibraryConstants.PRESENTATIONS_TYPE_LABEL, extensions("ppt", "pptx", "pptm", "pps", "ppsx", "pot", "potx", "odp")},
            {ContentLibraryConstants.SPREADSHEETS_TYPE_LABEL, extensions("xls", "xlsx", "xlsm", "xlt", "xltx", "csv", "ods")},
            {ContentLibraryConstants.IMAGES_TYPE_LABEL, extensions("jpg", "jpeg", "png", "gif", "bmp", "webp", "tif", "tiff")},
            {ContentLibraryConstants.HTML_TYPE_LABEL, extensions("htm", "html")},
            {ContentLibraryConstants.VIDEO_TYPE_LABEL, extensions("mp4", "m4v", "3gp", "mkv", "webm", "avi", "mov")},
            {ContentLibraryConstants.AUDIO_TYPE_LABEL, extensions("mp3", "wav", "m4a", "aac", "ogg", "flac", "amr")},
    };

    private ProviderRegistry() {
    }

    private static String extensions(final String... extensions) {
        return ".*\\.(" + String.join("|", extensions) + ")";
    }

    /**
     * One entry per file type: display name the type label, key the file name pattern. A new
     * list on every call.
     */
    public static List<SelectableGroup> getProviders() {
        List<SelectableGroup> providers = new ArrayList<>();
        for (String[] fileType : FILE_TYPES) {
            providers.add(new SelectableGroup(fileType[0], fileType[1]));
        }
        return providers;
    }

    /**
     * The choices of the filter screen: folders first, then every file type. A new list on every
     * call.
     */
    public static List<SelectableGroup> getFilters(final Context context) {
        List<SelectableGroup> filters = new ArrayList<>();
        filters.add(new SelectableGroup(context.getString(R.string.filter_folder), FOLDER_FILTER_KEY));
        filters.addAll(getProviders());
        return filters;
    }
}
