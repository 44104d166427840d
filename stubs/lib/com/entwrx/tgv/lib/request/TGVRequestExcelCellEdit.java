/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.request;

/** The engine asks for a sheet cell's new text; the response is that text. */
public class TGVRequestExcelCellEdit extends TGVRequestEvent {

    private final String cellText;

    public TGVRequestExcelCellEdit(String cellText) {
        this.cellText = cellText;
    }

    public String getCellText() {
        return cellText;
    }

    public void setResponse(String response) {
        setResponseText(response);
    }
}
