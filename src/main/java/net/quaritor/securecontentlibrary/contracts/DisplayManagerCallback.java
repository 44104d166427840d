package net.quaritor.securecontentlibrary.contracts;

/**
 * The ContentListener that a screen sets on DisplayManager to receive fetched folders.
 */
public interface DisplayManagerCallback extends ContentListener {
}
