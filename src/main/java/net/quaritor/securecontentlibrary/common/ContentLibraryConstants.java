/*
 * Collects the string and number constants the app shares: content-provider URIs, URL pieces for
 * Microsoft Graph, SharePoint, Box and Nextcloud/WebDAV, HTTP header names and values, date and
 * size format patterns, settings and preference keys, intent actions, task-group names and numeric
 * codes. Nothing here holds state or runs logic. Callers build requests by joining these pieces,
 * so the leading or trailing slash, quote, "?" or "&" on each piece decides what may come before
 * or after it. A static final String or primitive set from a constant expression is inlined into
 * every class that reads it, so a changed value only reaches code recompiled against it.
 */
package net.quaritor.securecontentlibrary.common;

/**
 * The class is final and its constructor private, so it is neither subclassed nor instantiated and
 * every member is reached statically.
 */
public final class ContentLibraryConstants {

    /**
     * ReportRecordKeys and RecordKeys both hold "record", so code comparing against either one
     * matches the same text.
     */
    public static final class ReportRecordKeys {
        public static String RECORD_TYPE = "record";
    }

    public static final class RecordKeys {
        public static String RECORD_TYPE = "record";
    }

    /**
     * Ends in "/" so a folder name can be appended directly: "All Files/" + "Reports" gives "All
     * Files/Reports".
     */
    public static final String ALL_FILES_PREFIX = "All Files/";

    /**
     * Ends in "/", so a path segment is appended to it with no extra separator to form the full
     * content URI.
     */
    public static final String DEBUG_REPORT_URI_PREFIX = "content://net.quaritor.mobicontrol.contentvault.debugreport/";
    /**
     * The agent's provider of the app's configuration: CONFIGURATION_PATH gives one row whose
     * CONFIGURATION_COLUMN holds the configuration XML; DEVICE_INFO_PATH and SUPPORT_INFO_PATH give
     * device_info_key/device_info_value rows (device facts, support contact).
     */
    public static final String CONFIGURATION_URI_PREFIX = "content://net.quaritor.mobicontrol.contentvault.configuration/";
    /**
     * Each of these three paths is joined to CONFIGURATION_URI_PREFIX with no separator, since the
     * prefix already ends in "/", and picks one of the row sets described above.
     */
    public static final String CONFIGURATION_PATH = "configuration";
    public static final String DEVICE_INFO_PATH = "deviceinfo";
    public static final String SUPPORT_INFO_PATH = "supportinfo";
    public static final String CONFIGURATION_COLUMN = "configuration_xml";
    /**
     * Fields of an interface are implicitly public, static and final, so ENABLE_SCREEN_CAPTURE is
     * a constant just like the class fields around it.
     */
    public interface ScreenCaptureSettings {
        String ENABLE_SCREEN_CAPTURE = "ENABLESCREENCAPTURE";
    }
    /**
     * Unlike the prefixes above this URI has no trailing slash, so a child path needs a SLASH
     * between it and the URI.
     */
    public static final String FILES_PROVIDER_URI = "content://net.quaritor.hub/files";

    // the prefixes used to identify the resource source
    public static final String FOLDERS_PREFIX = "folders/";
    /**
     * Both source prefixes end in "/", so the identifier after one is taken with
     * substring(prefix.length()); EMPTY_PREFIX, being "", satisfies startsWith for every string.
     */
    public static final String FILES_PREFIX = "files/";

    public static final String EMPTY_PREFIX = "";

    public static final String DEVICE_NAME_LABEL = "Device";

    public static final String USERS_ME_PATH = "users/me";
    /**
     * Package name of the platform's own app store client.
     */
    public static final String VENDING_PACKAGE = "com.android.vending";
    public static final String SURF_PACKAGE = "net.quaritor.surf";
    public static final String CONTENT_LIBRARY_NAME = "Content Library";
    public static final String READ_FILE_ACTION = "read_file";
    public static final String TEMPORARY_DOWNLOAD_NAME = "temporaryDownload";

    public static final String DOWNLOAD_ACTION_NAME = "download";
    public static final String EDIT_ACTION_NAME = "edit";
    public static final String SUCCESS = "success";

    /**
     * The char forms below have String twins (EQUALS, AMPERSAND, SLASH); in Java, '=' + '&' adds
     * the two char codes as ints, so char constants only join text when appended to a String or
     * StringBuilder.
     */
    public static final char EQUALS_CHAR = '=';
    public static final char AMPERSAND_CHAR = '&';
    public static final String APP_VERSION = "2025.0.0";
    // Separators
    public static final char SLASH_CHAR = '/';
    /**
     * String.split takes a regex, but none of space, comma, "&" or "=" is a regex metacharacter,
     * so splitting on these constants splits on the literal character.
     */
    public static final String SPACE = " ";
    public static final String COMMA = ",";
    public static final String AMPERSAND = "&";
    public static final String EQUALS = "=";
    /**
     * NONE_VALUE, NOT_FOUND_INDEX, INVALID_ID, INVALID_INDEX and UNSET_VALUE are all -1, the value
     * String.indexOf and List.indexOf return when nothing is found, so all of them compare equal
     * to each other and to such results.
     */
    public static final int NONE_VALUE = -1;

    /**
     * Holds no trailing space, so an Authorization value is built as BEARER_PREFIX + SPACE +
     * token, giving "Bearer abc" for token "abc"; BEARER_PREFIX_ALT holds the same text.
     */
    public static final String BEARER_PREFIX = "Bearer";
    public static final String BEARER_PREFIX_ALT = "Bearer";
    /**
     * HTTP header names are case-insensitive, so AUTH_HEADER and the lowercase
     * AUTHORIZATION_HEADER name one header, as do ACCEPT_HEADER and RequestKeys.ACCEPT_HEADER; a
     * case-sensitive map of response headers would still treat them as different keys.
     */
    public static final String AUTH_HEADER = "Authorization";
    /**
     * SharePoint's REST API expects this form-digest header on POST requests such as checkout,
     * check-in and upload; the digest value comes from a request of its own.
     */
    public static final String REQUEST_DIGEST_HEADER = "X-RequestDigest";
    /**
     * With odata=verbose SharePoint wraps the JSON body in a "d" object and collections in
     * "results" arrays, the keys held in SharePointJsonKeys.
     */
    public static final String ODATA_ACCEPT = "application/json; odata=verbose";
    /**
     * Accept-Encoding value that offers the server gzip or deflate compressed responses.
     */
    public static final String GZIP_DEFLATE = "gzip, deflate";
    public static final String UTF8_CHARSET = "utf-8";
    /**
     * Starts with "')" to close the quoted path literal that SHAREPOINT_FOLDER_PATH_PREFIX opens,
     * then expands the folder's files, its subfolders and each file's checked-out user in one
     * response: prefix + "/Shared Documents" + suffix gives getfolderbyserverrelativeurl('/Shared
     * Documents')/?$expand=Files,Folders,Files/CheckedOutByUser.
     */
    public static final String SHAREPOINT_EXPAND_SUFFIX =
            "')/?$expand=Files,Folders,Files/CheckedOutByUser";
    /**
     * Starts with "?", so it can only begin a query string; after an existing query the same
     * expand option would follow "&".
     */
    public static final String CHECKED_OUT_EXPAND_QUERY = "?$expand=CheckedOutByUser";
    /**
     * The Java literal "\\" is one backslash character; as a regex, for example in replaceAll or
     * split, a lone backslash is an incomplete escape, so literal handling needs String.replace or
     * Pattern.quote.
     */
    public static final String BACKSLASH_STRING = "\\";
    /**
     * The folder path placed between these quotes is server-relative, starting with "/" after the
     * host rather than being a full URL.
     */
    public static final String SHAREPOINT_FOLDER_PATH_PREFIX =
            "/_api/web/getfolderbyserverrelativeurl('";

