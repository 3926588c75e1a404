package game.kemco.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The point balance, the points bought this month and the monthly limit, the entitled point-0
 * items and the web market's user id, kept in SharedPreferences; the market the manifest names;
 * and the callback the game sets to hear of purchases.
 */
public class SyronorBilling {
    private static final String PREF = "SYRONOR_BILLING";
    private static final String KEY_POINT = "POINT";
    private static final String KEY_MONTH = "MONTH";
    private static final String KEY_MONTHLY_POINT = "MONTHLY_POINT";
    private static final String KEY_MONTHLY_LIMIT = "MONTHLY_LIMIT";
    private static final String KEY_ENTITLED = "ENTITLED";
    private static final String KEY_USER_ID = "USER_ID";
    private static final int MAX_POINT = 99999;

    /** Application meta-data: 1 Google Play, 2 Teikoku (web payment), 3 Amazon. */
    public static final String META_MARKET = "SyronorBillingMarket";

    /** In-app-purchase cracking tools; the shop does not open while one is installed. */
    private static final String[] BLACKLIST = {
            "cc.madkite.freedom",
            "com.chelpus.lackypatch",
            "com.dimonvideo.luckypatcher",
    };

    /** What the game hears of purchases; the game sets it before opening the shop. */
    public interface BillingCallback {
        void onBillingSuccess(String itemCode);

        void onBillingFailed(String itemCode);
    }

    public static BillingCallback callback;

    /** The screen orientation the shop takes, -1 to leave it as it is. */
    public static int orientation = -1;

    private final Context context;

    public SyronorBilling(Context context) {
        this.context = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static int getOrientation() {
        return orientation;
    }

    public int getMarket() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getInt(META_MARKET, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getPoint() {
        return prefs(context).getInt(KEY_POINT, 0);
    }

    public int getMaxPoint() {
        return MAX_POINT;
    }

    /** The web market's id for this install, made at first use. */
    public String getUserId() {
        SharedPreferences p = prefs(context);
        String id = p.getString(KEY_USER_ID, "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString(KEY_USER_ID, id).commit();
        }
        return id;
    }

    private static String thisMonth() {
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    /** The points bought this calendar month; 0 again when a new month begins. */
    public static int getMonthlyPoint(Context context) {
        SharedPreferences p = prefs(context);
        return thisMonth().equals(p.getString(KEY_MONTH, "")) ? p.getInt(KEY_MONTHLY_POINT, 0) : 0;
    }

    /** The most points a month, set by the age check; 0 = no limit. */
    public static int getMonthlyLimit(Context context) {
        return prefs(context).getInt(KEY_MONTHLY_LIMIT, 0);
    }

    public static void setMonthlyLimit(Context context, int limit) {
        prefs(context).edit().putInt(KEY_MONTHLY_LIMIT, limit).commit();
    }

    public static List<String> getEntitledItem(Context context) {
        String items = prefs(context).getString(KEY_ENTITLED, "");
        return items.equals("") ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(items.split(",")));
    }

    /** Stores a purchase: its points go to the balance and to this month, a point-0 item is entitled. */
    public void addPurchase(String itemCode, int point) {
        SharedPreferences p = prefs(context);
        if (point > 0) {
            p.edit().putInt(KEY_POINT, getPoint() + point)
                    .putInt(KEY_MONTHLY_POINT, getMonthlyPoint(context) + point)
                    .putString(KEY_MONTH, thisMonth()).commit();
        } else {
            List<String> items = getEntitledItem(context);
            if (!items.contains(itemCode)) {
                items.add(itemCode);
                p.edit().putString(KEY_ENTITLED, TextUtils.join(",", items)).commit();
            }
        }
    }

    public static boolean checkBlacklistPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String name : BLACKLIST) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
