/*
 * Declares an empty final class with no declared fields or methods.
 */
package net.quaritor.securecontentlibrary.ui;

public final class ReservedUiMarkerD {
}
