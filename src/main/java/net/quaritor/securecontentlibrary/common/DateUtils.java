/*
 * Converts between epoch milliseconds and text for the date formats of several repository kinds.
 * The pattern for each format is the text of a DateFormatType constant. Parsing goes through
 * parseDate, which picks one private parser per type. It returns 0 for empty text, for types it
 * does not handle and for text that does not parse, so 0 also means "no date". Static helpers
 * format the other way, fixing the locale and sometimes the UTC zone. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package net.quaritor.securecontentlibrary.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class DateUtils {

    /**
     * Formats the current moment with the FILE_PUSH_DATE pattern in the device's default locale
     * and time zone, so month names and the AM/PM marker follow the device language.
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatType.FILE_PUSH_DATE.toString(), Locale.getDefault());
        Date resultDate = new Date(System.currentTimeMillis());
        String resultDateStr = sdf.format(resultDate);
        return resultDateStr;
    }

    /**
     * Gives the same display pattern through Android's DateFormat helper; only formatDateForType
     * calls it.
     */
    private String formatDisplayDate(long dateTime) {
        return android.text.format.DateFormat.format(DateFormatType.FILE_PUSH_DATE.toString(), new Date(dateTime)).toString();
    }

    /**
     * Month and day names always come out in English because of Locale.US, while the time zone
     * stays the device default; formatDateUtc differs only in using UTC.
     */
    public static String formatDate(Date date, String formatPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern, Locale.US);
        return sdf.format(date);
    }

    /**
     * Formats the millisecond value with the WebDAV modified-date pattern and parses it back. That
     * pattern has nothing below seconds, so the result is cut to whole seconds: 12_345 becomes
     * 12_000. Both steps use the default zone, and a parse failure logs a warning and returns 0.
     */
    public static long normalizeWebDavDate(long modifiedDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatType.WEBDAV_MODIFED_DATE.toString(), Locale.ENGLISH);
        String cDate = sdf.format(new Date(modifiedDate));
        long time = 0;
        try {
            Date lDate = sdf.parse(cDate);
            if (lDate != null) {
                time = lDate.getTime();
            }
        } catch (ParseException e) {
            Logger.warn("[DateUtils][getWebDavModifiedDate] Parser Exception raised for Date: " + cDate + " is:" + e);
        }

        return time;
    }

    public long parseDate(DateFormatType formatType, String cDate) {
        long time = 0L;
        // TextUtils.isEmpty is true for null as well as "", so both give 0 without calling a
        // parser; a null formatType with non-empty text throws NullPointerException at the switch.
        if (!TextUtils.isEmpty(cDate)) {
            switch (formatType) {
                case WEBDAV_CREATION_DATE:
                    time = parseWebDavCreatedDate(cDate);
                    break;
                case WEBDAV_MODIFED_DATE:
                    time = parseWebDavModifiedDate(cDate);
                    break;
                case SHAREPOINT_CREATION_DATE:
                    time = parseSharePointCreatedDate(cDate);
                    break;
                case SHAREPOINT_MODIFED_DATE:
                    time = parseSharePointModifiedDate(cDate);
                    break;
                case ONE_DRIVE_CREATION_DATE:
                    time = parseOneDriveDate(cDate);
                    break;
                case ONE_DRIVE_PERSONAL_CREATION_DATE:
                    time = parseDateWithMillis(cDate);
                    break;
                case BOX_CREATION_DATE:
                    time = parseBoxDate(cDate);
                    break;
                // FILE_PUSH_DATE has no parser here and falls through to return 0.
                default:
                    break;
            }
        }
        return time;
    }

    /**
     * Reads cDate with inputFormat in the device's zone and writes it with expectedFormat in UTC,
     * so on a device at UTC+2 the output hour is two lower than the input hour. Null input or text
     * that does not parse gives null, not an empty string.
     */
    public static String reformatDate(String cDate, String inputFormat, String expectedFormat) {
        String formattedDate = null;
        if (cDate != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.US);
                Date lDate = sdf.parse(cDate);
                SimpleDateFormat sdf2 = new SimpleDateFormat(expectedFormat, Locale.US);
                sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (lDate != null) {
                    formattedDate = sdf2.format(lDate);
                }
            } catch (ParseException e) {
                Logger.warn("[DateUtils][getFormattedDate] " +
                        "Parser Exception raised" + e);
            }
        }

        return formattedDate;
    }

    public static String formatDateUtc(Date date, String formatPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    private long parseWebDavCreatedDate(String cDate) {
        return parseIsoDate(cDate);
    }

    /**
     * The pattern stops at seconds, and parse reads only the start of the text, so a zone name
     * after the seconds is not read and the time is taken as UTC. If even the start fails, the
     * text is retried as an ISO date through parseDate.
     */
    private long parseWebDavModifiedDate(String cDate) {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatType.WEBDAV_MODIFED_DATE.toString(), Locale.ENGLISH);
        Date lDate = null;
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            lDate = sdf.parse(cDate);
            if (lDate != null) {
                time = lDate.getTime();
            }
            Logger.debug("[DateUtils][getWebDavModifiedDate] : " + lDate);
        } catch (ParseException e) {
            time = parseDate(DateFormatType.WEBDAV_CREATION_DATE, cDate);
            Logger.warn("[DateUtils][getWebDavModifiedDate] Parser Exception raised for Date: " + cDate + " is:" + e);
        }
        // A successful parse sets lDate, and its value is returned; otherwise time holds the
        // fallback result, which is 0 if that fallback also failed.
        return lDate != null ? lDate.getTime() : time;
    }

    private long parseSharePointCreatedDate(String cDate) {
        return parseIsoDate(cDate);
    }

    /**
     * Text shorter than 19 characters is parsed whole, and gives 0 if it doesn't parse. The first 19 characters are
     * exactly yyyy-MM-dd'T'HH:mm:ss, so a suffix such as ".123Z" or "+01:00" is cut off and the
     * rest is read as UTC.
     */
    private long parseIsoDate(@NotNull String cDate) {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatType.SHAREPOINT_CREATION_DATE.toString());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date lDate = null;
        try {
            lDate = sdf.parse(cDate.substring(0, Math.min(19, cDate.length())));
            Logger.debug("[DateUtils][getTime] " + lDate);
        } catch (ParseException e) {
            Logger.warn("[DateUtils][getTime] Parser Exception raised for Date: " + cDate + " is:" + e);
        }
        return lDate != null ? lDate.getTime() : time;
    }

    private long parseSharePointModifiedDate(String cDate) {
        return parseIsoDate(cDate);
    }

    /**
     * Expects a literal Z straight after the seconds, read as UTC. Text with a fraction such as
     * ".123Z" fails at the dot and gives 0; the personal-account type routes such text to
     * parseDateWithMillis.
     */
    private long parseOneDriveDate(String cDate) {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatType.ONE_DRIVE_CREATION_DATE.toString());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date lDate = null;
        try {
            lDate = sdf.parse(cDate);
            Logger.debug("[DateUtils][getTime] " + lDate);
        } catch (ParseException e) {
            Logger.warn("[DateUtils][getTime] Parser Exception raised for Date: " + cDate + " is:" + e);
        }
        return lDate != null ? lDate.getTime() : time;
    }

    /**
     * Uses its own pattern with a seconds fraction before a literal Z, not the enum's pattern, so
     * text without the fraction gives 0.
     */
    private long parseDateWithMillis(String cDate) {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date lDate = null;
        try {
            lDate = sdf.parse(cDate);
            Logger.debug("[DateUtils][getTime] " + lDate);
        } catch (ParseException e) {
            Logger.warn("[DateUtils][getTime] Parser Exception raised for Date: " + cDate + " is:" + e);
        }
        return lDate != null ? lDate.getTime() : time;
    }

    /**
     * The pattern ends in a zone field, so the offset written at the end of the text decides the
     * instant.
     */
    private long parseBoxDate(String cDate) {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatType.BOX_CREATION_DATE.toString());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date lDate = null;
        try {
            lDate = sdf.parse(cDate);
            Logger.debug("[DateUtils][getTime] " + lDate);
        } catch (ParseException e) {
            Logger.warn("[DateUtils][getTime] Parser Exception raised for Date: " + cDate + " is:" + e);
        }
        return lDate != null ? lDate.getTime() : time;
    }

    /**
     * A dateTime of 0, which the parsers return for "no date", yields "" for every type; only
     * FILE_PUSH_DATE produces text.
     */
    public String formatDateForType(DateFormatType formatType, long dateTime) {
        String formattedDate = "";

        if (dateTime != 0) {
            switch (formatType) {
                case FILE_PUSH_DATE:
                    formattedDate = formatDisplayDate(dateTime);
                    break;

                case WEBDAV_CREATION_DATE:
                case WEBDAV_MODIFED_DATE:
                case SHAREPOINT_CREATION_DATE:
                case SHAREPOINT_MODIFED_DATE:
                default:
                    break;
            }
        }
        return formattedDate;
    }

    /**
     * Several constants share one pattern. The methods above read each pattern through toString,
     * so changing a constant's text changes how they parse or show that type.
     */
    public enum DateFormatType {
        WEBDAV_CREATION_DATE("yyyy-MM-dd'T'HH:mm:ss"),
        WEBDAV_MODIFED_DATE("EEE, dd MMM yyyy HH:mm:ss"),
        SHAREPOINT_CREATION_DATE("yyyy-MM-dd'T'HH:mm:ss"),
        SHAREPOINT_MODIFED_DATE("yyyy-MM-dd'T'HH:mm:ss"),
        FILE_PUSH_DATE("MMM dd, yyyy hh:mm a"),
        ONE_DRIVE_CREATION_DATE("yyyy-MM-dd'T'HH:mm:ss'Z'"),
        ONE_DRIVE_PERSONAL_CREATION_DATE("yyyy-MM-dd'T'HH:mm:ss'Z'"),
        BOX_CREATION_DATE("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

        private final String dateFormat;

        DateFormatType(final String dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public String toString() {
            return dateFormat;
        }
    }
}
