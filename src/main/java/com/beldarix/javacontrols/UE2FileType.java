package com.beldarix.javacontrols;

/**
 * The kind of document open in the viewer, as the engine reports it. Word, Excel, Powerpoint and
 * Pdf can be edited or annotated; the others are only viewed.
 */
public enum UE2FileType {
    Word,
    Excel,
    Powerpoint,
    Pdf,
    Hangul,
    Text,
    Image
}
