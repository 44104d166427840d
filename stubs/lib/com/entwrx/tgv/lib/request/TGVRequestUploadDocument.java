/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** The engine asks the host to upload the saved document (from its temporary copy). */
public class TGVRequestUploadDocument extends TGVRequestEvent {

    private final String fileNameOriginal;
    private final String fileNameTemp;
    private final String mime;
    private final TGVRequestUploadDocumentType type;
    private String fileNameNew;

    public TGVRequestUploadDocument(String fileNameOriginal, String fileNameTemp, String mime, TGVRequestUploadDocumentType type) {
        this.fileNameOriginal = fileNameOriginal;
        this.fileNameTemp = fileNameTemp;
        this.mime = mime;
        this.type = type;
    }

    public String getFileNameOriginal() {
        return fileNameOriginal;
    }

    public String getFileNameTemp() {
        return fileNameTemp;
    }

    public String getMime() {
        return mime;
    }

    public TGVRequestUploadDocumentType getType() {
        return type;
    }

    public void setFileNameNew(String fileNameNew) {
        this.fileNameNew = fileNameNew;
    }
}
