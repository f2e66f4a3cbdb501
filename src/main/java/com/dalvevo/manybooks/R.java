package com.dalvevo.manybooks;

public final class R {

    private R() {
    }

    public static final class anim {

        private anim() {
        }

        public static int fade_in = 2130771996;
    }

    public static final class color {

        private color() {
        }

        public static int accent = 2131034137;
        public static int black = 2131034146;
        public static int bottom_nav_icon_color = 2131034147;
        public static int bottom_nav_item_colors = 2131034148;
        public static int colorTertiary = 2131034163;
        public static int dialogbg = 2131034213;
        public static int gray_2 = 2131034222;
        public static int gray_3 = 2131034223;
        public static int gray_300 = 2131034224;
        public static int gray_700 = 2131034225;
        public static int gray_800 = 2131034226;
        public static int gray_900 = 2131034227;
        public static int nav_background_light = 2131034884;
        public static int pdf_toolbar_dark = 2131034888;
        public static int pdf_toolbar_light = 2131034889;
        public static int primary = 2131034890;
        public static int primary_dark = 2131034891;
        public static int ripple_dark = 2131034900;
        public static int ripple_light = 2131034901;
        public static int selected_icon_color = 2131034908;
        public static int status_bar = 2131034909;
        public static int unselected_icon_color = 2131034918;
        public static int white = 2131034919;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int app_icon = 2131165304;
        public static int baseline_arrow_back_24 = 2131165307;
        public static int baseline_bookmarks_24 = 2131165308;
        public static int baseline_category_24 = 2131165309;
        public static int baseline_person_24 = 2131165310;
        public static int bitmap = 2131165311;
        public static int button_primary = 2131165320;
        public static int button_secondary = 2131165321;
        public static int custom_divider = 2131165343;
        public static int dark_mode = 2131165344;
        public static int dark_mode2 = 2131165345;
        public static int default_profile = 2131165346;
        public static int dialog_background = 2131165356;
        public static int error_image = 2131165357;
        public static int gradient_overlay = 2131165360;
        public static int home_24 = 2131165361;
        public static int ic_arrow_back = 2131165362;
        public static int ic_bookmark = 2131165364;
        public static int ic_bookmark_border = 2131165365;
        public static int ic_bookmark_filled = 2131165366;
        public static int ic_category = 2131165373;
        public static int ic_home = 2131165376;
        public static int ic_launcher_background = 2131165378;
        public static int ic_launcher_foreground = 2131165379;
        public static int ic_profile = 2131165387;
        public static int ic_screen_rotation = 2131165388;
        public static int ic_toc = 2131165390;
        public static int icon_tinit_selector = 2131165392;
        public static int logo = 2131165394;
        public static int no_internet = 2131165454;
        public static int placeholder_book_cover = 2131165468;
        public static int rounded_button_background = 2131165469;
        public static int unnamed = 2131165473;
    }

    public static final class id {

        private id() {
        }

