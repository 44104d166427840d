/*
 * Static helpers for the document-editing controls. They convert dp to pixels, build the
 * "name:value" color and opacity style strings, show toasts and the soft keyboard, measure and
 * locate views, and classify file types for view-only, header and search behavior. Several lists
 * are loaded lazily and kept in static fields shared by all callers: font colors and font sizes on
 * first request, text background colors per file type, and the font family list. The font family
 * list stays null until onFontFamilyReceived builds it, so the position lookups depend on that
 * call coming first. The current FormatInfo is also held in one static field through its setter
 * and getter.
 */
package com.beldarix.javacontrols;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.entwrx.tgv.lib.app.TGVApp;
import com.beldarix.R;

import java.util.ArrayList;
import java.util.Collections;

public final class SecureWrxUtils {
    // The color string that is written out as "transparent" in the generated style strings.
    public static String OVERFLOW_TRANSPARENT_COLOR_STRING = "#f8ffff";
    /**
     * Null until onFontFamilyReceived runs; after that it holds the sorted default and received
     * family names.
     */
    public static ArrayList<String> FONT_FAMILIES;
    public static final float ENABLED_ALPHA = 1f;
    public static final float DISABLED_ALPHA = 0.3f;

    /**
     * Caches filled on first request by their getters; the background list is paired with the file
     * type it was loaded for.
     */
    private static int[] listFontColor, listTextBackgroundColor;
    private static UE2FileType listTextBackgroundColorType;
    private static ArrayList<String> listFontSize;
    private static String[] fontTypeArrayList;
    private static FormatInfo formatInfo;
    /**
     * Defaults merged into every non-null font family list received by onFontFamilyReceived.
     */
    private static String[] FONT_FAMILY_TYPES = {"Arial", "Arial Black", "Calibri", "Comic Sans MS", "Courier New", "Georgia", "Helvetica", "Tahoma", "Times New Roman", "Verdana"};

    private SecureWrxUtils() {
    }

