package lorlanix.com.busjikoku;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
    }

    public static final class dimen {
        private dimen() {}

        public static int fab_margin = 2131099794;
    }

    public static final class drawable {
        private drawable() {}

        public static int arrow_back = 2131165272;
        public static int arrow_back_b = 2131165273;
        public static int bus = 2131165284;
        public static int close = 2131165285;
        public static int down_arrow = 2131165310;
        public static int ic_action_back = 2131165313;
        public static int ic_action_forward = 2131165314;
        public static int ic_action_next_item = 2131165315;
        public static int ic_action_refresh = 2131165316;
        public static int menu = 2131165333;
        public static int right_arrow = 2131165359;
        public static int search = 2131165360;
        public static int t1 = 2131165361;
        public static int t2 = 2131165362;
        public static int t3 = 2131165363;
        public static int t4 = 2131165364;
        public static int t5 = 2131165365;
        public static int t6 = 2131165366;
        public static int t7 = 2131165367;
    }

    public static final class id {
        private id() {}

        public static int Done = 2131230724;
        public static int Edit = 2131230725;
        public static int HogeTextId = 2131230727;
        public static int PiyoTextId = 2131230730;
        public static int TestTextId = 2131230738;
        public static int action_settings = 2131230789;
        public static int adView = 2131230793;
        public static int back = 2131230810;
        public static int fLay1 = 2131230893;
        public static int fLay3 = 2131230894;
        public static int fLayTop = 2131230895;
        public static int forward = 2131230907;
        public static int imageButton2 = 2131230930;
        public static int imageButton3 = 2131230931;
        public static int imageButton4 = 2131230932;
        public static int imageButton5 = 2131230933;
        public static int imageButton6 = 2131230934;
        public static int latlng = 2131230943;
        public static int list = 2131230951;
        public static int listSearch = 2131230953;
        public static int listView = 2131230954;
        public static int listView1 = 2131230955;
        public static int map = 2131230957;
        public static int refresh = 2131231050;
        public static int root = 2131231056;
        public static int searchView1 = 2131231070;
        public static int search_menu_search_view = 2131231078;
        public static int street = 2131231114;
        public static int toolbar = 2131231158;
        public static int webView = 2131231181;
    }

    public static final class layout {
        private layout() {}

        public static int activity_bookmark = 2131427356;
        public static int activity_bus_stop = 2131427357;
        public static int activity_company_search2 = 2131427358;
        public static int activity_list = 2131427359;
        public static int activity_main = 2131427360;
        public static int activity_maps = 2131427361;
        public static int activity_rosen = 2131427362;
        public static int activity_search_bustei = 2131427363;
        public static int activity_station = 2131427364;
        public static int activity_web = 2131427365;
        public static int content_bus_stop = 2131427369;
        public static int content_company_search2 = 2131427370;
        public static int content_list = 2131427371;
        public static int content_maps = 2131427372;
        public static int content_search_bustei = 2131427373;
        public static int content_station = 2131427374;
        public static int content_web = 2131427375;
        public static int item = 2131427392;
        public static int item2 = 2131427393;
        public static int item3 = 2131427394;
    }

    public static final class menu {
        private menu() {}

        public static int bookmark = 2131492864;
        public static int menu_list = 2131492865;
        public static int menu_map = 2131492866;
        public static int menu_search = 2131492867;
        public static int menu_web = 2131492868;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_action_back = 2131558400;
        public static int ic_action_forward = 2131558401;
        public static int ic_action_next_item = 2131558402;
        public static int ic_action_refresh = 2131558403;
        public static int ic_launcher = 2131558404;
    }

    public static final class string {
        private string() {}

        public static int action_settings = 2131689499;
        public static int ads_AppId = 2131689500;
        public static int app_name = 2131689502;
        public static int banner_ad_unit_id = 2131689504;
        public static int google_maps_key = 2131689538;
        public static int search_hint = 2131689623;
        public static int title_activity_bus_stop = 2131689626;
        public static int title_activity_company_search = 2131689627;
        public static int title_activity_company_search2 = 2131689628;
        public static int title_activity_list = 2131689629;
        public static int title_activity_maps = 2131689630;
        public static int title_activity_rosen_maps = 2131689631;
        public static int title_activity_search_bustei = 2131689632;
        public static int title_activity_station = 2131689633;
        public static int title_activity_web = 2131689634;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131755016;
        public static int AppTheme_AppBarOverlay = 2131755017;
        public static int AppTheme_NoActionBar = 2131755018;
        public static int AppTheme_PopupOverlay = 2131755019;
        public static int Theme = 2131755401;
    }
}
