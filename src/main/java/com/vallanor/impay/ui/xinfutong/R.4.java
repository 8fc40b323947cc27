package com.vallanor.impay.ui.xinfutong;

/**
 * Resource identifier constants.
 */
public final class R {

    public static final class dimen {
        // 单元格高度
        public static final int cell_height = 0x7f0b0000;

        public static final int font_size = 0x7f0b0001;
        // 描述字体大小
        public static final int font_size_intro = 0x7f0b0002;

        public static final int font_size_time = 0x7f0b0003;
        // 价格字体大小
        public static final int font_size_price = 0x7f0b0004;
        // 名称字体大小
        public static final int font_size_name = 0x7f0b0005;

        public static final int titlebar_height = 0x7f0b0006;

        public static final int spinner_height = 0x7f0b0007;

        public static final int button_height = 0x7f0b0008;

        public static final int button_height2 = 0x7f0b0009;

        public static final int edittext_height = 0x7f0b000a;
    }

    public static final class drawable {
        public static final int menu_logo = 0x7f0201fc;
        public static final int menu_more = 0x7f0201fd;
        public static final int menu_more_a = 0x7f0201fe;
        public static final int menu_more_bg = 0x7f0201ff;
        public static final int menu_order = 0x7f020200;
        public static final int menu_setup = 0x7f020201;
        public static final int menu_setup_a = 0x7f020202;
        public static final int menu_version = 0x7f020203;
        public static final int mop = 0x7f020204;
        public static final int more_btn_bg = 0x7f020205;
        public static final int more_btn_normal = 0x7f020206;
        public static final int more_btn_touch = 0x7f020207;
        public static final int my_account_bg_red = 0x7f020208;
        public static final int my_account_default_user_bg = 0x7f020209;
        public static final int my_account_divider_h = 0x7f02020a;
        public static final int my_property_bg = 0x7f02020b;
        public static final int myorder_bg = 0x7f02020c;
        public static final int nav_bar = 0x7f02020d;
        public static final int nav_bottom = 0x7f02020e;
        public static final int nav_bottom_hotel = 0x7f02020f;
        public static final int nav_bottom_shop = 0x7f020210;
        public static final int nav_logo = 0x7f020211;
        public static final int navbar480 = 0x7f020212;
        public static final int new_notice = 0x7f020213;
        public static final int news = 0x7f020214;
        public static final int next = 0x7f020215;
        public static final int next_button_normal = 0x7f020216;
        public static final int next_button_touch = 0x7f020217;
        public static final int nextbuttonbg = 0x7f020218;
        public static final int nok = 0x7f020219;
        public static final int nostar = 0x7f02021a;
        public static final int notice_select = 0x7f02021b;
        public static final int notice_tab = 0x7f02021c;
        public static final int off = 0x7f02021d;
        public static final int on = 0x7f02021e;
        public static final int order2_base = 0x7f02021f;
        public static final int order3_base = 0x7f020220;
        public static final int order_already = 0x7f020221;
        public static final int order_bg_s = 0x7f020222;
        public static final int order_bg_x = 0x7f020223;
        public static final int order_cancel = 0x7f020224;
        public static final int order_details = 0x7f020225;
        public static final int order_divider = 0x7f020226;
        public static final int order_notyet = 0x7f020227;
        public static final int order_title = 0x7f020228;
        public static final int orderdetail_base = 0x7f020229;
        public static final int phone2 = 0x7f02022a;
        public static final int pic_loading = 0x7f02022b;
        public static final int plus_btn_normal = 0x7f02022c;
        public static final int plus_btn_touch = 0x7f02022d;
        public static final int plusbtnbg = 0x7f02022e;
        public static final int pop_bg = 0x7f02022f;
        public static final int popwindow_bg = 0x7f020230;
        public static final int prev_button_normal = 0x7f020231;
        public static final int prev_button_touch = 0x7f020232;
        public static final int prevbtnbg = 0x7f020233;
        public static final int price_background = 0x7f020234;
        public static final int puple_divider = 0x7f020235;
        public static final int qrcode = 0x7f020236;
        public static final int qu_icon = 0x7f020237;
        public static final int rdcheckbtnbg = 0x7f020238;
        public static final int read_notice = 0x7f020239;
        public static final int record_creditcard_s = 0x7f02023a;
        public static final int record_inquire_s = 0x7f02023b;
        public static final int record_payment_s = 0x7f02023c;
        public static final int record_tixian_s = 0x7f02023d;
        public static final int record_transfer_s = 0x7f02023e;
        public static final int reduce_btn_normal = 0x7f02023f;
        public static final int reduce_btn_touch = 0x7f020240;
        public static final int reducebtnbg = 0x7f020241;
        public static final int right = 0x7f020242;
        public static final int right_btn_bg = 0x7f020243;
        public static final int right_btn_normal = 0x7f020244;
        public static final int right_btn_touch = 0x7f020245;
        public static final int right_flag_black = 0x7f020246;
        public static final int scan_btn_normal = 0x7f020247;
        public static final int scan_btn_touch = 0x7f020248;
        public static final int scanbtnbg = 0x7f020249;
        public static final int search_clear_button = 0x7f02024a;
        public static final int search_icon = 0x7f02024b;
        public static final int search_model_list_btn = 0x7f02024c;
        public static final int search_model_map_btn = 0x7f02024d;
        public static final int searchbox = 0x7f02024e;
        public static final int searchbox_text = 0x7f02024f;
        public static final int sek = 0x7f020250;
        public static final int select_arrow1 = 0x7f020251;
        public static final int select_arrow1_a = 0x7f020252;
        public static final int select_arrow1_bg = 0x7f020253;
        public static final int select_arrow2 = 0x7f020254;
        public static final int select_arrow2_a = 0x7f020255;
        public static final int select_arrow2_bg = 0x7f020256;
        public static final int select_base = 0x7f020257;
        public static final int select_btn_bg = 0x7f020258;
        public static final int select_btn_normal = 0x7f020259;
        public static final int select_btn_touch = 0x7f02025a;
        public static final int select_card_num = 0x7f02025b;
        public static final int select_normal = 0x7f02025c;
        public static final int select_touch = 0x7f02025d;
        public static final int sgd = 0x7f02025e;
        public static final int share_a = 0x7f02025f;
        public static final int shift_btn_normal = 0x7f020260;
        public static final int shift_btn_touch = 0x7f020261;
        public static final int short_btn_choose_normal = 0x7f020262;
        public static final int short_btn_choose_touch = 0x7f020263;
        public static final int short_btn_order_normal = 0x7f020264;
        public static final int short_btn_order_touch = 0x7f020265;
        public static final int shortchoose_btn_bg = 0x7f020266;
        public static final int shortorder_btn_bg = 0x7f020267;
        public static final int shortwhite_btn_bg = 0x7f020268;
        public static final int shortwhite_btn_normal = 0x7f020269;
        public static final int shortwhite_btn_touch = 0x7f02026a;
        public static final int sl_account_icon = 0x7f02026b;
        public static final int sl_arrow_phone_bg = 0x7f02026c;
        public static final int sl_down_arrow = 0x7f02026d;
        public static final int sl_down_arrow_bg = 0x7f02026e;
        public static final int sl_down_arrow_high = 0x7f02026f;
        public static final int sl_msg_icon = 0x7f020270;
        public static final int sl_password = 0x7f020271;
        public static final int sl_phone_icon = 0x7f020272;
        public static final int sl_recom_num = 0x7f020273;
        public static final int sl_remeber_password = 0x7f020274;
        public static final int sl_remeber_password_yes = 0x7f020275;
        public static final int sl_right_arrow = 0x7f020276;
        public static final int sl_right_arrow_bg = 0x7f020277;
        public static final int sl_right_arrow_high = 0x7f020278;
        public static final int sl_user_icon = 0x7f020279;
        public static final int slot = 0x7f02027a;
        public static final int sms_btn_bg = 0x7f02027b;
        public static final int sms_btn_bg_reverse = 0x7f02027c;
        public static final int sms_button_normal = 0x7f02027d;
        public static final int sms_button_touch = 0x7f02027e;
        public static final int star_icon = 0x7f02027f;
        public static final int star_icon_half = 0x7f020280;
        public static final int star_level_off = 0x7f020281;
        public static final int star_level_on = 0x7f020282;
        public static final int status_bg = 0x7f020283;
        public static final int status_logo = 0x7f020284;
        public static final int subbg = 0x7f020285;
        public static final int swiping_card = 0x7f020286;
        public static final int switch_on_off_bg = 0x7f020287;
        public static final int tab_bar1_current = 0x7f020288;
        public static final int tab_bar1_normal = 0x7f020289;
        public static final int tab_bar2_current = 0x7f02028a;
        public static final int tab_bar2_normal = 0x7f02028b;
        public static final int tab_bg = 0x7f02028c;
        public static final int tab_blog1 = 0x7f02028d;
        public static final int tab_blog2 = 0x7f02028e;
        public static final int tab_days = 0x7f02028f;
        public static final int tab_double = 0x7f020290;
        public static final int tab_hours = 0x7f020291;
        public static final int tab_single = 0x7f020292;
        public static final int table_bg = 0x7f020293;
        public static final int table_foot = 0x7f020294;
        public static final int table_header = 0x7f020295;
        public static final int table_item_bg = 0x7f020296;
        public static final int table_item_normal = 0x7f020297;
        public static final int table_item_touch = 0x7f020298;
        public static final int text_color = 0x7f020299;
        public static final int text_frame = 0x7f02029a;
        public static final int textbox = 0x7f02029b;
        public static final int three_tab = 0x7f02029c;
        public static final int three_tab_bg = 0x7f02029d;
        public static final int tick = 0x7f02029e;
        public static final int tick_frame = 0x7f02029f;
        public static final int title_info = 0x7f0202a0;
        public static final int title_info_a = 0x7f0202a1;
        public static final int title_next = 0x7f0202a2;
        public static final int title_next_a = 0x7f0202a3;
        public static final int title_ok = 0x7f0202a4;
        public static final int title_ok_a = 0x7f0202a5;
        public static final int title_pre = 0x7f0202a6;
        public static final int title_refresh = 0x7f0202a7;
        public static final int title_refresh_a = 0x7f0202a8;
        public static final int title_save = 0x7f0202a9;
        public static final int title_save_a = 0x7f0202aa;
        public static final int topcorner_bg_golden = 0x7f0202ab;
        public static final int topcorner_bg_pink = 0x7f0202ac;
        public static final int train_add_contacts = 0x7f0202ad;
        public static final int train_add_contacts_right = 0x7f0202ae;
        public static final int train_add_contacts_sel = 0x7f0202af;
        public static final int train_add_contacts_touch = 0x7f0202b0;
        public static final int train_contacts = 0x7f0202b1;
        public static final int train_contacts_frame = 0x7f0202b2;
        public static final int train_contacts_touch = 0x7f0202b3;
        public static final int train_history_frame = 0x7f0202b4;
        public static final int train_history_frame_touch = 0x7f0202b5;
        public static final int train_info_bg = 0x7f0202b6;
        public static final int train_info_single_bg = 0x7f0202b7;
        public static final int train_list_bg = 0x7f0202b8;
        public static final int train_list_bg_touch = 0x7f0202b9;
        public static final int train_right_flag_black = 0x7f0202ba;
        public static final int train_section = 0x7f0202bb;
        public static final int train_sl_arrow_usr_bg = 0x7f0202bc;
        public static final int train_submit_bg = 0x7f0202bd;
        public static final int train_submit_check = 0x7f0202be;
        public static final int train_submit_name = 0x7f0202bf;
        public static final int train_submit_no = 0x7f0202c0;
        public static final int train_submit_uncheck = 0x7f0202c1;
        public static final int trainhistorylistbg = 0x7f0202c2;
        public static final int trainlistbg = 0x7f0202c3;
        public static final int up_arrow = 0x7f0202c4;
        public static final int usd = 0x7f0202c5;
        public static final int white_btn_bg = 0x7f0202c6;
        public static final int white_btn_normal = 0x7f0202c7;
        public static final int white_btn_touch = 0x7f0202c8;
        public static final int word_normal = 0x7f0202c9;
        public static final int word_touch = 0x7f0202ca;
        public static final int wordbtnbg = 0x7f0202cb;
        public static final int yellow_divider = 0x7f0202cc;
    }

