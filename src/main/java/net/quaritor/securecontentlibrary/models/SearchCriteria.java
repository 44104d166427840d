/*
 * Collects the parameters of a content search: a query, a folder path, a sort folder, a list of
 * content types, and optional created and modified date ranges. A date range is turned into a
 * start date only when a getter is called. The getter measures back from the current clock and
 * caches the result in createdSince or modifiedSince. Callers therefore get a fresh lower bound on
 * each read instead of one fixed when the range was set.
 */
package net.quaritor.securecontentlibrary.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.quaritor.securecontentlibrary.common.Logger;

/**
 * DTO class to define search criteria.
 * 1. Five different dates range can be set.
 * 2. Folder contnains file types can be specified.
 * 3. Search complete path can be set
 * 4. Query string can be set
 */

public class SearchCriteria {

    /**
     * Pattern exposed for callers. The formatted getters below use their own patterns instead.
     */
    public static final String DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss";

    /**
     * Kept in insertion order and may hold duplicates. joinFileTypes serializes it.
     */
    private final List<ContentType> fileTypes;
    private Folder sortOption;
    private DateRange createdRange;
    private DateRange modifiedRange;
    private String query;
    private String folderPath;
    /**
     * Holds the last start date calculated from createdRange. Any getter overwrites it while a
     * range is set.
     */
    private Date createdSince;
    private Date modifiedSince;

    public SearchCriteria() {
        fileTypes = new ArrayList<>();
    }

    /**
     * Each timeFrom helper changes the Calendar it is given and returns its time, so
     * calculateStartTime must pass a new instance every call.
     */
    private Date timeFromPast24Hours(Calendar calendar) {
        Logger.debug("[SearchDTO][calculateTimeFromPast24Hours] Search : Current Time:"
                + calendar.getTime());
        calendar.add(Calendar.HOUR, -24);
        Date currentTime = calendar.getTime();
        Logger.debug("[SearchDTO][calculateTimeFromPast24Hours] Subtracting Hour from Current Time:"
                + currentTime);
        return currentTime;
    }

    private Date timeFromPastMonth(Calendar calendar) {
        Logger.debug("[SearchDTO][calculateTimeFromPastMonth] Search : Current Time:"
                + calendar.getTime());
        // Calendar clamps the day. From the 31st of a month, one month back lands on the last day
        // of a shorter month.
        calendar.add(Calendar.MONTH, -1);
        Date currentTime = calendar.getTime();
        Logger.debug("[SearchDTO][calculateTimeFromPastMonth] Subtracting Month from Current Time:"
                + currentTime);
        return currentTime;
    }

    private Date timeFromPastYear(Calendar calendar) {
        Logger.debug("[SearchDTO][calculateTimeFromPastYear]Search : Current Time:"
                + calendar.getTime());
        calendar.add(Calendar.YEAR, -1);
        Date currentTime = calendar.getTime();
        Logger.debug("[SearchDTO][calculateTimeFromPastYear] Subtracting Year from Current Time:"
                + currentTime);
        return currentTime;
    }

    /**
     * Maps DateRange codes 1 to 4 to a start time measured back from now. Code 0 (ANY_TIME) and
     * any other code give null, which clears the cached date in the getters.
     */
    private Date calculateStartTime(int dateOption) {
        Calendar calendar = Calendar.getInstance();
        switch (dateOption) {
            case 1:
                return timeFromPast24Hours(calendar);
            case 2:
                return timeFromPastWeek(calendar);
            case 3:
                return timeFromPastMonth(calendar);
            case 4:
                return timeFromPastYear(calendar);
            default:
                return null;
        }
    }

    private Date timeFromPastWeek(Calendar calendar) {

        Logger.debug("[SearchDTO][calculateTimefromPastWeek]Search : Current Time:"
                + calendar.getTime());
        // Subtracting one WEEK_OF_MONTH moves the date back seven days.
        calendar.add(Calendar.WEEK_OF_MONTH, -1);
        Date currentTime = calendar.getTime();
        Logger.debug("[SearchDTO][calculateTimefromPastWeek] Subtracting Week from Current Time:"
                + currentTime);
        return currentTime;
    }

    /**
     * Returns null, not an empty string, when no types were added. Adding types 2 then 5 gives
     * "2,5".
     */
    public String joinFileTypes() {
        String result = null;
        for (ContentType entry : fileTypes) {
            int typeAsInt = entry.getValue();
            if (result == null) {
                result = String.valueOf(typeAsInt);
            } else {
                result += "," + typeAsInt;
            }
        }
        return result;
    }

    /**
     * Recomputed from the current time on every call while a range is set, so two calls can
     * differ. Returns a new Date, so callers cannot change the cached one.
     */
    public Date getCreatedSince() {
        if (this.createdRange != null) {
            this.createdSince = calculateStartTime(this.createdRange.getValue());
        }
        return this.createdSince != null ? new Date(this.createdSince.getTime()) : null;
    }

    /**
     * Refreshes the date the same way as getCreatedSince, then formats it in UTC with a literal T
     * between date and time and no zone suffix. Expects createdSince to be non-null.
     */
    public String getCreatedSinceFormatted() {
        if (this.createdRange != null) {
            this.createdSince = calculateStartTime(this.createdRange.getValue());
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(this.createdSince);
    }

    public Date getModifiedSince() {
        if (this.modifiedRange != null) {
            this.modifiedSince = calculateStartTime(this.modifiedRange.getValue());
        }
        return this.modifiedSince != null ? new Date(this.modifiedSince.getTime()) : null;
    }

    /**
     * Uses a different pattern from the created variant. EEE and MMM take day and month names from
     * the default locale, so the text is not always English.
     */
    public String getModifiedSinceFormatted() {
        if (this.modifiedRange != null) {
            this.modifiedSince = calculateStartTime(this.modifiedRange.getValue());
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(this.modifiedSince);
    }

    public DateRange getCreatedRange() {
        return createdRange;
    }

    public DateRange getModifiedRange() {
        return modifiedRange;
    }

    public Folder getSortOption() {
        return sortOption;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getQuery() {
        return query;
    }

    public void addFileType(ContentType type) {
        fileTypes.add(type);
    }

    public void setCreatedRange(DateRange createdRange) {
        this.createdRange = createdRange;
    }

    public void setModifiedRange(DateRange modifiedRange) {
        this.modifiedRange = modifiedRange;
    }

    public void setSortOption(Folder sortOption) {
        this.sortOption = sortOption;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * These codes 0 to 4 are the values calculateStartTime switches on.
     */
    public enum DateRange {
        ANY_TIME(0),
        PAST_24_HOURS(1),
        PAST_WEEK(2),
        PAST_MONTH(3),
        PAST_YEAR(4);

        private int value;

        DateRange(int value) {
            this.value = value;
        }

        /**
         * Any code outside 1 to 4, including negatives, falls back to ANY_TIME through the shared
         * default case.
         */
        public static DateRange identify(int value) {
            switch (value) {
                case 0:
                default:
                    return ANY_TIME;
                case 1:
                    return PAST_24_HOURS;
                case 2:
                    return PAST_WEEK;
                case 3:
                    return PAST_MONTH;
                case 4:
                    return PAST_YEAR;
            }
        }

        public int getValue() {
            return value;
        }
    }
}
