/*
 * Groups fixed integer resource ids into nested holder classes, one per kind of resource.
 * StyleableIds also holds int arrays of attribute ids, together with index constants that name
 * positions in those arrays. Nothing computes or checks these values at runtime. The int fields
 * are compile-time constants that other classes copy in when they are compiled, so a changed value
 * reaches dependent code only after that code is recompiled. Every holder class, and the outer
 * class, has a private constructor, so none can be instantiated.
 */
package app.resources;

public final class ResourceIds {
    /**
     * Only nested classes and constants live here; the private constructor stops instantiation.
     */
    private ResourceIds() {
    }

    /**
     * Attribute ids. Several of them reappear inside the StyleableIds arrays, so a value changed
     * here must also be changed in the matching array entry.
     */
    public static final class AttrIds {
        /**
         * Equals ColorStateListItem[3], the position that ColorStateListItem_alpha names.
         */
        public static final int alpha = 2130968620;
        /**
         * Equals FontFamilyFont[5], named by FontFamilyFont_font. fontStyle,
         * fontVariationSettings, fontWeight and ttcIndex below sit at positions 6 to 9 of that
         * same array.
         */
        public static final int font = 2130969060;
        /**
         * Equals FontFamily[0]. The fontProvider ids below sit in FontFamily at the positions
         * their FontFamily_ index constants give, from 1 for certs to 6 for query.
         */
        public static final int fontProviderAuthority = 2130969062;
        public static final int fontProviderCerts = 2130969063;
        public static final int fontProviderFetchStrategy = 2130969065;
        public static final int fontProviderFetchTimeout = 2130969066;
        public static final int fontProviderPackage = 2130969067;
        public static final int fontProviderQuery = 2130969068;
        public static final int fontStyle = 2130969070;
        public static final int fontVariationSettings = 2130969071;
        public static final int fontWeight = 2130969072;
        public static final int ttcIndex = 2130969717;

        private AttrIds() {
        }
    }

    /**
     * Color resource ids; these plain constants are not referenced by the StyleableIds arrays.
     */
    public static final class ColorIds {
        public static final int notification_action_color_filter = 2131100465;
        public static final int notification_icon_bg_color = 2131100466;
        public static final int ripple_material_light = 2131100480;
        public static final int secondary_text_default_material_light = 2131100485;

        private ColorIds() {
        }
    }

    /**
     * Dimension resource ids; every value in this group is distinct, so each name works as a
     * separate lookup key.
     */
    public static final class DimenIds {
        public static final int compat_button_inset_horizontal_material = 2131165284;
        public static final int compat_button_inset_vertical_material = 2131165285;
        public static final int compat_button_padding_horizontal_material = 2131165286;
        public static final int compat_button_padding_vertical_material = 2131165287;
        public static final int compat_control_corner_material = 2131165288;
        public static final int compat_notification_large_icon_max_height = 2131165289;
        public static final int compat_notification_large_icon_max_width = 2131165290;
        public static final int notification_action_icon_size = 2131166096;
        public static final int notification_action_text_size = 2131166097;
        public static final int notification_big_circle_margin = 2131166098;
        public static final int notification_content_margin_start = 2131166099;
        public static final int notification_large_icon_height = 2131166100;
        public static final int notification_large_icon_width = 2131166101;
        public static final int notification_main_column_padding_top = 2131166102;
        public static final int notification_media_narrow_margin = 2131166103;
        public static final int notification_right_icon_size = 2131166104;
        public static final int notification_right_side_padding_top = 2131166105;
        public static final int notification_small_icon_background_padding = 2131166106;
        public static final int notification_small_icon_size_as_large = 2131166107;
        public static final int notification_subtext_size = 2131166108;
        public static final int notification_top_pad = 2131166109;
        public static final int notification_top_pad_large_text = 2131166110;

        private DimenIds() {
        }
    }

    /**
     * Drawable ids. As in the other groups, nothing here is derived, so names and values must be
     * kept in step by hand.
     */
    public static final class DrawableIds {
        public static final int notification_action_background = 2131231267;
        public static final int notification_bg = 2131231268;
        public static final int notification_bg_low = 2131231269;
        public static final int notification_bg_low_normal = 2131231270;
        public static final int notification_bg_low_pressed = 2131231271;
        public static final int notification_bg_normal = 2131231272;
        public static final int notification_bg_normal_pressed = 2131231273;
        public static final int notification_icon_background = 2131231275;
        public static final int notification_template_icon_bg = 2131231277;
        public static final int notification_template_icon_low_bg = 2131231278;
        public static final int notification_tile_bg = 2131231279;
        public static final int notify_panel_notification_icon_bg = 2131231280;

