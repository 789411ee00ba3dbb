package cn.selronix.common.common;

public final class R {

    public static final class anim {
        public static final int empty = 2130771998;
        public static final int fade_in_short = 2130772000;
        public static final int fade_out_short = 2130772002;
        public static final int move_down = 2130772004;
        public static final int move_down_bottom = 2130772005;
        public static final int move_up = 2130772006;
        public static final int move_up_top = 2130772007;
        public static final int rotate = 2130772013;

        private anim() {
        }
    }

    public static final class array {
        public static final int dl_side_bar_def_list = 2130903040;

        private array() {
        }
    }

    public static final class attr {
        public static final int cropType = 2130968880;
        public static final int dialogTextBackground = 2130968906;
        public static final int dialogTextBackgroundHeight = 2130968907;
        public static final int dialogTextBackgroundWidth = 2130968908;
        public static final int dialogTextColor = 2130968909;
        public static final int dialogTextSize = 2130968910;
        public static final int heightMode = 2130969052;
        public static final int sideBackground = 2130969469;
        public static final int sideTextArray = 2130969470;
        public static final int sideTextColor = 2130969471;
        public static final int sideTextSelectColor = 2130969472;
        public static final int sideTextSize = 2130969473;

        private attr() {
        }
    }

    public static final class color {
        public static final int C0 = 2131099648;
        public static final int C1 = 2131099649;
        public static final int C10 = 2131099650;
        public static final int C11 = 2131099651;
        public static final int C12 = 2131099652;
        public static final int C13 = 2131099653;
        public static final int C14 = 2131099654;
        public static final int C15 = 2131099655;
        public static final int C16 = 2131099656;
        public static final int C17 = 2131099657;
        public static final int C18 = 2131099658;
        public static final int C19 = 2131099659;
        public static final int C2 = 2131099660;
        public static final int C20 = 2131099661;
        public static final int C21 = 2131099662;
        public static final int C22 = 2131099663;
        public static final int C23 = 2131099664;
        public static final int C24 = 2131099665;
        public static final int C25 = 2131099666;
        public static final int C26 = 2131099667;
        public static final int C27 = 2131099668;
        public static final int C28 = 2131099669;
        public static final int C29 = 2131099670;
        public static final int C3 = 2131099671;
        public static final int C30 = 2131099672;
        public static final int C31 = 2131099673;
        public static final int C32 = 2131099674;
        public static final int C33 = 2131099675;
        public static final int C34 = 2131099676;
        public static final int C35 = 2131099677;
        public static final int C36 = 2131099678;
        public static final int C37 = 2131099679;
        public static final int C38 = 2131099680;
        public static final int C39 = 2131099681;
        public static final int C4 = 2131099682;
        public static final int C40 = 2131099683;
        public static final int C41 = 2131099684;
        public static final int C42 = 2131099685;
        public static final int C43 = 2131099686;
        public static final int C44 = 2131099687;
        public static final int C45 = 2131099688;
        public static final int C46 = 2131099689;
        public static final int C47 = 2131099690;
        public static final int C5 = 2131099691;
        public static final int C6 = 2131099692;
        public static final int C7 = 2131099693;
        public static final int C8 = 2131099694;
        public static final int C9 = 2131099695;
        public static final int blue_common_color = 2131099731;
        public static final int common_background = 2131099751;
        public static final int common_front_bg_color = 2131099752;
        public static final int common_press_bg_color = 2131099753;
        public static final int default_dialog_text_color = 2131099755;
        public static final int default_side_text_color = 2131099756;
        public static final int default_side_text_select_color = 2131099757;
        public static final int divider_color = 2131099800;
        public static final int red_btn_color = 2131100297;
        public static final int sidebar_default_dialog_text_bg_color = 2131100304;
        public static final int sidebar_default_dialog_text_color = 2131100305;
        public static final int sidebar_default_side_background = 2131100306;
        public static final int sidebar_default_side_text_color = 2131100307;
        public static final int sidebar_default_side_text_select_color = 2131100308;

        private color() {
        }
    }