    // Convert the Dp to Pixel
    public static int convertDPToPixelValue(Context context, int dpValue) {
        // The result is truncated, not rounded: with density 1.5 and 3 dp, 4.5 becomes 4, whereas
        // dpToPixel gives 5.
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int) (dpValue * metrics.density);
    }

    public static String getColorHex(int color) {
        // The mask drops the alpha byte, so 0x80FF0000 becomes "#FF0000"; the result is always six
        // uppercase hex digits.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static String getOutlineColorString(String outlineColor) {
        // The equals comparison is case-sensitive, and a null argument throws; the same holds for
        // the background and fill variants below.
        return "line-color:" + ((outlineColor.equals(OVERFLOW_TRANSPARENT_COLOR_STRING)) ? "transparent" : outlineColor);
    }

    public static String getBackgroundColorString(String backgroundColor) {
        return "background-color:" + ((backgroundColor.equals(OVERFLOW_TRANSPARENT_COLOR_STRING)) ? "transparent" : backgroundColor);
    }

    public static String getFillColorString(String fillColor) {
        return "fill-color:" + ((fillColor.equals(OVERFLOW_TRANSPARENT_COLOR_STRING)) ? "transparent" : fillColor);
    }

    public static String getColorString(String fontColor) {
        return "color:" + fontColor;
    }

    public static String getFillColorOpacityString(int opacity) {
        return "fill-opacity:" + opacity + "%";
    }

    public static String getOutlineColorOpacityString(int opacity) {
        return "line-opacity:" + opacity + "%";
    }

    public static String getFileNameFromUri(Uri uri) {
        if (uri != null) {
            return uri.getLastPathSegment();
        }
        return "";
    }

    public static void showToastShort(Context context, String message) {
        if (context != null && message != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String message) {
        if (context != null && message != null)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it; nothing happens when either argument
     * is null.
     */
    public static void showKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager ims = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            ims.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, TGVApp tgvApp, View view) {
        if (context != null && view != null) {
            InputMethodManager ims = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            ims.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // The app object is told about the keyboard state only after the window's keyboard has
            // been hidden, and only when one is given.
            if (tgvApp != null)
                tgvApp.keyboardVisible(true, false);
        }
    }

    public static int dpToPixel(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative values.
        return (int) (dp * scale + 0.5);
    }

    public static int getMeasuredHeight(View view, View attachedToView) {
        // The width is fixed to attachedToView's current width, so a view not yet laid out yields
        // width 0; the height is left unconstrained so the result is the height the content wants
        // at that width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(attachedToView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        return view.getMeasuredHeight();
    }

    public static boolean isTablet(Context context) {
        // Only xlarge screen layouts count as tablets; large layouts return false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static int[] getFontColorList(Context context) {
        if (listFontColor == null)
            listFontColor = context.getResources().getIntArray(R.array.swrx_font_color_list);
        return listFontColor;
    }

    public static ArrayList<String> getFontSizeList() {
        if (listFontSize == null) {
            listFontSize = new ArrayList<>();
            // Builds the strings "1" to "72" once; later calls return the same shared list object.
            for (int i = 1; i <= 72; i++) {
                listFontSize.add(String.valueOf(i));
            }
        }
        return listFontSize;
    }

    public static GradientDrawable getRoundedCornerImage(Context context, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        // The corner radius comes from the dp_2 dimension resource, already converted to pixels.
        gradientDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.dp_2));
        return gradientDrawable;
    }

    public static FrameLayout getShadowFrame(Context context) {
        FrameLayout shadowFrame = new FrameLayout(context);
        // A full-width strip one pixel high; the BOTTOM gravity takes effect when the frame is
        // added to a FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 1);
        params.gravity = (Gravity.BOTTOM);
        shadowFrame.setLayoutParams(params);
        shadowFrame.setBackgroundColor(Color.TRANSPARENT);
        return shadowFrame;
    }

    public static Rect locateView(View view) {
        if (view == null) return null;
        int[] location = new int[2];
        Rect location_of_view = new Rect();

        try {
            // Returns null instead of a rectangle if the screen position cannot be read; otherwise
            // the rectangle spans the view's current width and height from that point.
            view.getLocationOnScreen(location);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        location_of_view.left = location[0];
        location_of_view.top = location[1];

        location_of_view.right = location_of_view.left + view.getWidth();
        location_of_view.bottom = location_of_view.top + view.getHeight();

        return location_of_view;
    }

    public static String getFontFamilyTypeByPosition(int position) {
        // Needs onFontFamilyReceived to have run first, or FONT_FAMILIES is null; a position
        // outside the list throws.
        return FONT_FAMILIES.get(position);
    }

    public static int getItemPosition(String fontTypeArray) {
        // Returns -1 when the name is not in the list, with exact, case-sensitive matching.
        return FONT_FAMILIES.indexOf(fontTypeArray);
    }

    public static int[] getTextBackgroundColorList(Context context, UE2FileType fileTypes) {
        // The array is cached and reloaded when a different file type is requested. Types other
        // than Word and Excel get the Word array.
        if (listTextBackgroundColor == null || listTextBackgroundColorType != fileTypes) {
            int bgColorRes = R.array.swrx_word_txt_bg_color_list;
            switch (fileTypes) {
                case Word:
                    bgColorRes = R.array.swrx_word_txt_bg_color_list;
                    break;
                case Excel:
                    bgColorRes = R.array.swrx_excel_txt_bg_color_list;
                    break;

            }
            // The type is recorded together with the array, so a repeated request for the same
            // type is served from the cache.
            listTextBackgroundColor = context.getResources().getIntArray(bgColorRes);
            listTextBackgroundColorType = fileTypes;
        }
        return listTextBackgroundColor;
    }

    public static void setFormatInfo(FormatInfo formatInfo) {
        SecureWrxUtils.formatInfo = formatInfo;
    }

    public static FormatInfo getFormatInfo() {
        return formatInfo;
    }

    public static boolean isViewOnlyFileType(UE2FileType fileType) {
        // Word, Excel, Powerpoint and Pdf are editable; every other type is treated as view-only.
        switch (fileType) {
            case Word:
            case Excel:
            case Powerpoint:
            case Pdf:
                return false;
        }
        return true;
    }

    public static Drawable getNoColorRectangleDrawable(Context context) {
        int drawableId = R.drawable.swrx_no_color_indicator;
        if (SecureWrxUtils.isTablet(context)) {
            drawableId = R.drawable.swrx_no_color_indicator_large;
        }
        return context.getResources().getDrawable(drawableId);
    }

    public static void onFontFamilyReceived(String fontFamily) {
        // The list is emptied before anything is added, so a null input leaves it empty, without
        // even the defaults.
        if (FONT_FAMILIES == null) {
            FONT_FAMILIES = new ArrayList<>();
        } else {
            FONT_FAMILIES.clear();
        }
        if (fontFamily == null)
            return;
        for (String f : FONT_FAMILY_TYPES) {
            FONT_FAMILIES.add(f);
        }
        // Names are split on commas and double quotes are removed but spaces are kept. For
        // example, "\"Arial\",Roboto" adds only Roboto, since Arial is already a default. A name
        // with a leading space, such as " Arial", would be added as a separate entry.
        String[] fontFamilyArray = fontFamily.split("\\,");
        for (String font : fontFamilyArray) {
            font = font.replaceAll("\"", "");
            if (!FONT_FAMILIES.contains(font))
                FONT_FAMILIES.add(font);
        }
        // Sorting uses String ordering, which is case-sensitive, so uppercase initials sort before
        // lowercase ones.
        Collections.sort(FONT_FAMILIES);
    }

    public static boolean isShowAppHeader(Context context, UE2FileType fileType, Configuration newConfig) {
        // Missing arguments default to showing the header; the four editable types hide it only in
        // landscape.
        if (context == null || fileType == null || newConfig == null) return true;
        switch (fileType) {
            case Word:
            case Excel:
            case Powerpoint:
            case Pdf:
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    return false;
                break;
        }
        return true;
    }

    public static int getScreenWidth() {
        // Uses the system resources, so the width is in raw pixels for the current orientation and
        // needs no context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    // Height of the on-screen navigation bar, or 0 when the device has hardware menu/back keys.
    public static int getNavigationBarHeight(Context context) {

        try {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (!hasMenuKey && !hasBackKey) {
                // The system dimension is looked up by name; an id of 0 means the platform does
                // not define it, and the method then returns 0.
                int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        } catch (Exception ex) {
            Log.e("", "[SecureWrxUtils][getNavigationBarHeight] Exception is: " + ex);
        }
        return 0;
    }

    /**
     * Maps a raw value on a 0–65535 scale to a percentage rounded to the nearest multiple of 5.
     * "none" means fully opaque. A null input or a non-numeric string throws.
     */
    public static int getOpacityInPercentage(String opacity) {

        if (opacity.equals("none"))
            return 100;

        long opacityVal = Long.parseLong(opacity, 10);
        // Adding 327, about half of 1/100 of 65536, makes the integer division below round instead
        // of truncate. For "25000": (25000+327)*100/65536 = 38.
        opacityVal += 327;
        opacityVal *= 100;
        opacityVal /= 65536;

        // Rounds to the nearest 5: a remainder of 3 or 4 rounds up and 0 to 2 rounds down, so 38
        // becomes 40 and 31 becomes 30.
        long roundOpacity = opacityVal % 5;
        if (roundOpacity > 2)
            opacityVal = opacityVal + (5 - roundOpacity);
        else
            opacityVal = opacityVal - roundOpacity;

        return (int) opacityVal;
    }

    public static boolean isSearchAllowedFileType(UE2FileType fileType) {
        // Search is offered for Word, Excel, Powerpoint, Pdf, Hangul and Text; all other types
        // return false.
        switch (fileType) {
            case Word:
            case Excel:
            case Powerpoint:
            case Pdf:
            case Hangul:
            case Text:
                return true;
        }
        return false;
    }


}
