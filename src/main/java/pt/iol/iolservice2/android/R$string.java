/*
 * Holds the integer IDs of the app's string resources, one public constant per resource name.
 * Callers pass an ID to Context.getString to read the text: nosIOLRequest reads usersocial this
 * way, and URLService reads iols to start every feed URL. The IDs rise steadily as the names go
 * down the list in alphabetical order.
 */
package pt.iol.iolservice2.android;

public abstract class R$string {
    /**
     * A field set from a literal is a compile-time constant, so classes compiled against it copy
     * the number into their own code; changing it here does not reach them until they are
     * recompiled too.
     */
    public static final int androidx_startup = 2131951669;
    /**
     * A field holds only an ID, not the text; reading it never touches resources, and the lookup
     * happens only in getString.
     */
    public static final int app_name = 2131951673;
    public static final int artigolinkMF = 2131951676;
    public static final int artigolinkTVI24 = 2131951677;
    public static final int balancelink = 2131951678;
    public static final int call_notification_answer_action = 2131951689;
    public static final int call_notification_answer_video_action = 2131951690;
    public static final int call_notification_decline_action = 2131951691;
    public static final int call_notification_hang_up_action = 2131951692;
    public static final int call_notification_incoming_text = 2131951693;
    public static final int call_notification_ongoing_text = 2131951694;
    public static final int call_notification_screening_text = 2131951695;
    public static final int common_google_play_services_enable_button = 2131951803;
    public static final int common_google_play_services_enable_text = 2131951804;
    public static final int common_google_play_services_enable_title = 2131951805;
    public static final int common_google_play_services_install_button = 2131951806;
    public static final int common_google_play_services_install_text = 2131951807;
    public static final int common_google_play_services_install_title = 2131951808;
    public static final int common_google_play_services_notification_channel_name = 2131951809;
    public static final int common_google_play_services_notification_ticker = 2131951810;
    public static final int common_google_play_services_unknown_issue = 2131951811;
    public static final int common_google_play_services_unsupported_text = 2131951812;
    public static final int common_google_play_services_update_button = 2131951813;
    public static final int common_google_play_services_update_text = 2131951814;
    public static final int common_google_play_services_update_title = 2131951815;
    public static final int common_google_play_services_updating_text = 2131951816;
    public static final int common_google_play_services_wear_update_text = 2131951817;
    public static final int common_open_on_phone = 2131951818;
    public static final int common_signin_button_text = 2131951819;
    public static final int common_signin_button_text_long = 2131951820;
    public static final int copy_toast_msg = 2131951837;
    public static final int entertainment = 2131951871;
    public static final int epg_tba = 2131951875;
    public static final int exclusives = 2131951891;
    public static final int fallback_menu_item_copy_link = 2131951951;
    public static final int fallback_menu_item_open_in_browser = 2131951952;
    public static final int fallback_menu_item_share_link = 2131951953;
    public static final int fiction = 2131951962;
    public static final int imagelink = 2131951991;
    public static final int information = 2131951994;
    /**
     * iol, iol80 and iolnot come right before iols, and iols keeps the next ID in the sequence
     * even though its value is set in the static block.
     */
    public static final int iol = 2131951999;
    public static final int iol80 = 2131952000;
    public static final int iolnot = 2131952001;
    /**
     * Declared without a value and assigned in the static block below, so, unlike the fields set
     * from literals, iols is not a compile-time constant and every reader fetches it from this
     * class at run time.
     */
    public static final int iols;
    public static final int livelink = 2131952138;
    public static final int livelinkHC = 2131952139;
    public static final int load_error = 2131952140;
    public static final int movies = 2131952199;
    public static final int native_body = 2131952316;
    public static final int native_headline = 2131952317;
    public static final int native_media_view = 2131952318;
    public static final int notifications_permission_confirm = 2131952333;
    public static final int notifications_permission_decline = 2131952334;
    public static final int notifications_permission_title = 2131952335;
    public static final int offline_dialog_image_description = 2131952338;
    public static final int offline_dialog_text = 2131952339;
    public static final int offline_notification_title = 2131952340;
    public static final int offline_notification_title_with_advertiser = 2131952341;
    public static final int offline_opt_in_confirm = 2131952342;
    public static final int offline_opt_in_decline = 2131952343;
    public static final int offline_opt_in_message = 2131952344;
    public static final int offline_opt_in_title = 2131952345;
    public static final int perfilurl = 2131952372;
    public static final int refreshT = 2131952422;
    public static final int s1 = 2131952430;
    public static final int s2 = 2131952431;
    public static final int s3 = 2131952432;
    public static final int s4 = 2131952433;
    public static final int s5 = 2131952434;
    public static final int s6 = 2131952435;
    public static final int s7 = 2131952436;
    /**
     * Like iols, service1, service2, servicel1 and servicel2 get their values only in the static
     * block, so readers fetch them at run time.
     */
    public static final int service1;
    public static final int service2;
    public static final int servicel1;
    public static final int servicel2;
    public static final int status_bar_notification_info_overflow = 2131952486;
    public static final int teamimagelink = 2131952500;
    public static final int teamimagelinksmall = 2131952501;
    public static final int urldireitos = 2131952512;
    public static final int urltest = 2131952515;
    public static final int urlusers = 2131952516;
    public static final int urluserstest = 2131952517;
    public static final int userdeletefoto = 2131952520;
    public static final int userlougout = 2131952521;
    public static final int userregister = 2131952522;
    /**
     * The resource IOLService2Volley.nosIOLRequest reads as the URL it posts operator login fields
     * to.
     */
    public static final int usersocial = 2131952523;
    public static final int userupdate = 2131952524;
    public static final int videohlsext = 2131952534;
    public static final int videohlslink = 2131952535;
    public static final int videolink = 2131952536;
    public static final int videortsp1 = 2131952537;
    public static final int videortsp2 = 2131952538;
    public static final int videortsp3 = 2131952539;
    public static final int watermark_label_prefix = 2131952548;

    static {
        // Runs once when the class is initialized, before these five fields can be read; a blank
        // final must be assigned exactly once, so each of the five is set here and nowhere else.
        iols = 2131952002;
        service1 = 2131952468;
        service2 = 2131952469;
        servicel1 = 2131952474;
        servicel2 = 2131952475;
    }
}
