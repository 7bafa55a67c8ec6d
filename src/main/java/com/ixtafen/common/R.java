package com.ixtafen.common;

public final class R {

    public static final class anim {
        public static final int ewc_overshot = 0x7f010014;
        public static final int ewc_zoom_in = 0x7f010015;

        private anim() {
        }
    }

    public static final class bool {
        public static final int land = 0x7f040004;

        private bool() {
        }
    }

    public static final class dimen {
        public static final int ewc_dialog_width = 0x7f060084;
        public static final int ewc_facebook_height = 0x7f060085;
        public static final int ewc_instagram_height = 0x7f060086;
        public static final int ewc_youtube_height = 0x7f060087;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ewc_bg_dialog = 0x7f0700b6;
        public static final int ewc_btn_ok = 0x7f0700b7;
        public static final int ewc_ic_popup_smile = 0x7f0700b8;

        private drawable() {
        }
    }

    public static final class fraction {
        public static final int ewc_width_percent = 0x7f080000;

        private fraction() {
        }
    }

    public static final class id {
        public static final int animation_view = 0x7f090022;
        public static final int ewc_pp_accept = 0x7f0900a4;
        public static final int ewc_pp_body = 0x7f0900a5;
        public static final int ewc_pp_close = 0x7f0900a6;
        public static final int ewc_pp_footer = 0x7f0900a7;

        private id() {
        }
    }

    public static final class layout {
        public static final int ewc_dialog_private_policy = 0x7f0b005f;
        public static final int ewc_dialog_private_policy2 = 0x7f0b0060;
        public static final int ewc_follow = 0x7f0b0061;

        private layout() {
        }
    }

    public static final class string {
        public static final int ewc_pp_body = 0x7f0f005f;
        public static final int ewc_pp_close = 0x7f0f0060;
        public static final int ewc_pp_footer = 0x7f0f0061;
        public static final int ewc_pp_ok2 = 0x7f0f0062;
        public static final int ewc_pp_option = 0x7f0f0063;
        public static final int ewc_pp_see = 0x7f0f0064;
        public static final int ewc_pp_welcome = 0x7f0f0065;

        private string() {
        }
    }

    public static final class style {
        public static final int EwcDialogAnimation = 0x7f1000aa;
        public static final int EwcPrivateDialog = 0x7f1000ab;

        private style() {
        }
    }

}
