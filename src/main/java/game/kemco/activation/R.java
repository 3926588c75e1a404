package game.kemco.activation;

/** Resource IDs used by game.kemco.activation. */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    /** Resource ID for game.kemco.activation:ic_launcher. */
    public static final int ic_launcher = 0x7f08005e;
  }

  public static final class string {
    private string() {}

    /** Resource ID for game.kemco.activation:hello_world. */
    public static final int hello_world = 0x7f0e0035;

    /** Resource ID for game.kemco.activation:ka_access_3g. */
    public static final int ka_access_3g = 0x7f0e0036;

    /** Resource ID for game.kemco.activation:ka_access_timed_out. */
    public static final int ka_access_timed_out = 0x7f0e0037;

    /** Resource ID for game.kemco.activation:ka_bracket_c. */
    public static final int ka_bracket_c = 0x7f0e0038;

    /** Resource ID for game.kemco.activation:ka_bracket_d. */
    public static final int ka_bracket_d = 0x7f0e0039;

    /** Resource ID for game.kemco.activation:ka_bracket_o. */
    public static final int ka_bracket_o = 0x7f0e003a;

    /** Resource ID for game.kemco.activation:ka_buy_button. */
    public static final int ka_buy_button = 0x7f0e003b;

    /** Resource ID for game.kemco.activation:ka_cancel. */
    public static final int ka_cancel = 0x7f0e003c;

    /** Resource ID for game.kemco.activation:ka_checking_license. */
    public static final int ka_checking_license = 0x7f0e003d;

    /** Resource ID for game.kemco.activation:ka_contacting_server. */
    public static final int ka_contacting_server = 0x7f0e003e;

    /** Resource ID for game.kemco.activation:ka_different_device. */
    public static final int ka_different_device = 0x7f0e003f;

    /** Resource ID for game.kemco.activation:ka_empty_error. */
    public static final int ka_empty_error = 0x7f0e0040;

    /** Resource ID for game.kemco.activation:ka_error. */
    public static final int ka_error = 0x7f0e0041;

    /** Resource ID for game.kemco.activation:ka_failed. */
    public static final int ka_failed = 0x7f0e0042;

    /** Resource ID for game.kemco.activation:ka_failed_message. */
    public static final int ka_failed_message = 0x7f0e0043;

    /** Resource ID for game.kemco.activation:ka_failed_message2. */
    public static final int ka_failed_message2 = 0x7f0e0044;

    /** Resource ID for game.kemco.activation:ka_failed_message3. */
    public static final int ka_failed_message3 = 0x7f0e0045;

    /** Resource ID for game.kemco.activation:ka_invalid_cookie. */
    public static final int ka_invalid_cookie = 0x7f0e0046;

    /** Resource ID for game.kemco.activation:ka_invalid_device. */
    public static final int ka_invalid_device = 0x7f0e0047;

    /** Resource ID for game.kemco.activation:ka_syronor_web. */
    public static final int ka_syronor_web = 0x7f0e0048;

    /** Resource ID for game.kemco.activation:ka_licensing. */
    public static final int ka_licensing = 0x7f0e0049;

    /** Resource ID for game.kemco.activation:ka_licensing_title. */
    public static final int ka_licensing_title = 0x7f0e004a;

    /** Resource ID for game.kemco.activation:ka_mail_button. */
    public static final int ka_mail_button = 0x7f0e004b;

    /** Resource ID for game.kemco.activation:ka_mailbody. */
    public static final int ka_mailbody = 0x7f0e004c;

    /** Resource ID for game.kemco.activation:ka_mailconfirm. */
    public static final int ka_mailconfirm = 0x7f0e004d;

    /** Resource ID for game.kemco.activation:ka_mailtitle. */
    public static final int ka_mailtitle = 0x7f0e004e;

    /** Resource ID for game.kemco.activation:ka_not_purchased. */
    public static final int ka_not_purchased = 0x7f0e004f;

    /** Resource ID for game.kemco.activation:ka_over_quota. */
    public static final int ka_over_quota = 0x7f0e0050;

    /** Resource ID for game.kemco.activation:ka_proceed. */
    public static final int ka_proceed = 0x7f0e0051;

    /** Resource ID for game.kemco.activation:ka_quit_button. */
    public static final int ka_quit_button = 0x7f0e0052;

    /** Resource ID for game.kemco.activation:ka_server_error. */
    public static final int ka_server_error = 0x7f0e0053;

    /** Resource ID for game.kemco.activation:ka_server_failure. */
    public static final int ka_server_failure = 0x7f0e0054;

    /** Resource ID for game.kemco.activation:ka_success. */
    public static final int ka_success = 0x7f0e0055;

    /** Resource ID for game.kemco.activation:ka_success_dialog. */
    public static final int ka_success_dialog = 0x7f0e0056;

    /** Resource ID for game.kemco.activation:ka_thanks_purchase. */
    public static final int ka_thanks_purchase = 0x7f0e0057;

    /** Resource ID for game.kemco.activation:ka_thanks_title. */
    public static final int ka_thanks_title = 0x7f0e0058;

    /** Resource ID for game.kemco.activation:ka_tstore_auth_error. */
    public static final int ka_tstore_auth_error = 0x7f0e0059;

    /** Resource ID for game.kemco.activation:ka_tstore_no_internet_error. */
    public static final int ka_tstore_no_internet_error = 0x7f0e005a;

    /** Resource ID for game.kemco.activation:ka_tstore_no_tstore_error. */
    public static final int ka_tstore_no_tstore_error = 0x7f0e005b;

    /** Resource ID for game.kemco.activation:ka_tstore_unknown_error. */
    public static final int ka_tstore_unknown_error = 0x7f0e005c;

    /** Resource ID for game.kemco.activation:ka_unknown_error. */
    public static final int ka_unknown_error = 0x7f0e005d;

    /** Resource ID for game.kemco.activation:ka_unlicensed_dialog_body. */
    public static final int ka_unlicensed_dialog_body = 0x7f0e005e;

    /** Resource ID for game.kemco.activation:ka_version. */
    public static final int ka_version = 0x7f0e005f;

    /** Resource ID for game.kemco.activation:menu_settings. */
    public static final int menu_settings = 0x7f0e0099;

    /** Resource ID for game.kemco.activation:title_activity_tstore_activations. */
    public static final int title_activity_tstore_activations = 0x7f0e00b5;
  }
}