    // Graph API URLs
    public static final String GRAPH_DRIVE_ROOT_URL =
            "https://graph.microsoft.com/v1.0/me/drive/root:";
    /**
     * Item-id addressing: the item id follows the trailing slash, as in items/{id}/children, while
     * GRAPH_DRIVE_ROOT_URL above ends in "root:" for path addressing; GRAPH_ITEMS_BASE_URL holds
     * the same text as this field.
     */
    public static final String GRAPH_DRIVE_ITEMS_URL =
            "https://graph.microsoft.com/v1.0/me/drive/items/";
    /**
     * Appended after an item address to start a resumable upload; the session the server returns
     * supplies the URL that the file bytes are then sent to.
     */
    public static final String CREATE_UPLOAD_SESSION_SUFFIX = "/createUploadSession";
    /**
     * Closes a colon path address and lists that folder's children: GRAPH_DRIVE_ROOT_URL + "/Docs"
     * + this suffix gives root:/Docs:/children.
     */
    public static final String CHILDREN_PATH_SUFFIX = ":/children";
    public static final String SEARCH_QUERY_PREFIX = "search?query=";
    public static final String SLASH = "/";
    /**
     * Same single backslash as BACKSLASH_STRING.
     */
    public static final String BACKSLASH = "\\";
    /**
     * EMPTY_STRING, EMPTY_PREFIX, EMPTY_STRING_ALT and WebDavProperties.EMPTY are all "" and equal
     * to each other.
     */
    public static final String EMPTY_STRING = "";
    /**
     * Opens a colon path address relative to GRAPH_BASE_URL, so GRAPH_BASE_URL + this +
     * "Docs/a.txt" addresses that file by path; DRIVE_ROOT_FOLDER_PATH, with "/" in place of ":/",
     * addresses the root item itself and takes a segment such as "children".
     */
    public static final String DRIVE_ROOT_PATH_PREFIX = "me/drive/root:/";
    public static final String DRIVE_ROOT_FOLDER_PATH = "me/drive/root/";
    /**
     * Starts with "/" and ends with ":", so it follows a segment such as ME_SEGMENT and precedes a
     * "/"-led path: "me" + this + "/Docs" gives me/drive/root:/Docs.
     */
    public static final String DRIVE_ROOT_SUFFIX = "/drive/root:";
    public static final String GRAPH_BASE_URL = "https://graph.microsoft.com/v1.0/";

    // Box API URLs
    public static final String BOX_API_URL = "https://api.box.com/2.0/";
    /**
     * Uploads go to a different host from BOX_API_URL; both end in "/", so a resource path such as
     * "files/content" is appended with no leading slash.
     */
    public static final String BOX_UPLOAD_URL = "https://upload.box.com/api/2.0/";
    /**
     * Appended after "folders/" plus a folder id on BOX_API_URL; fields trims each entry to the
     * attributes listed, and limit=1000 is the page size, with OFFSET_PARAM stepping through later
     * pages, offset=1000 being the second page.
     */
    public static final String BOX_FOLDER_ITEMS_QUERY =
            "/items?fields=created_at,modified_at,path_collection,name,size&limit=1000";

    // Query parameters
    public static final String TOP_5000_QUERY = "?$top=5000";
    /**
     * Starts with "&", so it continues a query that already has "?"; it asks for up to 200 file
     * results per page with the listed fields and ends in "ancestor_folder_ids=", so the folder id
     * to search beneath goes last, as in ancestor_folder_ids=12345.
     */
    public static final String SEARCH_FIELDS_SUFFIX =
            "&fields=created_at,modified_at,path_collection,name,size&limit=200&type=file&ancestor_folder_ids=";
    /**
     * Like the other "&"-led pieces, these two follow an existing query; they narrow a search to
     * folders or to files and return only path_collection and name.
     */
    public static final String FOLDER_FILTER_QUERY = "&fields=path_collection,name&type=folder";
    public static final String FILE_FILTER_QUERY = "&fields=path_collection,name&type=file";
    /**
     * Both end in "=" and take a number next; offset counts items, not pages, so with pages of 200
     * counted from 0, page 2 starts at offset=400.
     */
    public static final String LIMIT_PARAM = "&limit=";
    public static final String OFFSET_PARAM = "&offset=";

    /**
     * PATH_SEPARATOR, SLASH and SLASH_CHAR all hold "/", which on Android is also the file-system
     * path separator.
     */
    public static final String PATH_SEPARATOR = "/";

    public static final String ME_SEGMENT = "me";

    public static final String GRAPH_ITEMS_BASE_URL =
            "https://graph.microsoft.com/v1.0/me/drive/items/";
    /**
     * Plain label text, kept apart from the JSON and XML keys in the nested classes further down.
     */
    public static final String NAME_LABEL = "Name";
    public static final String RESPONSE_XML_FILE = "response.xml";
    public static final String SEARCH_XML_FILE = "search.xml";
    public static final String SEARCH_RESPONSE_NAME = "SearchResponse";
    public static final String TYPE_LABEL = "Type";
    public static final String SIZE_LABEL = "Size";
    public static final String LAST_MODIFIED_LABEL = "Last Modified Date";
    public static final String CREATION_DATE_LABEL = "Creation Date";
    public static final String SCL_BANNER = "!!!! <. **&&SCL&&** .> !!!!";
    public static final String DOCUMENT_TYPE_LABEL = "Document";
    public static final String PDF_TYPE_LABEL = "PDF";
    public static final String TEXT_TYPE_LABEL = "Text";
    public static final String PRESENTATIONS_TYPE_LABEL = "Presentations";
    public static final String SPREADSHEETS_TYPE_LABEL = "Spreadsheets";
    public static final String IMAGES_TYPE_LABEL = "Images";
    public static final String HTML_TYPE_LABEL = "HTML";
    public static final String VIDEO_TYPE_LABEL = "Video";
    public static final String AUDIO_TYPE_LABEL = "Audio";
    public static final String UNKNOWN_TYPE_LABEL = "Unknown";
    /**
     * EMPTY_STRING_ALT repeats EMPTY_STRING.
     */
    public static final String EMPTY_STRING_ALT = "";
    // Size constants
    public static final String BYTES_UNIT_SYMBOL = "B";
    /**
     * Size text is a number and a unit joined by SPACE, as ZERO_BYTES shows; the units step by
     * 1024 (KB_SIZE through TB_SIZE), not by 1000.
     */
    public static final String ZERO_BYTES = "0 B";

    /**
     * The unit labels run in order, each 1024 times the one before; a 1536-byte size is 1536 /
     * 1024 = 1.5 KB, and 1,048,576 bytes is exactly 1 MB.
     */
    public static final String KB_LABEL = "KB";
    public static final String MB_LABEL = "MB";
    public static final String GB_LABEL = "GB";
    public static final String TB_LABEL = "TB";
    public static final int NOT_FOUND_INDEX = -1;
    public static final int MINUS_TWO = -2;
    // Request/Response Keys
    public static final String CHILDREN_KEY = "children";

