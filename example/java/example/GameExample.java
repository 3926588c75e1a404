/*
 * Runs the app in Robolectric the way a player would: it opens the launcher activity, agrees on
 * the consent page, starts the activity that agreement launched, then drives each plug-in against
 * that activity. Everything happens in order inside run(), and nothing is asserted, so the output
 * is the result. Network plug-ins talk to the StubServer, so after each asynchronous step until()
 * pumps the main looper and sleeps until the expected callbacks have arrived. The static state
 * read here (StubServer.requests, UnityPlayer.sentMessages, SyronorBilling.callback) is cleared or
 * set before the step that fills it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import game.kemco.billing.SyronorBilling;
import game.kemco.billing.SyronorBillingBaseActivity;
import game.kemco.eula2.ConsentActivity;
import game.syronor.kemcoad.syronorAd;
import game.syronor.kemcoadmob.syronorAdMobBanner;
import game.syronor.kemcoadmob.syronorAdMobCallbackInterface;
import game.syronor.kemcoadmob.syronorAdMobInterstitial;
import game.syronor.kemcoadmobunityplugin.syronorAdMobRewardUnityPlugin;
import game.syronor.newsview.syronorAdvPop;
import game.syronor.support.localNotification;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start: Android (Robolectric) launches the app, the user agrees, and the game's main activity
 * does what the Unity game does with the plug-ins. It prints what comes back; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Prefix shared by the three AdMob units; each format appends its own suffix below.
     */
    private static final String UNIT = "ca-app-pub-3940256099942544/";

    /**
     * The fixed tag makes these lines easy to pick out of the Robolectric log.
     */
    private static void say(String what) {
        System.out.println("[start] " + what);
    }

    /** Lets the main thread and the background requests run until the condition holds (10 s at most). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give roughly 10 s. If the condition never holds, the method returns
        // without an exception, and the caller carries on with whatever state exists.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Idling runs the tasks posted to the main thread, and the sleep gives the background
            // HTTP threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The user closes the full-screen ad that is up. */
    private static void closeAd() {
        ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    /**
     * Each callback appends "name event" to the shared log, so the log records arrival order
     * across the banner and the interstitial.
     */
    private static syronorAdMobCallbackInterface events(final String name, final List<String> log) {
        return new syronorAdMobCallbackInterface() {
            public void adClick() { log.add(name + " click"); }
            public void adClose() { log.add(name + " close"); }
            public void adLoad() { log.add(name + " load"); }
            public void adOpen() { log.add(name + " open"); }
            public void adError(int error) { log.add(name + " error " + error); }
            public void adUserEarnedReward() { log.add(name + " reward"); }
        };
    }

    /**
     * The only test; it fails only if something throws.
     */
    @Test
    public void run() throws Exception {
        // Its requests list is read at the pop-up ad step to count calls made to the ad host.
        StubServer server = StubServer.start();
        say("replacement server on 127.0.0.1:" + server.port() + " for the *.example hosts");
        Application app = RuntimeEnvironment.getApplication();

        // Android starts the launcher activity; the user agrees on the consent page
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the consent screen starts loading its page.
        final ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, launcher).setup().get();
        final WebView page = consent.findViewById(game.kemco.eula.R.id.consent_webview);
        // The shadow keeps the last loadDataWithBaseURL call, so this waits until the page HTML
        // has been handed to the WebView.
        until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // Prints the text between the first h2 tags; a page with no h2 makes substring throw.
        say("ConsentActivity shows: " + html.substring(html.indexOf("<h2>") + 4, html.indexOf("</h2>")));
        // The object the page reaches as syronorEulaAndroid. setAccessible lets invoke work even
        // when the bridge's class is not public.
        Object bridge = shadowOf(page).getJavascriptInterface("syronorEulaAndroid");
        Method agree = bridge.getClass().getMethod("Agree", String.class);
        agree.setAccessible(true);
        // Calls the bridge just as the page's JavaScript would when the user taps agree.
        agree.invoke(bridge, "agree=1");
        // Robolectric records started activities instead of launching them, so the next activity
        // is built by hand below from this intent.
        Intent next = shadowOf(consent).getNextStartedActivity();
        say("Agree -> started " + next.getComponent().getClassName() + ", consent screen finishing: " + consent.isFinishing());
        // Passing the same intent gives the player activity the extras the consent screen set;
        // asSubclass throws if the named class is not an Activity.
        final Activity player = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

        // the publisher's pop-up ad
        final List<Integer> uploads = new ArrayList<Integer>();
        syronorAd ad = new syronorAd(player);
        // Each adUpLoad value goes into uploads; the wait below expects exactly two calls.
        ad.setCallbackInterface(uploads::add);
        ad.adUpdate();
        until(() -> uploads.size() == 2);
        // Counts the stub server paths that start with /ads.example.
        say("syronorAd.adUpdate: adUpLoad called " + uploads.size() + " times; server asked for "
                + server.requests.stream().filter(p -> p.startsWith("/ads.example")).count() + " lists and images");
        ad.show();
        say("syronorAd.show: showing " + ad.isshowing() + ", a tap opens " + ad.jumpurl);
        ad.del();

        // the news pop-up
        final syronorAdvPop news = new syronorAdvPop(player, "en");
        // The panel loads asynchronously, and a height above zero is taken as the sign that it is
        // ready.
        news.adv_view();
        until(() -> news.getNewsHight() > 0);
        say("syronorAdvPop.adv_view: news panel " + news.getNewsHight() + " px high, open " + news.reOpenFlag()
                + ", page " + player.getSharedPreferences("SYRONOR_ADVER", Context.MODE_PRIVATE).getString("HTML_NAME_KEY", ""));
        news.adv_view_off();
        news.adv_bunner_view(0, 0);
        // A single idle lets the banner's posted layout run before its size is read.
        shadowOf(Looper.getMainLooper()).idle();
        say("syronorAdvPop.adv_bunner_view: banner " + news.getBannerSizeW() + "x" + news.getBannerSizeH() + " px");
        news.adv_view_off();
        news.freeAdvView();

        // AdMob and the Unity bridge
        final List<String> log = new ArrayList<String>();
        final syronorAdMobBanner banner = new syronorAdMobBanner(player, UNIT + "6300978111", syronorAdMobBanner.BOTTOM);
        banner.setCallbackInterface(events("banner", log));
        final syronorAdMobInterstitial interstitial = new syronorAdMobInterstitial(player, UNIT + "1033173712");
        interstitial.setCallbackInterface(events("interstitial", log));
        // Cleared before the rewarded plug-in exists, so the three messages awaited later all come
        // from it.
        UnityPlayer.sentMessages.clear();
        final syronorAdMobRewardUnityPlugin rewarded = new syronorAdMobRewardUnityPlugin(player, UNIT + "5224354917", "AdManager");
        rewarded.setAdLoadCallback("OnRewardedLoaded");
        rewarded.setAdUserEarnedCallback("OnRewarded");
        rewarded.setAdErrorCallback("OnRewardedError");
        // All three formats must have loaded before any show(), because showing does nothing
        // useful without a loaded ad.
        until(() -> banner.isAdload() && log.contains("interstitial load") && rewarded.isAdload());
        banner.show();
        say("syronorAdMobBanner.show: at the bottom, showing " + banner.isAdShow());
        interstitial.show();
        // closeAd clicks the first child of the latest Dialog's content view, so the ad just shown
        // must be up as a Dialog.
        closeAd();
        rewarded.show();
        closeAd();
        // Waits for three Unity messages from the rewarded plug-in and five banner and
        // interstitial log entries.
        until(() -> UnityPlayer.sentMessages.size() == 3 && log.size() == 5);
        say("AdMob events: " + log);
        say("sent to Unity: " + UnityPlayer.sentMessages);

        // local notifications
        localNotification.localNotificationSet(player, "Your stamina is full");
        NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title and text are read from the notification extras under the framework's
        // android.title and android.text keys.
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            say("localNotificationSet posted: " + n.getNotification().extras.get("android.title") + " / "
                    + n.getNotification().extras.get("android.text"));
        }
        localNotification.almOn(player, new String[] {"Come back for a daily bonus", "A new stage is open"}, new long[] {3600, 86400});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        // Adding 500 before dividing by 1000 rounds to the nearest second; for example, a trigger
        // 3,599,800 ms ahead prints (3,599,800 + 500) / 1000 = 3600.
        say("almOn scheduled the first alarm in "
                + (alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000 + " s");

        // the point shop
        SyronorBilling.callback = new SyronorBilling.BillingCallback() {
            public void onBillingSuccess(String itemCode) { say("game told: bought " + itemCode); }
            public void onBillingFailed(String itemCode) { say("game told: failed " + itemCode); }
        };
        Intent shopIntent = new Intent(player, SyronorBillingBaseActivity.class)
                .putExtra("CLASS_NAME", player.getClass().getName())
                .putExtra("ITEM_ID", new String[] {"point_100", "point_500", "point_1200", "noads"});
        final SyronorBillingBaseActivity shop = Robolectric.buildActivity(SyronorBillingBaseActivity.class, shopIntent).setup().get();
        // The shop shows its first question in an alert dialog, which the code waits for before
        // acting on it.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        say("SyronorBillingBaseActivity asks first: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Picks the third row (index 2) of that dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The list view exists only after the shop has built its item list, so this waits for it.
        until(() -> shop.findViewById(game.kemco.billing.R.id.kb_listview1) != null);
        ListView list = shop.findViewById(game.kemco.billing.R.id.kb_listview1);
        ListAdapter rows = list.getAdapter();
        say("shop title: " + shop.getSupportActionBar().getTitle() + "; " + rows.getCount() + " rows:");
        for (int i = 0; i < rows.getCount(); i++) {
            // Passing a null convertView makes the adapter inflate a fresh row each time.
            android.view.View row = rows.getView(i, null, list);
            StringBuilder text = new StringBuilder();
            collect(row, text);
            say("  " + text.toString().trim());
        }
    }

    /**
     * Walks the view tree depth-first and appends the text of every TextView, Button labels
     * included, followed by two spaces; other leaf views add nothing, and run() trims the trailing
     * spaces.
     */
    private static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