    public static final class color {
        public static final int BLACK = 0x7f0a0000;

        public static final int WHITE = 0x7f0a0001;

        public static final int GRAY_DV = 0x7f0a0002;

        public static final int GRAY_FRAME = 0x7f0a0003;

        public static final int BLUE_BUTTON = 0x7f0a0004;

        public static final int BLUE_FONT = 0x7f0a0005;

        public static final int RED = 0x7f0a0006;

        public static final int ORANGE = 0x7f0a0007;

        public static final int TRANSPRENT = 0x7f0a0008;

        public static final int ECRU70 = 0x7f0a0009;

        public static final int hotel_list_item = 0x7f0a000a;

        public static final int item_color = 0x7f0a000b;

        public static final int viewfinder_frame = 0x7f0a000c;

        public static final int viewfinder_laser = 0x7f0a000d;

        public static final int viewfinder_mask = 0x7f0a000e;

        public static final int result_view = 0x7f0a000f;

        public static final int possible_result_points = 0x7f0a0010;

        public static final int TRANSPARENT_WHITE = 0x7f0a0011;

        public static final int PRICE = 0x7f0a0012;

        public static final int PRICE1 = 0x7f0a0013;

        public static final int YELLOW_BG = 0x7f0a0014;

        public static final int BLUE_BG = 0x7f0a0015;