    public static final String EDIT_MODE_REQUIRED_KEY = "edit_mode_required";
    /**
     * Snake-case keys; a lookup matches their exact text, so the same string must be used wherever
     * the value is written and where it is read.
     */
    public static final String REPO_ACCESS_TOKEN_KEY = "repo_access_token";
    public static final String ACCEPT_HEADER = "accept";
    public static final String APPLICATION_JSON = "application/json";
    /**
     * ACCEPT_SHAREPOINT holds the same "accept" text as ACCEPT_HEADER.
     */
    public static final String ACCEPT_SHAREPOINT = "accept";
    public static final String AUTHORIZATION_HEADER = "authorization";
    public static final String COMMAND_KEY = "command";
    public static final String DATA_KEY = "data";

    public static final String REPO_USERNAME_KEY = "repo_username";

    /**
     * Intent action strings are matched by exact text against any intent filter or receiver
     * registered for them, so the value, not the field name, has to stay in step with every sender
     * and receiver.
     */
    public static final String UPDATE_DOWNLOAD_ACTION = "com.scl.ACTION_DOWNLOAD_UPDATE";
    public static final String FOLDER_PUSH_UI_ACTION = "net.quaritor.securecontentlibrary.FOLDER_PUSH_UI";
    public static final String FAVORITE_ACTIVITY_NAME = "FavoriteListActivity";
    public static final String CONTENT_LIBRARY_SERVICE_ACTION =
            "net.quaritor.mobicontrol.contentlibrary.GET_CONTENT_LIBRARY_API_SERVICE";

    /**
     * Same text as the platform's ConnectivityManager.CONNECTIVITY_ACTION broadcast, which is sent
     * when network connectivity changes.
     */
    public static final String  CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final String LAUNCHED_FROM_LOGIN_KEY = "launchedFromLoginScreen";

    public static final String DEBUG_FOLDER_KEY = "debugFolder";
    public static final String MY_LIBRARY_MAPPING_URI_KEY = "my_library_mapping_uri";

    public static final String FAVORITE_MAPPING_URI_KEY = "favoriteMappingUri";
    public static final String MANDATORY_MAPPING_URI_KEY = "mandatory_mapping_uri";


    // Parcel Keys
    public static final String CONTENT_PARCEL_KEY = "contentParcelKey";

    public static final int CODE_690 = 690;
    public static final int CODE_800 = 800;
    public static final int CODE_300 = 300;
    public static final String SERVER_URL_KEY = "serverUrl";

    public static final int CODE_500 = 500;

    public static final int CODE_2000 = 2000;
    public static final int CODE_2001 = 2001;
    public static final int CODE_2002 = 2002;
    public static final int CODE_2003 = 2003;
    public static final int CODE_2004 = 2004;
    public static final int CODE_2005 = 2005;
    public static final int CODE_2006 = 2006;
    public static final int CODE_2008 = 2008;
    public static final int CODE_2021 = 2021;
    public static final int CODE_2022 = 2022;
    public static final int CODE_2023 = 2023;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1000 = 1000;

    public static final int CODE_502 = 502;
    public static final int CODE_678 = 678;
    public static final int CODE_1002 = 1002;
    /**
     * Holds 1001 like CODE_1001 and KB_CODE_1001; because the values are equal, a switch cannot
     * list two of them as separate cases, since a duplicate case label does not compile.
     */
    public static final int CODE_1001_ALT = 1001;
    public static final int CODE_400 = 400;
    public static final int CODE_200 = 200;
    public static final int CODE_44 = 44;
    public static final int CODE_12 = 12;
    public static final int CODE_17 = 17;
    /**
     * Equal to CODE_17, so the two cannot be told apart at run time.
     */
    public static final int CODE_17_ALT = 17;

    public static final String FILE_REFRESH_ACTION = "ACTION_MANDATORY_FILE_REFRESH_EVENT";

    public static final int BUFFER_4 = 4;
    public static final int BUFFER_2 = 2;
    public static final int BUFFER_1 = 1;
    public static final int BUFFER_16 = 16;
    public static final int BUFFER_32 = 32;
    public static final int BUFFER_128 = 128;
    public static final int BUFFER_256 = 256;
    /**
     * 8192 is 8 * 1024 bytes, 8 KiB; in a stream copy loop each read then returns at most this
     * many bytes.
     */
    public static final int BUFFER_SIZE_8192 = 8192;

    public static final int ZERO_VALUE = 0;
    /**
     * ZERO_VALUE_ALT is the same 0 as ZERO_VALUE.
     */
    public static final int ZERO_VALUE_ALT = 0;
    /**
     * With integer math, multiply by 100 before dividing: 512 * 100 / 2048 = 25, while 512 / 2048
     * * 100 truncates to 0.
     */
    public static final int PERCENT_100 = 100;

    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;

    public static final int ORDER_1 = 1;
    public static final int ORDER_2 = 2;
    public static final int ORDER_3 = 3;
    public static final int ORDER_4 = 4;

    public static final int COUNT_2 = 2;
    public static final int COUNT_3 = 3;
    /**
     * Equal to COUNT_3, so one switch cannot list both as cases.
     */
    public static final int COUNT_3_ALT = 3;
    public static final int COUNT_8 = 8;
    public static final int MINUS_24 = -24;

    public static final int SENTINEL_ID = -121212121;
    public static final int ID_123 = 123;
    public static final int ID_1234 = 1234;
    public static final int ID_123456 = 123456;
    public static final int ID_1234567 = 1234567;
    public static final int ID_12345678 = 12345678;
    public static final int ID_123456789 = 123456789;
    public static final int ID_123456891 = 123456891;

    /**
     * "DeviceId" here and in CredentialKeys is one key, while DeviceInfoKeys.DEVICE_ID is
     * "deviceId"; lookups are case-sensitive, so those two are different keys.
     */
    public static final String DEVICE_ID_KEY = "DeviceId";
    public static final String DEVICE_TYPE_KEY = "DeviceType";


    /**
     * SQLite clause placed after a column or ORDER BY term; NOCASE folds only ASCII letters, so
     * "a" and "A" compare equal but an accented capital does not match its lowercase form.
     */
    public static final String COLLATE_NOCASE_CLAUSE = "COLLATE NOCASE";
    /**
     * Java regex inline flag: "(?i)" + "report" matches the rest of the pattern
     * case-insensitively, by default only for ASCII letters unless the u flag is added as "(?iu)".
     */
    public static final String CASE_INSENSITIVE_FLAG = "(?i)";

    public static final int INVALID_ID = -1;
    public static final int INVALID_INDEX = -1;
    public static final int UNSET_VALUE = -1;

    public static final String FILE_DETAIL_LAUNCHED_KEY = "file_detail_launched";

