package com.torravo;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034889;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_back_button = 2131165306;
        public static int bg_bottom_sheet = 2131165307;
        public static int bg_card_border = 2131165308;
        public static int bg_segment_normal = 2131165309;
        public static int bg_segment_selected = 2131165310;
        public static int dot_gray = 2131165324;
        public static int dot_green = 2131165325;
        public static int dot_normal = 2131165326;
        public static int dot_selected = 2131165327;
        public static int dot_selector = 2131165328;
        public static int ic_custom_back = 2131165339;
        public static int ic_file_excel = 2131165340;
        public static int ic_file_py = 2131165341;
        public static int ic_file_txt = 2131165342;
        public static int seekbar_thumb = 2131165434;
        public static int seekbar_track = 2131165435;
        public static int start = 2131165438;
        public static int startpage = 2131165439;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_files = 2131230781;
        public static int action_run = 2131230788;
        public static int btnBack = 2131230821;
        public static int btnClear = 2131230822;
        public static int btnClearOutput = 2131230823;
        public static int btnLibs = 2131230824;
        public static int btnModeFullScreen = 2131230825;
        public static int btnModeSplitScreen = 2131230826;
        public static int btnTheme = 2131230827;
        public static int dot0 = 2131230893;
        public static int dot1 = 2131230894;
        public static int dot2 = 2131230895;
        public static int dot3 = 2131230896;
        public static int dot4 = 2131230897;
        public static int dot5 = 2131230898;
        public static int dot6 = 2131230899;
        public static int drawerLayout = 2131230908;
        public static int editor = 2131230917;
        public static int ivFileIcon = 2131230975;
        public static int ivIcon = 2131230976;
        public static int llDots = 2131230989;
        public static int lvLibs = 2131230990;
        public static int nav_save = 2131231052;
        public static int nav_scale = 2131231053;
        public static int nav_settings = 2131231054;
        public static int navigationView = 2131231055;
        public static int outputPanel = 2131231092;
        public static int rvFiles = 2131231133;
        public static int rvPage = 2131231134;
        public static int sliderLayout = 2131231168;
        public static int tabLayout = 2131231197;
        public static int toolbar = 2131231233;
        public static int toolbar_files = 2131231234;
        public static int toolbar_output = 2131231235;
        public static int toolbar_settings = 2131231236;
        public static int toolbar_txt = 2131231237;
        public static int tvCancel = 2131231252;
        public static int tvCurrentTheme = 2131231253;
        public static int tvFileInfo = 2131231254;
        public static int tvFileName = 2131231255;
        public static int tvLabel0 = 2131231256;
        public static int tvLabel1 = 2131231257;
        public static int tvLabel2 = 2131231258;
        public static int tvLabel3 = 2131231259;
        public static int tvLabel4 = 2131231260;
        public static int tvLabel5 = 2131231261;
        public static int tvLabel6 = 2131231262;
        public static int tvName = 2131231263;
        public static int tvOutput = 2131231264;
        public static int tvOutputPage = 2131231265;
        public static int tvPath = 2131231266;
        public static int tvPathPage = 2131231267;
        public static int tvPreview = 2131231268;
        public static int tvSaveTime = 2131231269;
        public static int tvShareTitle = 2131231270;
        public static int tvTxtContent = 2131231271;
        public static int vpTargets = 2131231286;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_file_list = 2131427356;
        public static int activity_libs = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_output = 2131427359;
        public static int activity_settings = 2131427360;
        public static int activity_txt_reader = 2131427361;
        public static int dialog_font_size = 2131427380;
        public static int dialog_share_bottom = 2131427381;
        public static int item_file = 2131427384;
        public static int item_lib = 2131427385;
        public static int item_share_target = 2131427386;
        public static int menu_action_file = 2131427407;
        public static int menu_action_text = 2131427408;
        public static int page_share_targets = 2131427447;

        private layout() {
        }
    }

    public static final class menu {
        public static int drawer_menu = 2131558400;
        public static int main_menu = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_TorraVo = 2131820633;
        public static int StartAppTheme = 2131820948;
        public static int Theme_TorraVo = 2131821097;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;

        private xml() {
        }
    }

    private R() {
    }
}
