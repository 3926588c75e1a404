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
  }

  public static final class layout {
    private layout() {}

    /** Resource ID for game.kemco.eula:eula_activity. */
    public static final int eula_activity = 0x7f0c0022;
  }

  public static final class string {
    private string() {}

    /** Resource ID for game.kemco.eula:app_name. */
    public static final int app_name = 0x7f0e001b;

    /** Resource ID for game.kemco.eula:kemcoeula_version. */
    public static final int kemcoeula_version = 0x7f0e0098;
  }
}
