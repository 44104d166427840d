package com.beldarix.javacontrols;

/**
 * Commands of the viewer's own controls (header, menu, back handling). The engine answers each
 * under the same name; IS_UNSAVED_CHANGES is answered "true" or "false", and SAVE, SAVE_AS and
 * SAVE_AS_PDF with whether the save succeeded. DELETE_DUPLICATE_POPUP_VISIBLE, SLIDE_SHOW_END and
 * CLIPBOARD_MENU_DISMISSED are also reported by the engine on its own.
 */
public enum UIControlAction {
    BACK,
    SAVE,
    SAVE_AS,
    SAVE_AS_PDF,
    SHARE,
    PRINT,
    IS_UNSAVED_CHANGES,
    SEARCH_START,
    SEARCH_NEXT,
    SEARCH_PREV,
    SEARCH_CANCEL,
    REMOVE_CURSOR,
    SHOW_ALL_PAGES,
    HIDE_ALL_PAGES,
    SLIDE_SHOW_START,
    SLIDE_SHOW_END,
    DELETE_DUPLICATE_POPUP_VISIBLE,
    DELETE_DUPLICATE_POPUP_HIDE,
    CLIPBOARD_MENU_DISMISSED
}
