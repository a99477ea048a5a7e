package com.ralmelin.files;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int brand_cobalt = 0x7f020002;
        public static int brand_cobalt_accent = 0x7f020003;
        public static int brand_cobalt_dark = 0x7f020004;
        public static int brand_cobalt_light = 0x7f020005;
        public static int brand_navy = 0x7f020006;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 0x7f040009;
        public static int ic_launcher_foreground = 0x7f04000a;
        public static int ic_launcher_monochrome = 0x7f04000b;
        public static int ic_splash_logo = 0x7f04000c;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f090003;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_App = 0x7f0a0010;
        public static int Theme_App_Starting = 0x7f0a0011;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;
        public static int file_paths = 0x7f0c0002;
    }
}
