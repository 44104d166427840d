/*
 * Carries a OneDrive file's content stream together with the DriveItem it belongs to. The stream
 * accessors override those of ContentCreationContext and use this class's own field. The
 * constructor sets nothing, so both values stay null until their setters run.
 */
package net.quaritor.securecontentlibrary.repository.onedrive;

import java.io.InputStream;

import net.quaritor.securecontentlibrary.models.ContentCreationContext;
import net.quaritor.securecontentlibrary.parser.collation.onedrivejsonmodel.DriveItem;

/**
 * Holds the content stream of a OneDrive file together with its drive item
 */
public class OneDriveFileContent extends ContentCreationContext {

    private InputStream stream;
    private DriveItem item;

    public OneDriveFileContent() {

    }

    @Override
    public InputStream getInputStream() {
        return stream;
    }

    @Override
    public void setInputStream(InputStream aStream) {
        this.stream = aStream;
    }

    public DriveItem getItem() {
        return item;
    }

    public void setItem(DriveItem item) {
        this.item = item;
    }
}
