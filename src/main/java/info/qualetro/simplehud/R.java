package info.qualetro.simplehud;

public final class R {

    public static final class anim {
        public static final int progressbar = 2131034141;
    }

    public static final class drawable {
        public static final int simplehud_bg = 2130837999;
        public static final int simplehud_error = 2130838000;
        public static final int simplehud_info = 2130838001;
        public static final int simplehud_spinner = 2130838002;
        public static final int simplehud_success = 2130838003;
    }

    public static final class id {
        public static final int simplehud_image = 2131559040;
        public static final int simplehud_message = 2131559041;
    }

    public static final class layout {
        public static final int simplehud = 2130968738;
    }

    public static final class string {
        public static final int app_name = 2131165378;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361796;
        public static final int SimpleHUD = 2131361987;
    }
}