        private DrawableIds() {
        }
    }

    /**
     * View ids; each name maps to its own distinct value, so lookups by any two of these names
     * never collide.
     */
    public static final class ViewIds {
        public static final int action_container = 2131296318;
        public static final int action_divider = 2131296320;
        public static final int action_image = 2131296321;
        public static final int action_text = 2131296327;
        public static final int actions = 2131296328;
        public static final int async = 2131296350;
        public static final int blocking = 2131296367;
        public static final int chronometer = 2131296453;
        public static final int forever = 2131296720;
        public static final int icon = 2131296752;
        public static final int icon_group = 2131296753;
        public static final int info = 2131296763;
        public static final int italic = 2131296770;
        public static final int line1 = 2131296925;
        public static final int line3 = 2131296926;
        public static final int normal = 2131297066;
        public static final int notification_background = 2131297067;
        public static final int notification_main_column = 2131297068;
        public static final int notification_main_column_container = 2131297069;
        public static final int right_icon = 2131297166;
        public static final int right_side = 2131297167;
        public static final int tag_transition_group = 2131297350;
        public static final int tag_unhandled_key_event_manager = 2131297351;
        public static final int tag_unhandled_key_listeners = 2131297352;
        public static final int text = 2131297356;
        public static final int text2 = 2131297357;
        public static final int time = 2131297377;
        public static final int title = 2131297378;

        private ViewIds() {
        }
    }

    public static final class IntegerIds {
        public static final int status_bar_notification_info_maxnum = 2131361861;

        private IntegerIds() {
        }
    }

    public static final class LayoutIds {
        public static final int notification_action = 2131493024;
        public static final int notification_action_tombstone = 2131493025;
        public static final int notification_template_custom_big = 2131493032;
        public static final int notification_template_icon_group = 2131493033;
        public static final int notification_template_part_chronometer = 2131493037;
        public static final int notification_template_part_time = 2131493038;

        private LayoutIds() {
        }
    }

    public static final class StringIds {
        public static final int status_bar_notification_info_overflow = 2131821187;

        private StringIds() {
        }
    }

    public static final class StyleIds {
        public static final int TextAppearance_Compat_Notification = 2131886590;
        public static final int TextAppearance_Compat_Notification_Info = 2131886591;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886593;
        public static final int TextAppearance_Compat_Notification_Time = 2131886596;
        public static final int TextAppearance_Compat_Notification_Title = 2131886598;
        public static final int Widget_Compat_NotificationActionContainer = 2131886970;
        public static final int Widget_Compat_NotificationActionText = 2131886971;

        private StyleIds() {
        }
    }

    /**
     * Index constants are positions in the arrays at the end of this class. For example,
     * ColorStateListItem_alpha is 3, and ColorStateListItem[3] holds the same value as
     * AttrIds.alpha. Each position of every array has exactly one index constant, so reordering an
     * array, or inserting or removing an entry, requires renumbering its constants.
     */
    public static final class StyleableIds {
        /**
         * ColorStateListItem indices run from 0 to 4, one for each entry of its five-element
         * array; ColorStateListItem_lStar at 4 points at an id that AttrIds does not list.
         */
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        /**
         * FontFamilyFont indices cover all ten entries: positions 0 to 4 hold the android_
         * variants, and positions 5 to 9 hold the AttrIds font ids.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        /**
         * FontFamily indices 0 to 7 cover all eight entries; FallbackQuery at 2 and
         * SystemFontFamily at 7 point at ids that AttrIds does not list.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        /**
         * GradientColorItem has two entries, color at 0 and offset at 1.
         */
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        /**
         * The twelve GradientColor indices are not declared in array order. startColor is 0 and
         * endY is 11, so look up a position by its constant, never by its place in the declaration
         * list.
         */
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        /**
         * Each array lists its ids in ascending numeric order, and the index constants above name
         * exactly these positions.
         */
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968620, 2130969161};
        /**
         * Eight ids, matching FontFamily_ indices 0 to 7.
         */
        public static final int[] FontFamily = {2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069};
        /**
         * Ten ids; the last five equal AttrIds font, fontStyle, fontVariationSettings, fontWeight
         * and ttcIndex, in that order.
         */
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969060, 2130969070, 2130969071, 2130969072, 2130969717};
        /**
         * Twelve ids, matching GradientColor_ indices 0 to 11.
         */
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private StyleableIds() {
        }
    }
}