    // Size Constants
    public static final long KB_SIZE = 1024L;
    /**
     * Computed in long because KB_SIZE is a long: MB_SIZE is 1,048,576 and GB_SIZE is
     * 1,073,741,824, while TB_SIZE is 1024^4 = 1,099,511,627,776, above Integer.MAX_VALUE of
     * 2,147,483,647, so the same product in int would overflow.
     */
    public static final long MB_SIZE = KB_SIZE * 1024;
    public static final long GB_SIZE = MB_SIZE * 1024;
    public static final long TB_SIZE = GB_SIZE * 1024;
    /**
     * KB_INT is the int form of KB_SIZE, for arithmetic that stays in int.
     */
    public static final int KB_INT = 1024;
    /**
     * DecimalFormat pattern: commas group every three digits, at least one integer digit is shown
     * and at most one fraction digit, shown only when nonzero, so 1.5 gives "1.5", 2.0 gives "2"
     * and 12345.67 gives "12,345.7"; the grouping and decimal marks follow the formatter's locale.
     */
    public static final String SIZE_FORMAT_PATTERN = "#,##0.#";
    /**
     * 60 seconds * 1000 ms = 60,000.
     */
    public static final long ONE_MINUTE_MILLIS = 60000L;
    public static final int KB_CODE_1001 = 1001;
    public static final int MAX_LEN_18 = 18;
    public static final int MAX_LEN_19 = 19;
    /**
     * 180 seconds is three minutes.
     */
    public static final int TIMEOUT_SECONDS_180 = 180;
    public static final float SMALL_FLOAT = 0.15f;
    public static final float ONE_FLOAT = 1.0f;
    public static final float HALF_FLOAT = 0.5f;
    /**
     * HALF_FLOAT_ALT equals HALF_FLOAT.
     */
    public static final float HALF_FLOAT_ALT = 0.5f;
    /**
     * A double divisor forces floating-point division: 1536 / 1024.0 is 1.5, while 1536 / 1024 in
     * int is 1.
     */
    public static final double BYTES_PER_KB_DOUBLE = 1024.0;
    public static final double NINE_DOUBLE = 9.0;
    public static final int MAX_LEN_10 = 10;
    public static final int MAX_LEN_11 = 11;
    public static final int MAX_LEN_12 = 12;
    public static final int MAX_LEN_13 = 13;
    public static final int MAX_LEN_14 = 14;
    public static final int MAX_LEN_15 = 15;
    public static final int MAX_LEN_16 = 16;
    public static final int MAX_LEN_17 = 17;
    public static final int MAX_LEN_20 = 20;
    /**
     * hh is the 1-12 hour, so the a (AM/PM marker) is needed to tell morning from evening; MMM
     * gives the locale's short month name; DATE_FORMAT_SHORT_AMPM_ALT is the same pattern.
     */
    public static final String DATE_FORMAT_SHORT_AMPM = "MMM dd, yyyy hh:mm a";
    public static final String DATE_FORMAT_SHORT_AMPM_ALT = "MMM dd, yyyy hh:mm a";
    public static final String DOT = ".";
    /**
     * Matches the layout of java.util.Date#toString, so text produced by that method can be parsed
     * back with this pattern.
     */
    public static final String DATE_FORMAT_RFC_ZONE = "EEE MMM dd HH:mm:ss z yyyy";
    /**
     * In SimpleDateFormat both EE and EEE give the short day name, so this pattern and
     * DATE_FORMAT_RFC_2822 format alike; neither has a zone field, and DateFormat.parse(String)
     * stops once the pattern is used up, so a trailing " GMT" is skipped and the time is read in
     * the formatter's own time zone.
     */
    public static final String DATE_FORMAT_RFC_NO_ZONE = "EE, dd MMM yyyy HH:mm:ss";
    public static final String DATE_FORMAT_W3C = "YYYY-MM-DDThh:mm:ss.sTZD";
    public static final String DATE_FORMAT_LONG = "MMMM dd, yyyy";
    /**
     * Identical to DATE_FORMAT_ISO_T; the T is quoted as a literal, and with no zone field the
     * time is read and written in the formatter's own time zone.
     */
    public static final String DATE_FORMAT_ISO_SECONDS = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT_RFC_2822 = "EEE, dd MMM yyyy HH:mm:ss";
    public static final String DATE_FORMAT_ISO_T = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * The Z in these two is quoted, so it is a literal letter: the pattern neither reads nor
     * writes an offset, and UTC only applies if the formatter's time zone is set to UTC.
     */
    public static final String DATE_FORMAT_ISO_UTC = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String DATE_FORMAT_ISO_MILLIS_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Here Z is unquoted, so a real zone offset is read and written rather than a literal letter.
     */
    public static final String DATE_FORMAT_ISO_ZONE = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    public static final String DATE_FORMAT_DMY = "dd-MM-yyyy";
    /**
     * The %s is filled by String.format with version text, placed right after the "v" in the path.
     */
    public static final String HELP_URL_FORMAT = "https://help.vendor.example/mc/help/v%s/en/hubapp/hubapp.html";

    private ContentLibraryConstants() {
    }

    /**
     * States are compared as strings; "EXPANDED" is a prefix of "EXPANDED_BACK", so telling them
     * apart needs equals rather than startsWith.
     */
    public static final class SlidingPanelStates {

        public static final String COLLAPSED_STATE = "COLLAPSED";

        public static final String EXPANDED_STATE = "EXPANDED";
        public static final String EXPANDED_BACK_STATE = "EXPANDED_BACK";
    }

    public static final class NewFileEvents {
        // Broadcast Actions
        public static final String NEW_FILE_CREATED_ACTION = "net.quaritor.hub.newfilecreated";
        /**
         * Extra key built from the action string plus ".parent", so it shares the action's
         * namespace.
         */
        public static final String NEW_FILE_PARENT_EXTRA = "net.quaritor.hub.newfilecreated.parent";

        /**
         * Codes fall in three runs, 1401-1403, 1411-1415 and 1421-1424, all distinct.
         */
        public static final int CODE_1401 = 1401;
        public static final int CODE_1402 = 1402;
        public static final int CODE_1403 = 1403;
        public static final int CODE_1411 = 1411;
        public static final int CODE_1412 = 1412;
        public static final int CODE_1413 = 1413;
        public static final int CODE_1414 = 1414;
        public static final int CODE_1415 = 1415;
        public static final int CODE_1421 = 1421;
        public static final int CODE_1422 = 1422;
        public static final int CODE_1423 = 1423;
        public static final int CODE_1424 = 1424;

        private NewFileEvents() {
            // Constants class
        }
    }

    /**
     * Nine consecutive codes, 1301 through 1309.
     */
    public static final class FileOperationCodes {
        public static final int CODE_1301 = 1301;
        public static final int CODE_1302 = 1302;
        public static final int CODE_1303 = 1303;
        public static final int CODE_1304 = 1304;
        public static final int CODE_1305 = 1305;
        public static final int CODE_1306 = 1306;
        public static final int CODE_1307 = 1307;
        public static final int CODE_1308 = 1308;
        public static final int CODE_1309 = 1309;

        private FileOperationCodes() {
            // Constants class
        }
    }

    /**
     * Ten consecutive codes, 1201 through 1210, a run separate from the 1300s and 1400s above.
     */
    public static final class DownloadCodes {
        public static final int CODE_1201 = 1201;
        public static final int CODE_1202 = 1202;
        public static final int CODE_1203 = 1203;
        public static final int CODE_1204 = 1204;
        public static final int CODE_1205 = 1205;
        public static final int CODE_1206 = 1206;
        public static final int CODE_1207 = 1207;
        public static final int CODE_1208 = 1208;
        public static final int CODE_1209 = 1209;
        public static final int CODE_1210 = 1210;
    }

    public static final class PluginErrorCodes {
        public static final int CODE_30001 = 30001;
        public static final int CODE_30002 = 30002;
    }