        public static int action_bookmark = 2131230779;
        public static int action_night_mode = 2131230789;
        public static int action_orientation = 2131230790;
        public static int app_name = 2131230806;
        public static int author_img = 2131230810;
        public static int author_list = 2131230811;
        public static int author_nm = 2131230812;
        public static int book_author = 2131230823;
        public static int book_cover = 2131230824;
        public static int book_cover_image = 2131230825;
        public static int book_list = 2131230826;
        public static int book_title = 2131230827;
        public static int bookmark_list = 2131230828;
        public static int bottomToolbar = 2131230830;
        public static int bottom_navigation = 2131230831;
        public static int cancelButton = 2131230839;
        public static int cancel_button = 2131230841;
        public static int category_image = 2131230843;
        public static int category_list = 2131230844;
        public static int category_name = 2131230845;
        public static int dialogMessage = 2131230893;
        public static int dialogTitle = 2131230894;
        public static int dialog_message = 2131230896;
        public static int dialog_title = 2131230897;
        public static int download_progress_bar = 2131230905;
        public static int download_status = 2131230906;
        public static int download_title = 2131230907;
        public static int drawer_layout = 2131230916;
        public static int edit_profile_button = 2131230923;
        public static int empty_state_text = 2131230928;
        public static int error_image = 2131230934;
        public static int error_text = 2131230935;
        public static int error_view = 2131230936;
        public static int fragment_container = 2131230955;
        public static int installButton = 2131230985;
        public static int nav_authors = 2131231065;
        public static int nav_categories = 2131231066;
        public static int nav_home = 2131231067;
        public static int nav_view = 2131231068;
        public static int navigation_author = 2131231069;
        public static int navigation_bookmark = 2131231076;
        public static int navigation_category = 2131231077;
        public static int navigation_home = 2131231079;
        public static int negativeButton = 2131231080;
        public static int no_internet_image = 2131231086;
        public static int pageNumberTextView = 2131231114;
        public static int pdfView = 2131231123;
        public static int positiveButton = 2131231129;
        public static int profile_email = 2131231132;
        public static int profile_image = 2131231133;
        public static int profile_name = 2131231134;
        public static int read_ebook_button = 2131231139;
        public static int recyclerView = 2131231141;
        public static int retry_button = 2131231143;
        public static int search_view = 2131231170;
        public static int splash_logo = 2131231192;
        public static int swipe_refresh_layout = 2131231216;
        public static int textViewPageNumber = 2131231238;
        public static int textViewTitle = 2131231239;
        public static int theme_switch = 2131231249;
        public static int theme_toggle_container = 2131231250;
        public static int toc_button = 2131231255;
        public static int toolbar = 2131231257;
        public static int toolbar_container = 2131231258;
        public static int update_button = 2131231277;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_book_detail = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_pdf_viewer = 2131427358;
        public static int activity_splash = 2131427359;
        public static int activity_toc = 2131427360;
        public static int custom_update_dialog = 2131427362;
        public static int download_progress_dialog = 2131427378;
        public static int error_layout = 2131427379;
        public static int fragment_author = 2131427380;
        public static int fragment_bookmark = 2131427381;
        public static int fragment_category = 2131427382;
        public static int fragment_home = 2131427383;
        public static int fragment_profile = 2131427384;
        public static int install_confirmation_dialog = 2131427387;
        public static int item_author = 2131427388;
        public static int item_book = 2131427389;
        public static int item_category = 2131427390;
        public static int item_toc = 2131427391;
        public static int nav_header = 2131427443;
        public static int theme_toggle_layout = 2131427464;
        public static int update_dialog_layout = 2131427465;
    }

    public static final class menu {

        private menu() {
        }

        public static int book_detail_menu = 2131558400;
        public static int bottom_navigation_menu = 2131558401;
        public static int drawer_menu = 2131558402;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131820572;
        public static int gcm_defaultSenderId = 2131820614;
        public static int google_api_key = 2131820615;
        public static int google_app_id = 2131820616;
        public static int google_crash_reporting_api_key = 2131820617;
        public static int google_storage_bucket = 2131820618;
        public static int navigation_drawer_close = 2131820722;
        public static int navigation_drawer_open = 2131820723;
        public static int project_id = 2131820729;
    }

    public static final class style {

        private style() {
        }

        public static int AppTheme_Dark = 2131886091;
        public static int AppTheme_Light = 2131886092;
        public static int BaseAppTheme = 2131886376;
        public static int BookAuthorStyle = 2131886377;
        public static int BookTitleStyle = 2131886378;
        public static int CustomBottomNavigationStyle = 2131886382;
        public static int CustomButtonDownload = 2131886383;
        public static int CustomButtonRead = 2131886384;
        public static int CustomButtonStyle = 2131886385;
        public static int CustomCardViewStyle = 2131886386;
        public static int CustomToolbarStyle = 2131886387;
        public static int SplashTheme = 2131886501;
        public static int Theme_App_Starting = 2131886627;
        public static int Theme_Manybooks = 2131886656;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;
        public static int filepaths = 2132017155;
        public static int network_security_config = 2132017156;
    }
}
