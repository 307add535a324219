package com.cyvatix;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static int slide_in_left = 2130772041;
        public static int slide_in_right = 2130772042;
        public static int slide_out_left = 2130772043;
        public static int slide_out_right = 2130772044;
    }
    public static final class bool {
        private bool() {}
        public static int com_braze_handle_push_deep_links_automatically = 2131034114;
    }
    public static final class color {
        private color() {}
        public static int brand = 2131099693;
    }
    public static final class drawable {
        private drawable() {}
        public static int com_braze_push_small_notification_icon = 2131230888;
        public static int ic_launcher_background = 2131230935;
        public static int ic_launcher_foreground = 2131230936;
        public static int ic_notification = 2131230944;
        public static int logo = 2131230946;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231006;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231007;
        public static int rn_edit_text_material = 2131231026;
        public static int src_assets_images_background = 2131231027;
        public static int src_assets_images_backgroundcategories = 2131231028;
        public static int src_assets_images_cardfoodback = 2131231029;
        public static int src_assets_images_defaultofferwallimage = 2131231030;
        public static int src_assets_images_empty_screen_background = 2131231031;
        public static int src_assets_images_food_card_cyvatix = 2131231032;
        public static int src_assets_images_food_card_cyvatix_greyed = 2131231033;
        public static int src_assets_images_gladylargemonowhite = 2131231034;
        public static int src_assets_images_human_empty = 2131231035;
        public static int src_assets_images_illuincompleteperk = 2131231036;
        public static int src_assets_images_illuinprogressperk = 2131231037;
        public static int src_assets_images_lockwithgirl = 2131231038;
        public static int src_assets_images_multicardverso = 2131231039;
        public static int src_assets_images_multicardversodigits = 2131231040;
        public static int src_assets_images_multicardversodigitsid = 2131231041;
        public static int src_assets_images_onboardingtopup = 2131231042;
        public static int src_assets_images_partnershipbanner = 2131231043;
        public static int src_assets_images_partnershipgrantscreatecard = 2131231044;
        public static int src_assets_images_partnershipgrantsusecard = 2131231045;
        public static int src_assets_images_shopdefaultimage = 2131231046;
        public static int src_assets_images_summarycardhelpmodal = 2131231047;
        public static int src_assets_images_summarytransactionplaceholderbannerimage = 2131231048;
        public static int src_assets_images_topupactivationsuccess = 2131231049;
        public static int src_assets_images_welcomescreenbackground1 = 2131231050;
        public static int src_assets_images_welcomescreenbackground2 = 2131231051;
        public static int src_assets_images_welcomescreenbackground3 = 2131231052;
        public static int src_assets_images_welcomescreenbackground4 = 2131231053;
        public static int src_screens_rootstack_devmenu_gladybird_assets_backgroundday = 2131231054;
        public static int src_screens_rootstack_devmenu_gladybird_assets_bluebirddownflap = 2131231055;
        public static int src_screens_rootstack_devmenu_gladybird_assets_bluebirdmidflap = 2131231056;
        public static int src_screens_rootstack_devmenu_gladybird_assets_bluebirdupflap = 2131231057;
        public static int src_screens_rootstack_devmenu_gladybird_assets_message = 2131231058;
        public static int src_screens_rootstack_devmenu_gladybird_assets_pause = 2131231059;
        public static int src_screens_rootstack_devmenu_gladybird_assets_pipegreen = 2131231060;
        public static int src_screens_rootstack_devmenu_gladybird_assets_pipegreendown = 2131231061;
        public static int src_screens_rootstack_devmenu_gladybird_assets_play = 2131231062;
    }
    public static final class id {
        private id() {}
        public static int lottie = 2131296753;
    }
    public static final class integer {
        private integer() {}
        public static int com_braze_trigger_action_minimum_time_interval_seconds = 2131361797;
        public static int react_native_dev_server_port = 2131361860;
        public static int react_native_inspector_proxy_port = 2131361861;
    }
    public static final class layout {
        private layout() {}
        public static int launch_screen = 2131492946;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;
        public static int wedoogift = 2131689474;
        public static int wedoogift_round = 2131689475;
    }
    public static final class raw {
        private raw() {}
        public static int splash_screen_davantage = 2131820545;
        public static int src_assets_fonts_interextrabold = 2131820546;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131886109;
        public static int app_url = 2131886110;
        public static int app_url_redirect = 2131886111;
        public static int com_braze_api_key = 2131886161;
        public static int com_braze_custom_endpoint = 2131886162;
        public static int com_braze_firebase_cloud_messaging_sender_id = 2131886166;
        public static int com_crashlytics_android_build_id = 2131886160;
        public static int default_web_client_id = 2131886199;
        public static int enter_manually = 2131886202;
        public static int firebase_database_url = 2131886220;
        public static int gcm_defaultSenderId = 2131886221;
        public static int google_api_key = 2131886225;
        public static int google_app_id = 2131886226;
        public static int google_crash_reporting_api_key = 2131886227;
        public static int google_storage_bucket = 2131886228;
        public static int open_my_CSE = 2131886346;
        public static int open_purchases = 2131886347;
        public static int open_share_my_balance = 2131886348;
        public static int permission_denied = 2131886354;
        public static int project_id = 2131886356;
        public static int scan_canceled = 2131886361;
        public static int stripe_api_key = 2131886485;
        public static int title_activity_card_scan = 2131886832;
        public static int user_pressed_back = 2131886842;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 2131951629;
        public static int AppTheme_AppBarOverlay = 2131951630;
        public static int AppTheme_NoActionBar = 2131951631;
        public static int AppTheme_PopupOverlay = 2131951632;
        public static int SplashScreen_Fullscreen = 2131952227;
        public static int SplashScreen_SplashAnimation = 2131952228;
        public static int SplashScreen_SplashTheme = 2131952229;
        public static int Theme_MyApp = 2131952515;
    }
    public static final class xml {
        private xml() {}
        public static int network_security_config = 2132082692;
        public static int shortcuts = 2132082696;
    }
}