    public static final class ModeCodes {
        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
    }

    /**
     * STATE_1_ALT equals STATE_1, so the two cannot be distinguished at run time.
     */
    public static final class CredentialKeys {
        public static final String USER_KEY = "User";
        public static final String PASSWORD_KEY = "Password";
        public static final String DEVICE_ID_KEY = "DeviceId";
        public static final String SERVER_URL_KEY = "ServerUrl";
        public static final String USER_AUTHORIZATION_KEY = "UserAuthorization";
        public static final int STATE_1_ALT = 1;
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
        public static final int STATE_3 = 3;
        public static final int STATE_4 = 4;
        public static final int STATE_5 = 5;
    }

    public static final class ResponseCodes {
        /**
         * Same value as the outer CODE_2001.
         */
        public static final int CODE_2001_RESPONSE = 2001;
    }

    /**
     * Same numbers as HttpURLConnection.HTTP_OK, HTTP_BAD_REQUEST and HTTP_FORBIDDEN.
     */
    public static final class HttpStatusCodes {
        public static final int HTTP_OK = 200;
        public static final int HTTP_BAD_REQUEST = 400;
        public static final int HTTP_FORBIDDEN = 403;
    }

    public static final class DownloadErrors {
        public static final String FILE_NOT_DOWNLOADED_ERROR =
                "FILE_NOT_DOWNLOADED_COMPLETELY";
    }

    public static final class ResultCodes {
        public static final int RESULT_1 = 1;
        public static final int RESULT_2 = 2;
        public static final int RESULT_3 = 3;
    }

    public static final class IssueIds {
        public static final String ISSUE_HUB_3213 = "HUB-3213";
        public static final String ISSUE_HUB_3214 = "HUB-3214";
        public static final String ISSUE_HAI_9999 = "HAI-9999";
        public static final String ISSUE_HUB_6657 = "HUB-6657";
        public static final String ISSUE_HUB_6367 = "HUB-6367";
    }

    /**
     * "AES" with a 256-bit key: KeyGenerator.getInstance(CIPHER_ALGORITHM).init(KEY_SIZE_BITS)
     * yields a 32-byte key, since 256 / 8 = 32.
     */
    public static final class EncryptionSettings {
        public static final String CIPHER_ALGORITHM = "AES";
        public static final int KEY_SIZE_BITS = 256;

        private EncryptionSettings() {
            // Constants class
        }
    }

    /**
     * All the group strings are distinct, so each names its own group; several values differ from
     * their field names (INSERT_MISSING_PARENTS_TASK_GROUP holds
     * "INSERT_UPDATE_MISSING_PARENTS_AND_FILE_TASK_GROUP"), so searching logs for a group needs
     * the value, not the field name.
     */
    public static final class TaskGroups {
        public static final String FILE_COPY_TASK_GROUP = "FILE_COPY_TASK_GROUP";
        public static final String EVENT_LOGGER_TASK_GROUP = "EVENT_LOGGER_TASK_GROUP";
        public static final String STARTUP_TASK_GROUP = "STARTUP_TASK_GROUP";
        public static final String LOGIN_TASK_GROUP = "LOGIN_TASK_GROUP";
        public static final String COLLATION_TASK_GROUP = "COLLATION_TASK_GROUP";
        public static final String SEQUENTIAL_DOWNLOAD_TASK_GROUP =
                "SEQUENTIAL_DOWNLOAD_TASK_GROUP";
        public static final String CONTENT_LIBRARY_DOWNLOAD_TASK_GROUP =
                "CONTENT_LIBRARY_SEQUENTIAL_DOWNLOAD_TASK_GROUP";
        public static final String PRIORITY_DOWNLOAD_TASK_GROUP =
                "PRIORITY_DOWNLOAD_TASK_GROUP";
        public static final String FETCH_CHILDREN_TASK_GROUP = "FETCH_CHILDREN_TASK_GROUP";
        public static final String INSERT_MISSING_PARENTS_TASK_GROUP =
                "INSERT_UPDATE_MISSING_PARENTS_AND_FILE_TASK_GROUP";
        public static final String FETCH_FAVORITE_RESULTS_GROUP =
                "FETCH_FAVORITE_RESULTS_GROUP";
        public static final String OPEN_FILE_TASK_GROUP = "OPEN_FILE_TASK_GROUP";
        public static final String FILE_METADATA_TASK_GROUP = "FILE_METADATA_TASK_GROUP";
        public static final String SEARCH_STATUS_TASK_GROUP = "SEARCH_STATUS_TASK_GROUP";
        public static final String SAVE_DOWNLOAD_STATUS_TASK_GROUP =
                "SAVE_DOWNLOAD_STATUS_TASK_GROUP";
        public static final String NETWORK_SHUTDOWN_TASK_GROUP =
                "NETWORK_SHUTDOWN_TASK_GROUP";
        public static final String FILE_PUSH_DOWNLOAD_TASK_GROUP =
                "FILE_PUSH_DOWNLOAD_TASK_GROUP";
        public static final String MANDATORY_CONTENT_PUSH_TASK_GROUP =
                "MANDATORY_CONTENT_PUSH_TASK_GROUP";
        public static final String CONTENT_CHECK_EXIST_TASK_GROUP =
                "SEQUENTIAL_CONTENT_CHECK_EXIST_TASK_GROUP";
        public static final String CONTENT_CREATION_TASK_GROUP =
                "SEQUENTIAL_CONTENT_CREATION_TASK_GROUP";
        public static final String CONTENT_UPDATE_TASK_GROUP =
                "SEQUENTIAL_CONTENT_UPDATE_TASK_GROUP";
        public static final String CHECKOUT_TASK_GROUP = "CHECKOUT_TASK_GROUP";
        public static final String REQUEST_DIGEST_TASK_GROUP = "REQUEST_DIGEST_TASK_GROUP";
        public static final String DISCARD_CHECKOUT_TASK_GROUP =
                "DISCARD_CHECKOUT_TASK_GROUP";
        public static final String CHECK_IN_TASK_GROUP = "CHECK_IN_TASK_GROUP";
        public static final String SEQUENTIAL_UPLOAD_TASK_GROUP =
                "SEQUENTIAL_UPLOAD_TASK_GROUP";
        public static final String PRIORITY_UPLOAD_TASK_GROUP =
                "PRIORITY_UPLOAD_TASK_GROUP";
        public static final String FILE_MOVE_TASK_GROUP = "FILE_MOVE_TASK_GROUP";

        private TaskGroups() {
            // Constants class
        }
    }

    /**
     * Three status values plus the key "status" under which one of them is stored or passed.
     */
    public static final class ApplicationState {
        public static final int STATUS_1 = 1;
        public static final int STATUS_2 = 2;
        public static final int STATUS_3 = 3;
        public static final String STATUS_KEY = "status";

        private ApplicationState() {
            // Constants class
        }
    }

