/*
 * Notified when something is shown or when it is hidden.
 */
package net.quaritor.securecontentlibrary.contracts;

public interface VisibilityListener {
    void onShow();
    void onHide();
}
