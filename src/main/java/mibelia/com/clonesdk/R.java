package mibelia.com.clonesdk;

public final class R {
    public static final class color {
        public static final int fondo_general_oscuro_app = 2131558517;
        public static final int Black = 2131558400;
        public static final int Black_Bloqued = 2131558401;
        public static final int Black_Bloqued_Alfa = 2131558402;
        public static final int Grey_Alpha = 2131558408;
        public static final int Text_Grey = 2131558411;
        public static final int White = 2131558412;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230806;
        public static final int activity_vertical_margin = 2131230857;
    }

    public static final class drawable {
        public static final int border_corners_loader = 2130837571;
    }

    public static final class id {
        public static final int marker_progress = 2131624082;
        public static final int progresCargandoRetos = 2131624081;
        public static final int txt_progres = 2131624146;
    }

    public static final class layout {
        public static final int custom_progressdialog = 2130903098;
    }

    public static final class string {
        public static final int action_settings = 2131165276;
        public static final int app_name = 2131165305;
        public static final int cargando = 2131165353;
        public static final int compartir_google_plus1 = 2131165410;
        public static final int hello_world = 2131165551;
    }

    public static final class style {
        public static final int TransparentProgressDialog = 2131296542;
    }
}