    public static final class NextcloudEndpoints {
        /**
         * NEXTCLOUD_DAV_PATH is for a server installed under a /nextcloud subpath; either goes
         * after the server URL and before FILES_PATH_FORMAT, so DAV_PATH +
         * String.format(FILES_PATH_FORMAT, "user1") gives /remote.php/dav/files/user1.
         */
        public static final String DAV_PATH = "/remote.php/dav";
        public static final String NEXTCLOUD_DAV_PATH = "/nextcloud/remote.php/dav";
        public static final String FILES_PATH_FORMAT = "/files/%s";
        /**
         * Names only the properties it needs rather than asking for all; oc:fileid comes from the
         * oc namespace declared on the root element and is read back through
         * WebDavResponseTags.FILE_ID_TAG. The Depth header sets the scope: "0" for the resource
         * alone, "1" to add its direct children.
         */
        public static final String PROPFIND_BODY = "<?xml version='1.0'?>\n" +
                "<d:propfind xmlns:d='DAV:' xmlns:oc=\"http://owncloud.org/ns\" xmlns:nc=\"http://nextcloud.org/ns\">\n" +
                "<d:prop>\n" +
                "<d:getlastmodified/>\n" +
                "<d:getcontentlength/>\n" +
                "<d:getcontenttype/>\n" +
                "<d:creationdate/>\n" +
                "<d:resourcetype/>\n" +
                "<d:displayname/>\n" +
                "<d:iscollection/>\n" +
                "<oc:fileid/>\n" +
                "</d:prop>\n" +
                "</d:propfind>";
        /**
         * OCS endpoints answer only requests that carry the OCS-APIRequest header, conventionally
         * set to "true"; format=json makes the reply JSON instead of XML.
         */
        public static final String OCS_USER_PATH = "/ocs/v1.php/cloud/user?format=json";
        public static final String OCS_API_REQUEST_HEADER = "OCS-APIRequest";

        private NextcloudEndpoints() {
            // Constants class
        }
    }

    public static final class WebDavXmlBodies {
        /**
         * Unlike the Nextcloud body it does not ask for d:resourcetype but for d:iscollection,
         * d:isFolder and the two lock properties; a server lists each property it lacks under a
         * separate propstat with a 404 status.
         */
        public static final String PROPFIND_BODY_WEBDAV = "<?xml version='1.0'?>\n" +
                "<d:propfind xmlns:d='DAV:'>\n" +
                "<d:prop>\n" +
                "<d:creationdate/>\n" +
                "<d:getlastmodified/>\n" +
                "<d:getcontentlength/>\n" +
                "<d:displayname/>\n" +
                "<d:iscollection/>\n" +
                "<d:isFolder/>\n" +
                "<d:lockdiscovery/>\n" +
                "<d:supportedlock/>\n" +
                "</d:prop>\n" +
                "</d:propfind>";
        /**
         * Asks for an exclusive write lock; the server returns the token in a Lock-Token response
         * header as <opaquelocktoken:...>, and the same bracketed value goes in the Lock-Token
         * header of the later UNLOCK.
         */
        public static final String LOCKINFO_BODY = "<?xml version=\"1.0\" ?>\n" +
                "<d:lockinfo xmlns:d=\"DAV:\">\n" +
                " <d:locktype><d:write/></d:locktype>\n" +
                " <d:lockscope><d:exclusive/></d:lockscope>\n" +
                "</d:lockinfo>";
        public static final String TRANSACTION_BODY = "<?xml version=\"1.0\" ?>\n" +
                "<D:transactioninfo xmlns:D=\"DAV:\">\n" +
                "<D:transactionstatus><D:commit/>\n" +
                "</D:transactionstatus></D:transactioninfo>";

        private WebDavXmlBodies() {
            // Constants class
        }
    }

    public static final class RepositoryResponseTags {
        public static final String REPOSITORY_RESPONSE_TAG = "RepositoryResponse";

        private RepositoryResponseTags() {
            // Constants class
        }
    }

    /**
     * Tags are matched as literal qualified names, so they only match a response whose DAV:
     * elements use the uppercase D prefix; the request bodies above use a lowercase d, and the
     * prefix a server uses in its reply is its own choice.
     */
    public static final class WebDavResponseTags {
        public static final String RESPONSE_TAG = "D:response";
        public static final String PROPSTAT_TAG = "D:propstat";
        public static final String HREF_TAG = "D:href";
        public static final String HREF_TAG_ALT = "D:href";
        public static final String CONTENT_LENGTH_TAG = "D:getcontentlength";
        public static final String LAST_MODIFIED_TAG = "D:getlastmodified";
        public static final String CREATION_DATE_TAG = "D:creationdate";
        public static final String STATUS_TAG = "D:status";
        public static final String COLLECTION_TAG = "D:collection";
        public static final String IS_FOLDER_TAG = "D:isFolder";
        public static final String FILE_ID_TAG = "oc:fileid";
    }

    public static final class WebDavProperties {
        /**
         * These repeat several WebDavResponseTags values; HREF and HREF_TAG, for example, are the
         * same "D:href".
         */
        public static final String HREF = "D:href";
        public static final String STATUS = "D:status";
        public static final String LAST_MODIFIED = "D:getlastmodified";
        public static final String DISPLAY_NAME = "D:displayname";
        public static final String IS_COLLECTION = "D:iscollection";
        public static final String RESPONSE = "D:response";
        public static final String CREATION_DATE = "D:creationdate";
        public static final String CONTENT_LENGTH = "D:getcontentlength";
        public static final String ETAG = "D:getetag";
        /**
         * A lock token is a URI that begins with this scheme, as in the Lock-Token header
         * described above.
         */
        public static final String LOCK_TOKEN_PREFIX = "opaquelocktoken:";
        public static final String ONE_STRING = "1";
        public static final String ZERO_STRING = "0";
        public static final String TRUE_FLAG = "t";
        public static final String FALSE_FLAG = "f";
        public static final String EMPTY = "";

        private WebDavProperties() {
            // Constants class
        }
    }

    public static final class GraphSearchUrls {
        /**
         * The term is placed inside single quotes by String.format; OData writes a quote inside
         * such a literal as two quotes.
         */
        public static final String SEARCH_QUERY_FORMAT = "search(q='%s')";
        public static final String GRAPH_ROOT_URL =
                "https://graph.microsoft.com/v1.0/me/drive/root/";
        /**
         * These differ only by the colon: root/ addresses the root item for segments such as
         * children, while root:/ starts a path address.
         */
        public static final String GRAPH_ROOT_PATH_URL =
                "https://graph.microsoft.com/v1.0/me/drive/root:/";

        private GraphSearchUrls() {
            // Constants class
        }
    }

    public static final class SharePointUrls {
        /**
         * Keyword-query restrictions: "filename:" and "path:" scope a term to one property, "*"
         * after a term matches by prefix, and in a URL query "+" is commonly decoded as a space.
         */
        public static final String FILENAME_PREFIX = "filename:";
        public static final String PATH_PREFIX = "path:";
        /**
         * Has no leading slash, unlike the other SharePoint paths here, so the site URL it follows
         * must end in "/".
         */
        public static final String SEARCH_PATH = "_api/search/query?querytext=";
        public static final String WILDCARD = "*";
        public static final String PLUS = "+";
        /**
         * Appended to a file address closed with "')": "/$value" returns the raw file bytes, while
         * "/checkout" and "/undocheckout()" change its checkout state.
         */
        public static final String VALUE_SUFFIX = "/$value";
        public static final String CHECKOUT_SUFFIX = "/checkout";
        public static final String UNDO_CHECKOUT_SUFFIX = "/undocheckout()";
        public static final String GET_FILE_BY_URL =
                "/_api/Web/GetFileByServerRelativeUrl('";
        /**
         * Takes the decoded path, so file names with characters such as % or # go in as written
         * instead of percent-encoded.
         */
        public static final String GET_FILE_BY_PATH =
                "/_api/Web/GetFileByServerRelativePath(decodedurl='";
        /**
         * The percent-encoded double quote, used to wrap a phrase so that words separated by
         * spaces stay one term.
         */
        public static final String ENCODED_QUOTE = "%22";
        /**
         * Both open a single-quoted refinementfilters value that what follows must close; the "or"
         * form starts a list such as filetype:or("docx","pdf").
         */
        public static final String FILETYPE_OR_FILTER =
                "&refinementfilters='filetype:or";
        public static final String FILETYPE_FILTER = "&refinementfilters='filetype:";
        /**
         * trimduplicates=false keeps results that the search would otherwise fold together as
         * duplicates, and rowLimit=200 caps the rows returned per request.
         */
        public static final String NO_DUPLICATES_PARAM = "&trimduplicates=false";
        public static final String ROW_LIMIT_PARAM = "&rowLimit=200";
        public static final String GET_FOLDER_BY_URL =
                "/_api/Web/GetFolderByServerRelativeUrl('";