    public static final class dimen {
        public static final int T0 = 2131165184;
        public static final int T1 = 2131165185;
        public static final int T10 = 2131165186;
        public static final int T2 = 2131165187;
        public static final int T3 = 2131165188;
        public static final int T4 = 2131165189;
        public static final int T5 = 2131165190;
        public static final int T6 = 2131165191;
        public static final int T7 = 2131165192;
        public static final int T8 = 2131165193;
        public static final int T9 = 2131165194;
        public static final int default_dialog_text_background_height = 2131165296;
        public static final int default_dialog_text_background_width = 2131165297;
        public static final int default_dialog_text_size = 2131165298;
        public static final int default_side_text_size = 2131165300;
        public static final int sidebar_default_dialog_text_background_height = 2131165775;
        public static final int sidebar_default_dialog_text_background_width = 2131165776;
        public static final int sidebar_default_dialog_text_bg_radius = 2131165777;
        public static final int sidebar_default_dialog_text_size = 2131165778;
        public static final int sidebar_default_side_text_size = 2131165779;
        public static final int status_bar_height = 2131165780;
        public static final int tencent_map_padding = 2131165785;
        public static final int title_height = 2131165799;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int black_nav_back_normal = 2131230809;
        public static final int black_nav_back_press = 2131230810;
        public static final int black_nav_back_selector = 2131230811;
        public static final int black_reset_icon = 2131230812;
        public static final int black_right_arrow = 2131230813;
        public static final int common_item_selector = 2131230840;
        public static final int common_nav_white_bg = 2131230841;
        public static final int default_dialog_text_background = 2131230843;
        public static final int default_side_background = 2131230844;
        public static final int ic_gps_0_24dp = 2131230885;
        public static final int ic_gps_1_24dp = 2131230886;
        public static final int ic_gps_2_24dp = 2131230887;
        public static final int ic_gps_3_24dp = 2131230888;
        public static final int res_button_red_disable = 2131230945;
        public static final int res_button_red_normal = 2131230946;
        public static final int res_button_red_pressed = 2131230947;
        public static final int res_gps_status_bg = 2131230948;
        public static final int res_reset_map_bg = 2131230949;
        public static final int side_bar_dialog_bg = 2131230966;
        public static final int side_menu_open = 2131230968;

        private drawable() {
        }
    }

    public static final class id {
        public static final int StatueBarAndTitle = 2131296268;
        public static final int Title = 2131296271;
        public static final int bottom = 2131296353;
        public static final int content_view = 2131296402;
        public static final int fl_ad_container = 2131296473;
        public static final int fl_reset = 2131296477;
        public static final int iv_gps_status = 2131296530;
        public static final int map_frag = 2131296579;
        public static final int nav_content_container = 2131296644;
        public static final int nav_left_button = 2131296645;
        public static final int nav_left_buttons = 2131296646;
        public static final int nav_right_buttons = 2131296647;
        public static final int nav_status_bar = 2131296648;
        public static final int nav_title = 2131296649;
        public static final int navigation_bar = 2131296650;
        public static final int rl_dialog_container = 2131296706;
        public static final int title_bottom_divider = 2131296826;
        public static final int top = 2131296829;
        public static final int tv_dialog_content = 2131296855;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_linearlayout = 2131492896;
        public static final int activity_linearlayout_with_fitsystem = 2131492897;
        public static final int activity_support_map = 2131492906;
        public static final int dialog_side_bar = 2131492933;
        public static final int fragment_default_ui = 2131492934;
        public static final int navigation_bar = 2131493009;

        private layout() {
        }
    }

    public static final class style {
        public static final int SideBarDialog = 2131820915;
        public static final int nav_left_btn_style = 2131821582;
        public static final int nav_right_buttons_style = 2131821583;
        public static final int nav_title_style = 2131821584;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CropTopOrBottomImageView_cropType = 0;
        public static final int IndexSideBar_dialogTextBackground = 0;
        public static final int IndexSideBar_dialogTextBackgroundHeight = 1;
        public static final int IndexSideBar_dialogTextBackgroundWidth = 2;
        public static final int IndexSideBar_dialogTextColor = 3;
        public static final int IndexSideBar_dialogTextSize = 4;
        public static final int IndexSideBar_sideBackground = 5;
        public static final int IndexSideBar_sideTextArray = 6;
        public static final int IndexSideBar_sideTextColor = 7;
        public static final int IndexSideBar_sideTextSelectColor = 8;
        public static final int IndexSideBar_sideTextSize = 9;
        public static final int NavBgView_heightMode = 0;
        public static final int[] CropTopOrBottomImageView = {R.attr.cropType};
        public static final int[] IndexSideBar = {R.attr.dialogTextBackground, R.attr.dialogTextBackgroundHeight, R.attr.dialogTextBackgroundWidth, R.attr.dialogTextColor, R.attr.dialogTextSize, R.attr.sideBackground, R.attr.sideTextArray, R.attr.sideTextColor, R.attr.sideTextSelectColor, R.attr.sideTextSize};
        public static final int[] NavBgView = {R.attr.heightMode};

        private styleable() {
        }
    }

    private R() {
    }
}
