/*
 * No-argument signal that a fragment is ready for use.
 */
package net.quaritor.securecontentlibrary.contracts;

public interface FragmentReadyListener {
    void fragmentIsReady();
}
