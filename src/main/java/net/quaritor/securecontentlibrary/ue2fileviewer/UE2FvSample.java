package net.quaritor.securecontentlibrary.ue2fileviewer;

/**
 * Names of the views the viewer can open a document in, passed as the ordinal in the "VIEW" extra.
 */
public final class UE2FvSample {

    private UE2FvSample() {
    }

    public enum ViewType {
        DOCUMENT_INFO_VIEW,
        DOCUMENT_PRINT_VIEW,
        DOCUMENT_SLIDESHOW_VIEW
    }
}