        private SharePointUrls() {
            // Constants class
        }
    }

    public static final class SharePointColumns {
        /**
         * Search results carry cell values as text, so boolean columns such as IsDocument and
         * Write are compared with TRUE_STRING as a string.
         */
        public static final String TITLE = "Title";
        public static final String SIZE = "Size";
        public static final String IS_DOCUMENT = "IsDocument";
        public static final String LAST_MODIFIED = "LastModifiedTime";
        public static final String ORIGINAL_PATH = "OriginalPath";
        public static final String WRITE_PERMISSION = "Write";
        public static final String TRUE_STRING = "true";

        private SharePointColumns() {
            // Constants class
        }
    }

    public static final class GraphItemKeys {
        /**
         * Keys in Graph drive-item JSON: a collection reply lists its items under "value",
         * parentReference is an object describing the parent, and the download URL arrives as an
         * annotation on the item.
         */
        public static final String PARENT_REFERENCE = "parentReference";
        public static final String NAME = "name";
        public static final String LAST_MODIFIED_DATE_TIME = "lastModifiedDateTime";
        public static final String ID = "id";
        public static final String CREATED_DATE_TIME = "createdDateTime";
        public static final String DOWNLOAD_URL = "@microsoft.graph.downloadUrl";
        public static final String SIZE = "size";
        public static final String VALUE = "value";
        /**
         * Closes a colon path address with ":/content", so root:/Docs/a.txt:/content returns that
         * file's bytes.
         */
        public static final String CONTENT_SUFFIX = ":/content";

        private GraphItemKeys() {
            // Constants class
        }
    }

    public static final class SharePointJsonKeys {
        public static final String D_WRAPPER = "d";
        public static final String FILES = "Files";
        public static final String FOLDERS = "Folders";
        public static final String RESULTS = "results";
        /**
         * Type names SharePoint reports in each item's verbose metadata, which tell files apart
         * from folders within one reply.
         */
        public static final String SP_FILE_TYPE = "SP.File";
        public static final String SP_FOLDER_TYPE = "SP.Folder";

        private SharePointJsonKeys() {
            // Constants class
        }
    }

    public static final class RequestKeys {
        /**
         * Headers and fields for WebDAV and repository requests; CONTENT_TYPE_HEADER with TEXT_XML
         * labels the PROPFIND and LOCK bodies above as XML.
         */
        public static final String DEPTH_HEADER = "Depth";
        public static final String ACCEPT_HEADER = "Accept";
        public static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
        public static final String DEVICE = "Device";
        public static final String SERVER_URL = "serverUrl";
        public static final String SEARCH_STRING = "SearchString";
        public static final String USER_SERVER = "UServer";
        public static final String USER_PASSWORD = "UPassword";
        public static final String DSERVER = "DServer";
        public static final String FILE_EXTENSIONS = "FileExtensions";
        public static final String CONTENT_TYPE_HEADER = "Content-Type";
        public static final String TEXT_XML = "text/xml";
        public static final String LOCK_TOKEN_HEADER = "Lock-Token";

        private RequestKeys() {
            // Constants class
        }
    }

    public static final class McPackageNames {
        public static final String MOBICONTROL_PACKAGE = "net.quaritor.mobicontrol";
        public static final String INSTALLER_PACKAGE = "installer";
        public static final String PLUGIN_PACKAGE = "net.quaritor.mobicontrol.plugin.generic";
        public static final String ENTERPRISE_PACKAGE = "net.quaritor.mobicontrol.enterprise";
        public static final String PROGRAMMER_PACKAGE = "net.quaritor.mobicontrol.programmer";

        private McPackageNames() {
            // Constants class
        }
    }

    /**
     * Lookups match the string values, not the field names, so a field can be renamed freely but
     * editing a value changes which stored entry is read.
     */
    public static final class PreferenceKeys {
        public static final String AUTH_COMPLETE = "isAuthenticationComplete";
        public static final String COLLATION_REQUEST = "collationRequest";
        public static final String AUTH_MODE = "authentication_mode";
        public static final String APP_IN_BACKGROUND = "isAppInBackground";
        public static final String LOGOUT_STEPS = "logoutSteps";
        public static final String SELECTED_FOLDER = "selectedFolder";
        public static final String REPO_DATA = "repo_data";
        public static final String GENERIC_REPO_DATA = "generic_repo_data";
        public static final String GENERIC_AUTH_MODE = "genericAuthenticationMode";
        public static final String SAVE_AS_LOCATION = "SAVE_AS_LOCATION";
        public static final String SAVE_AS_DEFAULT_NAME = "SAVE_AS_DEFAULT_NAME";
        public static final String SAVE_AS_PDF = "SAVE_AS_PDF";
        public static final String SAVE_AS_FOLDER = "SAVE_AS_FOLDER";
        public static final String SAVE_AS_UPLOAD = "SAVE_AS_UPLOAD";

        private PreferenceKeys() {
            // Constants class
        }
    }

    public static final class BroadcastActions {
        /**
         * Action strings match exactly, so senders and receivers of each broadcast must use the
         * same constant.
         */
        public static final String LOGOUT_ACTION = "com.scl.ACTION_LOGOUT";
        public static final String LOGOUT_STARTED_ACTION = "com.scl.ACTION_LOGOUT_STARTED";
        public static final String NEW_FILE_AVAILABLE_ACTION =
                "com.net.soti.securecontentlibrary.file.new.available";
        public static final String REPO_UNAUTHORIZED_ACTION =
                "net.quaritor.securecontentlibrary.on_repo_unauthorized";

        private BroadcastActions() {
            // Constants class
        }
    }

    public static final class AppStateKeys {
        public static final String APP_NAME = "applicationName";
        public static final String APP_VERSION = "applicationVersion";
        public static final String APP_STATUS = "applicationStatus";

        private AppStateKeys() {
            // Constants class
        }
    }

