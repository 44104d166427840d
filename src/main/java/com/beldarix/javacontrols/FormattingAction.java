package com.beldarix.javacontrols;

/**
 * Formatting changes sent to the engine, each with a "key:value" style string as extra info, and
 * the query for the fonts the document uses (answered as a comma separated list of quoted names).
 * SET_CELL_TEXT carries the text of the selected sheet cell.
 */
public enum FormattingAction {
    SET_FONT_FAMILY,
    SET_LINE_TYPE,
    SET_CELL_TEXT,
    GET_DOCUMENT_SPECIFIC_FONT_FAMILIES
}