        public static final int FONT_BROWN = 0x7f0a0016;

        public static final int FONT_PINK1 = 0x7f0a0017;

        public static final int FONT_DARK_PINK1 = 0x7f0a0018;

        public static final int FONT_PINK = 0x7f0a0019;

        public static final int FONT_GREEN = 0x7f0a001a;

        public static final int FONT_GREEN2 = 0x7f0a001b;

        public static final int FONT_DARK_PURPLE = 0x7f0a001c;

        public static final int FONT_LIGHT_PURPLE = 0x7f0a001d;

        public static final int FONT_LIGHT_YELLOW = 0x7f0a001e;

        public static final int FONT_DARK_YELLOW = 0x7f0a001f;

        public static final int SHARPE_END_COLOR = 0x7f0a0020;

        public static final int SHARPE_START_COLOR = 0x7f0a0021;

        public static final int PASSWORD_WEAK = 0x7f0a0022;

        public static final int PASSWORD_MIDDLE = 0x7f0a0023;

        public static final int PASSWORD_STRONG = 0x7f0a0024;

        public static final int PASSWORD_DISABLE = 0x7f0a0025;

        public static final int TRAIN_INFO_ITME_NOTICKET = 0x7f0a0026;

        public static final int TRAIN_NUM = 0x7f0a0027;

