/*
 * Static helpers used across the library: recursive folder sizing and byte-size formatting, app
 * version lookup and labels, an SQLite collation per repository type, provider lookup by URL
 * pattern, DLP checks and headers taken from a file's repository restrictions, process-importance
 * checks, and small string utilities. The methods keep no shared state. Some delegate to others:
 * getVersionLabel reads getAppVersionName, and replace uses replaceFirstOccurrence.
 */
package net.quaritor.securecontentlibrary.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.NonNull;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.SplashActivity;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.RepositoryType;
import net.quaritor.securecontentlibrary.models.SelectableGroup;
import app.remote.model.Repository;

import org.jetbrains.annotations.NotNull;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Sums the lengths of the regular files below dir, recursing into every entry that is not a
     * file. listFiles returns null when dir is not a readable directory, so such a path counts as
     * 0.
     */
    public static long getFolderSize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return 0;
        long size = 0;

        for (File item : files) {
            size += (item.isFile()) ? item.length() : getFolderSize(item);
        }
        return size;
    }

    /**
     * Get the package manager to get the version name
     *
     * @return applicationVersion
     */
    public static String getAppVersionName(@NotNull final Context context) {
        // Stays empty when the package lookup fails, so callers get an empty string instead of an
        // exception.
        String applicationVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            applicationVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error("[Utils][getApplicationVersion] : PackageManager.NameNotFoundException: ", ex);
        }
        return applicationVersion;
    }

    public static String getSettingsFilePath(final Context context) {
        return ContentUtils.getFilesDirectoryPath(context) + File.separator + "HubApplicationSettings.txt";
    }

    @NonNull
    public static String getCollateClause(Repository repo) {
        // This is an SQLite COLLATE clause. NOCASE compares ASCII letters ignoring case and is
        // also used for a null repo. NEXT_CLOUD gets an empty string, so SQLite's default
        // case-sensitive comparison applies.
        String collation = "COLLATE NOCASE";
        if (repo == null) {
            return collation;
        } else if (repo.getType() == RepositoryType.NEXT_CLOUD) {
            collation = "";
        }
        return collation;
    }

    public static String getProviderName(String url) {
        String providerName = "Unknown";
        List<SelectableGroup> providers = ProviderRegistry.getProviders();
        for (SelectableGroup selectableGroup : providers) {
            // Each provider key is a regular expression made case-insensitive by the (?i) prefix.
            // matches() requires it to cover the whole URL. The first match wins, and Unknown is
            // returned when none match.
            Pattern pattern = Pattern.compile("(?i)" + selectableGroup.getKey());
            if (pattern.matcher(url).matches()) {
                providerName = selectableGroup.getDisplayName();
                break;
            }
        }
        return providerName;
    }

    private static List<String> getExcludedExtensions(RepoFile repoFile) {
        List<String> extensions = new ArrayList<>();
        // The repository's excludeFromDLP setting is read as a comma-separated list of excluded
        // suffixes. Entries are trimmed later, at use.
        String exclusion = repoFile.getRepository().getRestrictions().getDlpExcludeFilters();
        if (exclusion != null && !exclusion.isEmpty())
            extensions = Arrays.asList(exclusion.split(","));
        return extensions;
    }

    public  static boolean isExtensionAllowed(RepoFile repoFile)
    {
        // With DLP off, every file is allowed. Otherwise a name is rejected if it ends with any
        // excluded suffix, with both sides trimmed and upper-cased, so the filter " pdf" blocks
        // Report.PDF.
        if(!repoFile.getRepository().getRestrictions().isDlpEnabled())
            return true;
        boolean allowed=true;
        List<String> excluded=AppUtils.getExcludedExtensions(repoFile);
        for( String ext : excluded)
        {
            if(repoFile.getName().toUpperCase().endsWith( ext.trim().toUpperCase()))
            {
                allowed=false;
            }
        }
        return allowed;
    }


    public static Map<String, String> getHeaders(RepoFile repoFile)
    {
        // Returns a new HashMap of the DLP filter entries, so callers can change it without
        // touching the map held by the restrictions.
        HashMap<String,String> map=new HashMap<>();
        map.putAll(repoFile.getRepository().getRestrictions().getDlpFilterMap());
        return map;
    }

    public static String formatFileSize(long size) {
        // Handled first because log10(0) is negative infinity and yields no unit index.
        if (size == 0) {
            return "0 B";
        }
        String[] sizeUnits = {"B", "KB", "MB", "GB", "TB"};
        // The unit index is the whole part of log base 1024 of size. For 1536,
        // log10(1536)/log10(1024) is about 1.06, giving index 1, and 1536/1024 prints as 1.5 KB.
        // For 1023 the index is 0 and it prints 1,023 B.
        int units = (int) (Math.log10(size) / Math.log10(1024));

        // US symbols fix the comma grouping and the decimal point whatever the device locale; the
        // pattern keeps at most one fractional digit.
        DecimalFormatSymbols usSymbols = new DecimalFormatSymbols(Locale.US);

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#",usSymbols);
        return decimalFormat.format(size / Math.pow(1024, units)) + " " + sizeUnits[units];
    }

    public static int withImmutableFlag(final int flags) {
        // From API 31 (S), a PendingIntent must state its mutability, so FLAG_IMMUTABLE is OR-ed
        // in; older versions get the flags unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public static Typeface getAppFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/AlegreyaSansSC-Regular.ttf");
    }

    public static String getStatusText(Context context, Repository repo) {
        // Asks the repository's service delegate to build a title from its filter folder, exactly
        // as getRepositoryTitle does.
        return repo.getServiceDelegate().resolveRepoTitle(context, repo.getFilterFromFolder());
    }

    public static String getRepositoryTitle(Context context, Repository repo) {
        return repo.getServiceDelegate().resolveRepoTitle(context, repo.getFilterFromFolder());
    }

    public static String getVersionLabel(Context context) {
        String versionName = getAppVersionName(context);
        // A version name such as "3.2 Build 45" becomes "3.2 . 45" and then, with all whitespace
        // stripped, "3.2.45".
        if (versionName.contains("Build")) {
            versionName = versionName.replace("Build", ".").replaceAll("\\s+", "");
        }
        // The cm_version text, with every colon removed, is followed by a space and the cleaned
        // version.
        return context.getString(R.string.cm_version).replace(":", "") + " " + versionName;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any package the PackageManager can resolve counts as installed;
            // NameNotFoundException is logged and reported as false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("exception found", e);
            return false;
        }
    }

    public static boolean isAppInBackground(@NotNull final Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        if(null == runningProcesses) {
            return true;
        }
        final String packageName = context.getPackageName();
        for (final ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            String processName = processInfo.processName;
            // Only this app's own process at IMPORTANCE_FOREGROUND counts as foreground. A null
            // process list or any other importance means background.
            if (processName.equals(packageName) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the exact opposite of isAppInBackground for every input, including false for a null
     * process list.
     */
    public static boolean isAppInForeground(@NotNull final Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        if(null == runningProcesses) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (final ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void logStackTrace()
    {
        // The trace begins at the current frame, so it includes this method before its callers.
        // Each frame becomes a class:method:line line, and everything is logged as one debug
        // message.
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < traces.length; i++) {
            StackTraceElement traceElement = traces[i];
            stringBuilder.append(traceElement.getClassName())
                    .append(':')
                    .append(traceElement.getMethodName())
                    .append(':')
                    .append(traceElement.getLineNumber())
                    .append('\n');
        }

        Logger.debug("[Utils][printStackTrace] trace :" + stringBuilder);
    }

    public static void redirectToSplash( Activity activity, @NotNull final Context context, ApplicationState applicationState) {
        // Does nothing once the state is ready. Otherwise it finishes the given activity and
        // starts SplashActivity, so the current screen does not stay behind the splash.
        if(!applicationState.isReady()) {
            Intent splashIntent = new Intent(context, SplashActivity.class);
            activity.finish();
            context.startActivity(splashIntent);
        }
    }

    public static String replaceFirstOccurrence(String original, String substringToReplace, String replacement)
    {
        // find the first occurrence of substringToReplace
        int index = original.indexOf( substringToReplace);
        if (index == -1) {
            return original; // not found
        } else
            {  // found instance
            int beginIndex = index;
            int endIndex = index + substringToReplace.length();

            // Splices by position, so only the first match changes: replacing the backslash in
            // CORP\alice with "/" gives CORP/alice. An empty search string is found at 0, which
            // puts the replacement in front.
            original = original.substring(0, beginIndex) + replacement + original.substring(endIndex);
            return original;
        }
    }
    public static String replaceFirstIgnoreCase(String original, String substringToReplace, String replacement)
    {
        // The index comes from lower-cased copies but is applied to the original, so the text
        // outside the match keeps its case: "Hello World" with "WORLD" replaced by "There" gives
        // "Hello There".
        int index = original.toLowerCase().indexOf( substringToReplace.toLowerCase());
        if (index == -1) {
            return original; // not found
        } else
        {  // found instance
            int beginIndex = index;
            int endIndex = index + substringToReplace.length();

            original = original.substring(0, beginIndex) + replacement + original.substring(endIndex);
            return original;
        }
    }

    public static String toTitleCase(String str) {

        if(str == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(str.length());
        String[] words = str.split(" ");
        for (String word : words) {
            if(!word.isEmpty()) {
                sb.append(word.substring(0, 1).toUpperCase());
                sb.append(word.substring(1).toLowerCase());
            }
            // A space follows each word until the builder reaches the input's length, which leaves
            // out the trailing one. For "hello WORLD", "Hello" has 5 of 11 characters and gets a
            // space; "World" then reaches 11 and gets none.
            if(sb.length() != str.length()) {
                sb.append(" ");
            }

        }
        return sb.toString();
    }

    public static String getAppVersion(Context context) {
        return getVersionLabel(context);
    }

    /**
     * Text after the last dot of the name, without the dot; empty when there is none.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        // "archive.tar.gz" gives "gz", and a name ending in a dot gives an empty string.
        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex < 0 ? "" : fileName.substring(dotIndex + 1);
    }

    public static String replace(String original, String substringToReplace, String replacement) {
        // Unlike String.replace, this changes only the first occurrence.
        return replaceFirstOccurrence(original, substringToReplace, replacement);
    }
}
