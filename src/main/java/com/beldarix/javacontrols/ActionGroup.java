package com.beldarix.javacontrols;

/**
 * The kind of an Action: a command of the viewer's own controls, a formatting change of the
 * document, or a request for information about it. The engine receives the group's name with each
 * command and answers under it.
 */
public enum ActionGroup {
    UI_CONTROLS,
    FORMATTING,
    REQUEST_INFO
}
