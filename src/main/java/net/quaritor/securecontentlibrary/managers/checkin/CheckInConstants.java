/*
 * Declares an empty final class with no constants or other members.
 */
package net.quaritor.securecontentlibrary.managers.checkin;

public final class CheckInConstants {
}