    /**
     * Keys match by exact text including case; MANDATORY_PUSH_ENABLED's value ends in a lowercase
     * "enabled", and that spelling is what any stored entry uses.
     */
    public static final class SettingsKeys {
        public static final String FILE_LOCATION = "fileLocation";
        public static final String LOGIN_USERNAME = "app_login_username";
        public static final String LOGIN_DOMAIN = "app_login_domain";
        public static final String LOGIN_PASSWORD = "app_login_password";
        public static final String LOGIN_PASSWORD_SAVED = "isAppLoginPasswordSaved";
        public static final String COPY_ENABLED = "EnableCopy";
        public static final String FILE_SHARE_ENABLED = "EnableFileShare";
        public static final String FILE_PRINT_ENABLED = "EnableFilePrint";
        public static final String CREATE_NEW_FILE_FOLDER_ALLOWED =
                "AllowCreateNewFileFolder";
        public static final String OPEN_HYPERLINK_IN_SURF = "openHyperlinkInSOTISurf";
        public static final String REPORTS_SYNC_ENABLED = "enableReportsDataSync";
        public static final String REPORTS_SYNC_INTERVAL =
                "reportsDataSyncIntervalInMinutes";
        public static final String ANY_UNKNOWN_REPO = "anyUnknownRepoAvailable";
        public static final String ALL_REPO_CONFIG_UPDATED =
                "allRepositoryConfigurationsUpdated";
        public static final String SESSION_TIMEOUT_INTERVAL = "sessionTimeoutInterval";
        public static final String SYNC_INTERVAL = "syncInterval";
        public static final String APP_BLOCKED = "isApplicationBlocked";
        public static final String USER_LOGGED_IN = "isUserLoggedIn";
        public static final String APP_STATE = "applicationState";
        public static final String HASH_KEY = "hashKey";
        public static final String CREDENTIAL_HASH_KEY = "credentialHashKey";
        public static final String APP_CREDENTIAL_HASH_KEY = "appCredentialHashKey";
        public static final String CELLULAR_DOWNLOAD_ALLOWED =
                "isDownloadOverCellularAllowedByUser";
        public static final String ROAMING_DOWNLOAD_ALLOWED =
                "isDownloadOverRoamingAllowedByUser";
        public static final String CANCEL_DOWNLOADS_ON_INACTIVITY =
                "shouldCancelDownloadsOnInactivityTimeout";
        public static final String LOGOUT_COMPLETED = "logoutcompleted";
        public static final String SAVE_PASSWORD = "shouldSavePassword";
        public static final String PASSWORD_SAVED = "isPasswordSaved";
        public static final String USERNAME = "username";
        public static final String DOMAIN = "domain";
        public static final String PASSWORD = "password";
        public static final String PROFILE_CHANGED = "isProfileChanged";
        public static final String LANGUAGE_CHANGED = "isLanguageChanged";
        public static final String MANDATORY_PUSH_DURATION = "mandatoryFilePushDuration";
        public static final String MANDATORY_PUSH_ENABLED = "mandatoryFilePushenabled";
        public static final String LOGIN_ENABLED = "enableLogin";
        public static final String LOGIN_PROXY_URL = "loginProxyURL";
        public static final String EXPORT_EVENT_LOGS_ENABLED = "enableExportEventLogsToFile";

        private SettingsKeys() {
            // Constants class
        }
    }

    public static final class DeviceInfoKeys {
        /**
         * DEVICE_ID here is "deviceId", a different key from the outer "DeviceId" because lookups
         * are case-sensitive.
         */
        public static final String DEVICE_INFO_KEY = "device_info_key";
        public static final String DEVICE_INFO_VALUE = "device_info_value";
        public static final String DEVICE_ID = "deviceId";
        public static final String IS_ENROLLED = "isEnrolled";
        public static final String IS_ADMIN_ACTIVE = "isAdminActive";
        public static final String SUPPORT_COMPANY_NAME = "supportCompanyName";
        public static final String SUPPORT_COMPANY_PHONE = "supportCompanyTelephoneNumber";
        public static final String SUPPORT_COMPANY_EMAIL = "supportCompanyEmail";
        public static final String SUPPORT_COMPANY_ICON_PATH = "supportCompanyIconPath";

        private DeviceInfoKeys() {
            // Constants class
        }
    }

    public static final class UiStrings {
        public static final String MENU_DOWN = "Menu Down";
        public static final String MENU_UP = "Menu Up";
        public static final String MENU_CANCEL = "Menu Cancel";
        /**
         * FILE_TYPE and FOLDER_TYPE hold the same words used in the Box type=file and type=folder
         * filters above.
         */
        public static final String FILE_TYPE = "file";
        public static final String FOLDER_TYPE = "folder";
        public static final String PERCENT_SIGN = "%";
        /**
         * PERCENT_SIGN appended to HUNDRED gives "100%".
         */
        public static final String HUNDRED = "100";

        private UiStrings() {
            // Constants class
        }
    }

    public static final class ViewerFlags {
        public static final String ENABLE_EDIT = "ENABLE_EDIT";
        public static final String ENABLE_EMAIL = "ENABLE_EMAIL";
        public static final String ENABLE_PRINT = "ENABLE_PRINT";
        public static final String ENABLE_SAVE = "ENABLE_SAVE";
        public static final String ENABLE_SAVEAS = "ENABLE_SAVEAS";
        public static final String ENABLE_UPLOAD = "ENABLE_UPLOAD";
        public static final String ENABLE_UPLOADAS = "ENABLE_UPLOADAS";
        public static final String ENABLE_PDF_EXPORT = "ENABLE_PDF_EXPORT";
        public static final String ENABLE_CLIPBOARD = "ENABLE_CLIPBOARD";
        public static final String VIEW_ACTION = "VIEW";
        /**
         * VIEW_FLAG_1 and VIEW_FLAG_0 are the 1 and 0 values set against the keys above.
         */
        public static final int VIEW_FLAG_1 = 1;
        public static final int VIEW_FLAG_0 = 0;
        public static final String MIME_TYPE_KEY = "MIME_TYPE";
        public static final String FILE_NAME_KEY = "FILE_NAME";
        public static final String FILE_KEY = "FILE";
        public static final String ENABLE_CONTENT_CREATION_NEW =
                "ENABLE_CONTENT_CREATION_NEW";
        public static final String ENABLE_CONTENT_CREATION_EDIT =
                "ENABLE_CONTENT_CREATION_EDIT";
        public static final String NEW_FILE_LOCATION_KEY = "newFileCurrentLocation";

        private ViewerFlags() {
            // Constants class
        }
    }

    public static final class Separators {
        /**
         * SPACE and COMMA_SEPARATOR repeat the outer SPACE and COMMA.
         */
        public static final String SPACE = " ";
        public static final String NBSP_SPACE = " ";
        public static final String COMMA_SEPARATOR = ",";

        private Separators() {
            // Constants class
        }
    }

    /**
     * All values in the two request-code groups are small, positive and distinct from one another,
     * so one result handler that receives both kinds can tell them apart by value.
     */
    public static final class ActivityRequestCodes {
        public static final int CODE_210 = 210;
        public static final int CODE_211 = 211;
        public static final int CODE_212 = 212;
        public static final int CODE_213 = 213;
        public static final int CODE_214 = 214;
        public static final int CODE_215 = 215;
        public static final int CODE_216 = 216;
        public static final int CODE_217 = 217;

        private ActivityRequestCodes() {
            // Constants class
        }
    }

    public static final class DialogRequestCodes {
        public static final int CODE_110 = 110;
        public static final int CODE_111 = 111;
        public static final int CODE_114 = 114;
        public static final int CODE_120 = 120;

        private DialogRequestCodes() {
            // Constants class
        }
    }

}
