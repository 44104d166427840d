package net.quaritor.securecontentlibrary.modules;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Comparator;

import app.remote.model.MandatoryFile;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;

/**
 * The {@code SortModule} holds the sort the user chose in the sort dialog (the sort type, stored
 * as the dialog row's text, and the direction) and gives the comparator that orders the listed
 * folders and files by it. Equal keys fall back to the name, so the order is stable to the eye.
 */
public final class SortModule {

    private final Context context;
    private String sortType;
    private boolean ascending = true;

    @Inject
    public SortModule(Context context) {
        this.context = context;
        this.sortType = context.getString(R.string.sort_by_name);
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    /**
     * Sorts by a key that is no row of the sort dialog, such as the priority of mandatory files.
     */
    public void setSortKey(String sortKey) {
        setSortType(sortKey);
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * The comparator of the current sort type and direction; an unknown type sorts by name.
     */
    public Comparator<ContentEntity> getComparator() {
        final Comparator<ContentEntity> byName = new Comparator<ContentEntity>() {
            @Override
            public int compare(ContentEntity first, ContentEntity second) {
                return first.compareTo(second);
            }
        };
        Comparator<ContentEntity> comparator;
        if (sortType.equals(context.getString(R.string.sort_by_modified_date))) {
            comparator = new Comparator<ContentEntity>() {
                @Override
                public int compare(ContentEntity first, ContentEntity second) {
                    return Long.compare(first.getModifiedTime(), second.getModifiedTime());
                }
            };
        } else if (sortType.equals(context.getString(R.string.sort_created_date))) {
            comparator = new Comparator<ContentEntity>() {
                @Override
                public int compare(ContentEntity first, ContentEntity second) {
                    return Long.compare(first.getCreationTime(), second.getCreationTime());
                }
            };
        } else if (sortType.equals(context.getString(R.string.sort_by_size))) {
            comparator = new Comparator<ContentEntity>() {
                @Override
                public int compare(ContentEntity first, ContentEntity second) {
                    return Long.compare(first.getSize(), second.getSize());
                }
            };
        } else if (sortType.equals(context.getString(R.string.sort_by_type))) {
            comparator = new Comparator<ContentEntity>() {
                @Override
                public int compare(ContentEntity first, ContentEntity second) {
                    return extensionOf(first).compareTo(extensionOf(second));
                }
            };
        } else if (sortType.equals(context.getString(R.string.sort_by_priority))) {
            comparator = new Comparator<ContentEntity>() {
                @Override
                public int compare(ContentEntity first, ContentEntity second) {
                    return Integer.compare(priorityOf(first), priorityOf(second));
                }
            };
        } else {
            comparator = byName;
        }
        final Comparator<ContentEntity> sortComparator = comparator;
        return new Comparator<ContentEntity>() {
            @Override
            public int compare(ContentEntity first, ContentEntity second) {
                int result = sortComparator.compare(first, second);
                if (result == 0 && sortComparator != byName) {
                    result = byName.compare(first, second);
                }
                return ascending ? result : -result;
            }
        };
    }

    /**
     * Folders have no type, so they sort by name among themselves.
     */
    private static String extensionOf(ContentEntity entity) {
        String name = entity.getName();
        if (entity instanceof Folder || name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    /**
     * The order the configuration gives a mandatory file or folder; other entries come last.
     */
    private static int priorityOf(ContentEntity entity) {
        MandatoryFile mandatoryFile = null;
        if (entity instanceof RepoFile) {
            mandatoryFile = ((RepoFile) entity).getMandatoryFile();
        } else if (entity instanceof Folder) {
            mandatoryFile = ((Folder) entity).getMandatoryInfo();
        }
        return mandatoryFile != null ? mandatoryFile.getOrder() : Integer.MAX_VALUE;
    }
}
