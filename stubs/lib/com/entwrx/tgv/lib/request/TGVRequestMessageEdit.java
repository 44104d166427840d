/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/**
 * The engine asks the host to send a message with the given attachments. Attachment paths are
 * URL-encoded.
 */
public class TGVRequestMessageEdit extends TGVRequestEvent {

    private final String[] attachments;
    private final String[] mimeTypes;
    private final String to;
    private final String cc;
    private final String bcc;
    private final String message;

    public TGVRequestMessageEdit(String[] attachments, String[] mimeTypes, String to, String cc, String bcc, String message) {
        this.attachments = attachments;
        this.mimeTypes = mimeTypes;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.message = message;
    }

    public String[] getAttachments() {
        return attachments;
    }

    public String[] getMimeTypes() {
        return mimeTypes;
    }

    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public String getMessage() {
        return message;
    }
}
