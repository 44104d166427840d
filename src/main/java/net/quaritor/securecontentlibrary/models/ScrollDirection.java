/*
 * Three scroll states, stopped, moving up or moving down, with no attached values.
 */
package net.quaritor.securecontentlibrary.models;

public enum ScrollDirection {

    STOP,
    UP,
    DOWN
}
