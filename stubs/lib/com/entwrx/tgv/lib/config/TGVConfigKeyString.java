/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.config;

/** Names of the engine settings the host sets in TGVConfig. */
public final class TGVConfigKeyString {
    public static final String PicselConfig_emailSupported = "PicselConfig_emailSupported";
    public static final String PicselConfig_printingSupported = "PicselConfig_printingSupported";
    public static final String PicselConfig_docEditable = "PicselConfig_docEditable";
    public static final String PicselConfig_columnResizable = "PicselConfig_columnResizable";
    public static final String PicselConfig_saveAs = "PicselConfig_saveAs";
    public static final String PicselConfig_allowSave = "PicselConfig_allowSave";
    public static final String PicselConfig_allowUpload = "PicselConfig_allowUpload";
    public static final String PicselConfig_allowUploadAs = "PicselConfig_allowUploadAs";
    public static final String PicselConfig_allowPdfExport = "PicselConfig_allowPdfExport";
    public static final String PicselConfig_allowClipboard = "PicselConfig_allowClipboard";
    public static final String PicselConfig_startedWithTempFile = "PicselConfig_startedWithTempFile";
    public static final String PicselConfig_hasMenuButton = "PicselConfig_hasMenuButton";
    public static final String PicselConfig_appMarketUrl = "PicselConfig_appMarketUrl";
    public static final String PicselConfig_appMarketRateUrl = "PicselConfig_appMarketRateUrl";
    public static final String PicselConfig_cameraSupported = "PicselConfig_cameraSupported";
    public static final String DispmanPageBufferSize = "DispmanPageBufferSize";
    public static final String Picsel_HQCacheWidth = "Picsel_HQCacheWidth";
    public static final String Picsel_HQCacheHeight = "Picsel_HQCacheHeight";
    public static final String PicselInt_wanderThreshold = "PicselInt_wanderThreshold";
    public static final String Picsel_resourcePath = "Picsel_resourcePath";
    public static final String Picsel_settingsPath = "Picsel_settingsPath";
    public static final String Picsel_userDocumentsFolder = "Picsel_userDocumentsFolder";
    public static final String Picsel_inlineTextEntry = "Picsel_inlineTextEntry";

    private TGVConfigKeyString() {
    }
}
