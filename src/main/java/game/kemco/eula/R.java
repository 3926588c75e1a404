package game.kemco.eula;

/** Resource IDs used by game.kemco.eula. */
public final class R {
  private R() {}

  public static final class id {
    private id() {}

    /** Resource ID for game.kemco.eula:eula_bt_close. */
    public static final int eula_bt_close = 0x7f090061;

    /** Resource ID for game.kemco.eula:eula_webview. */
    public static final int eula_webview = 0x7f090062;

    /** Resource ID for game.kemco.eula:progressBarLayout. */
    public static final int progressBarLayout = 0x7f0900e0;

    /** Resource ID for game.kemco.eula:consent_webview. */
    public static final int consent_webview = 0x7f0900e1;
  }

  public static final class layout {
    private layout() {}

    /** Resource ID for game.kemco.eula:eula_activity. */
    public static final int eula_activity = 0x7f0c0022;

    /** Resource ID for game.kemco.eula:consent_activity. */
    public static final int consent_activity = 0x7f0c002e;
  }

  public static final class string {
    private string() {}

    /** Resource ID for game.kemco.eula:app_name. */
    public static final int app_name = 0x7f0e001b;

    /** Resource ID for game.kemco.eula:kemcoeula_version. */
    public static final int kemcoeula_version = 0x7f0e0098;

    /** Resource ID for game.kemco.eula:consent_reset_form_message. */
    public static final int consent_reset_form_message = 0x7f0e00c0;

    /** Resource ID for game.kemco.eula:err_not_access_title. */
    public static final int err_not_access_title = 0x7f0e00c1;

    /** Resource ID for game.kemco.eula:err_not_access. */
    public static final int err_not_access = 0x7f0e00c2;

    /** Resource ID for game.kemco.eula:toast_mes_backkey. */
    public static final int toast_mes_backkey = 0x7f0e00c3;

    /** Resource ID for game.kemco.eula:eula_end_button. */
    public static final int eula_end_button = 0x7f0e00c4;

    /** Resource ID for game.kemco.eula:pp_view_button. */
    public static final int pp_view_button = 0x7f0e00c5;

    /** Resource ID for game.kemco.eula:consent_reset_button. */
    public static final int consent_reset_button = 0x7f0e00c6;
  }
}