        public static final int TRAIN_TYPE = 0x7f0a0028;

        public static final int TRAIN_BTN_PROTOCOL = 0x7f0a0029;

        public static final int HOTEL_INFO_TITLE = 0x7f0a002a;

        public static final int HOTEL_INFO_DISTANCE = 0x7f0a002b;

        public static final int TRAIN_SEAT_PRICE = 0x7f0a002c;

        public static final int INPUT_BG = 0x7f0a002d;

        public static final int FONT_DARK_PINK = 0x7f0a002e;

        public static final int GRAY6 = 0x7f0a002f;

        public static final int HINT_DARK_PINK = 0x7f0a0030;

        public static final int myshop_title_divider = 0x7f0a0031;

        public static final int product_list_bg_gray = 0x7f0a0032;

        public static final int product_price_orange = 0x7f0a0033;

        public static final int shopping_cart_red = 0x7f0a0034;

        public static final int shopping_cart_gray = 0x7f0a0035;

        public static final int search_shop_title_divider_blue = 0x7f0a0036;

        public static final int expense_red = 0x7f0a0037;

        public static final int income_green = 0x7f0a0038;

        public static final int icon_star_red = 0x7f0a0039;

        public static final int update_gray_bg = 0x7f0a003a;

        public static final int person_center_bg_orange = 0x7f0a003b;

        public static final int text_phone_num_blue = 0x7f0a003c;

        public static final int text_amount_gray = 0x7f0a003d;

        public static final int BG = 0x7f0a003e;

        public static final int shop_red_bg = 0x7f0a003f;

        public static final int shop_gray_bg = 0x7f0a0040;

        public static final int text_closed_blue = 0x7f0a0041;

        public static final int text_login_forget_pwd_gray = 0x7f0a0042;

        public static final int text_login_reg_gray = 0x7f0a0043;

        public static final int text_reg_agree_gray = 0x7f0a0044;

        public static final int text_reg_service_red = 0x7f0a0045;

        public static final int home_white_bg = 0x7f0a0046;

        public static final int home_grid_divider_gray = 0x7f0a0047;

        public static final int home_button_bg_red = 0x7f0a0048;
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f080000;
        public static final int ga_reportUncaughtExceptions = 0x7f080001;
    }

    public static final class attr {}

    public static final class array {
        public static final int page1 = 0x7f090000;
        public static final int page2 = 0x7f090001;
        public static final int gift = 0x7f090002;
    }

    public static final class anim {
        public static final int push_left_in = 0x7f040000;
        public static final int push_left_out = 0x7f040001;
        public static final int push_right_in = 0x7f040002;
        public static final int push_right_out = 0x7f040003;
        public static final int scale1 = 0x7f040004;
    }

}
