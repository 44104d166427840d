package com.beldarix.javacontrols;

/**
 * Formatting of the text at the cursor, as the engine reports it; the font lists preselect its
 * family.
 */
public class FormatInfo {

    private final String fontFamily;

    public FormatInfo(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamily() {
        return fontFamily;
    }
}
