package androidx.browser;

/**
 * Generated resource id holder; each int is a dimension resource id and must match the values in
 * the app's resource table, so edit the resources rather than these numbers.
 */
public final class R {
    /**
     * Dimension ids only; the names follow the resource names one to one, and code reads them
     * through this nested class by name.
     */
    public static final class dimen {
        public static final int browser_actions_context_menu_max_width = 2131165259;
        public static final int browser_actions_context_menu_min_padding = 2131165260;
        public static final int compat_button_inset_horizontal_material = 2131165264;
        public static final int compat_button_inset_vertical_material = 2131165265;
        public static final int compat_button_padding_horizontal_material = 2131165266;
        public static final int compat_button_padding_vertical_material = 2131165267;
        public static final int compat_control_corner_material = 2131165268;
        public static final int compat_notification_large_icon_max_height = 2131165269;
        public static final int compat_notification_large_icon_max_width = 2131165270;
        public static final int notification_action_icon_size = 2131165397;
        public static final int notification_action_text_size = 2131165398;
        public static final int notification_big_circle_margin = 2131165399;
        public static final int notification_content_margin_start = 2131165400;
        public static final int notification_large_icon_height = 2131165401;
        public static final int notification_large_icon_width = 2131165402;
        public static final int notification_main_column_padding_top = 2131165403;
        public static final int notification_media_narrow_margin = 2131165404;
        public static final int notification_right_icon_size = 2131165405;
        public static final int notification_right_side_padding_top = 2131165406;
        public static final int notification_small_icon_background_padding = 2131165407;
        public static final int notification_small_icon_size_as_large = 2131165408;
        public static final int notification_subtext_size = 2131165409;
        public static final int notification_top_pad = 2131165410;
        public static final int notification_top_pad_large_text = 2131165411;
    }
}
