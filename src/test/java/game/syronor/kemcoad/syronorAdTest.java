/*
 * Tests the rectangle ad popup and its ad lists under Robolectric. Each language's list is kept as
 * JSON under ADJSON in preferences named KEY_AD plus the language plus the package. A new
 * syronorAd fills both languages from what it ships with, and adUpdate fetches get_ad.php and
 * replaces English and then Japanese, calling the callback once per stored language.
 * syronorAdManage.Parse rejects a reply whose adid is not newer or is malformed, or whose end time
 * is malformed, and it drops the app's own package. randomAdIndex picks an entry by weight. show
 * opens a popup whose close button appears only after the countdown, and a tap on the ad opens the
 * jump URL.
 */
package game.syronor.kemcoad;

import static game.Host.field;
import static game.Host.server;
import static game.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.unity3d.player.UnityPlayerActivity;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class syronorAdTest {
    private static final String GET_AD = "/ads.example/ad/rectangle/get_ad.php";
    private Activity activity;
    private StubServer server;
    /**
     * Collects the values the callback receives; a full update adds two, one per language.
     */
    private final List<Integer> uploads = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = server();
        server.replies.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private SharedPreferences prefs(String lang) {
        // Gives e.g. "KEY_ADen" followed by the package name, one file per language.
        return activity.getSharedPreferences("KEY_AD" + lang + activity.getPackageName(), Context.MODE_PRIVATE);
    }

    private String storedAdid(String lang) throws Exception {
        // JSONObject throws on the empty default, so this is only called for a language that
        // already has a list.
        return new JSONObject(prefs(lang).getString("ADJSON", "")).getString("adid");
    }

    /** An ad list as get_ad.php answers it. */
    private static String list(String adid, String end, String pkg1, int w1, String img2, int w2) {
        return "{\"adid\":\"" + adid + "\",\"end\":\"" + end + "\",\"adplatform\":\"android\","
                + "\"jumpurl\":\"https://ads.example/ad/jump.php\",\"utmsource\":\"s\",\"utmcampaign\":\"c\",\"adsource\":["
                + "{\"packagename\":\"" + pkg1 + "\",\"imgurl\":\"https://ads.example/ad/img/new_en_1.png\",\"displaytime\":2,"
                + "\"closebtn\":\"right\",\"backgroundcolor\":\"black\",\"weight\":" + w1 + "},"
                + "{\"packagename\":\"game.other\",\"imgurl\":\"https://ads.example/ad/img/" + img2 + "\",\"displaytime\":2,"
                + "\"closebtn\":\"left\",\"backgroundcolor\":\"\",\"weight\":" + w2 + "}]}";
    }

    private static View popupView(syronorAd ad) throws Exception {
        return ((PopupWindow) field(ad, "popupWindow")).getContentView();
    }

    @Test
    public void firstStartKeepsTheAssetsAndUpdateReplacesEnglishThenJapanese() throws Exception {
        syronorAd ad = new syronorAd(activity);
        // Both languages start with the same adid and two images before any update.
        assertEquals("20261101", storedAdid("en"));
        assertEquals("20261101", storedAdid("ja"));
        assertEquals(2, ad.getAdSize_en());

        ad.setCallbackInterface(uploads::add);
        ad.adUpdate();
        waitFor(() -> uploads.size() == 2);
        assertEquals("20261215", storedAdid("en"));
        assertEquals("20261215", storedAdid("ja"));
        // The English image is fetched before the Japanese one, matching the language order of the
        // update.
        assertTrue(server.requests.indexOf("/ads.example/ad/img/new_en_2.png")
                < server.requests.indexOf("/ads.example/ad/img/new_ja_1.png"));

        // the next start reads the stored list and images
        syronorAdManage stored = new syronorAdManage(activity, "ja");
        assertEquals("20261215", stored.getAdid());
        assertEquals(2, stored.getAdImageList().size());
    }

    @Test
    public void olderBadOrImagelessRepliesChangeNothing() throws Exception {
        syronorAd ad = new syronorAd(activity);
        ad.setCallbackInterface(uploads::add);
        String older = list("20200101", "2099-01-01 00:00:00", "game.a", 1, "new_en_2.png", 1);
        server.replies.put(GET_AD, older.getBytes(StandardCharsets.UTF_8));
        ad.adUpdate();
        // tmpjson holds the last raw reply, so waiting on it shows that the older list was
        // received and not stored.
        waitFor(() -> older.equals(ad.tmpjson));

        server.replies.put(GET_AD, "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        ad.adUpdate();
        waitFor(() -> "<html>busy</html>".equals(ad.tmpjson));

        server.replies.put(GET_AD, list("20270101", "2099-01-01 00:00:00", "game.a", 1, "gone.png", 1).getBytes(StandardCharsets.UTF_8));
        ad.adUpdate();
        // A newer list whose image cannot be fetched leaves advImage empty and changes nothing
        // that is stored.
        waitFor(() -> server.requests.contains("/ads.example/ad/img/gone.png") && ((List<?>) field(ad, "advImage")).isEmpty());

        assertTrue(uploads.isEmpty());
        assertEquals("20261101", storedAdid("en"));
        assertEquals(2, new syronorAdManage(activity, "en").getAdImageList().size());
    }

    @Test
    public void showCountsDownThenTheCloseButtonCloses() throws Exception {
        syronorAd ad = new syronorAd(activity);
        ad.show();
        assertTrue(ad.isshowing());
        View view = popupView(ad);
        View close = view.findViewById(R.id.closebtn);
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.counttext).getVisibility());

        // At 2 seconds the close button is still hidden; by 6 seconds it shows and the progress
        // counter is gone.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, close.getVisibility());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progresscount).getVisibility());

        close.performClick();
        assertFalse(ad.isshowing());
    }

    @Test
    public void tapOpensTheJumpUrlOfThePinnedTestAd() throws Exception {
        // setId_en(1) fixes which English entry is shown, so the tap opens that entry's jump URL
        // with its package name in the query.
        syronorAd ad = new syronorAd(activity, true);
        ad.setId_en(1);
        ad.show();
        long now = SystemClock.uptimeMillis();
        popupView(ad).findViewById(R.id.rectangle).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://ads.example/ad/jump.php?utmsource=kemcoad&utmcampaign=rectangle"
                + "&packagename=game.syronor.mooncastle&adplatform=android", view.getDataString());
        // Tapping the ad also shows the close button without waiting for the countdown.
        assertEquals(View.VISIBLE, popupView(ad).findViewById(R.id.closebtn).getVisibility());
    }

    @Test
    public void endedListShowsNothing() throws Exception {
        // A stored list whose end time has already passed makes show do nothing.
        prefs("en").edit().putString("ADJSON", list("20250101", "2025-06-30 23:59:59", "game.a", 1, "x.png", 1)).commit();
        syronorAd ad = new syronorAd(activity);
        ad.show();
        assertFalse(ad.isshowing());
    }

    @Test
    public void parseRules() throws Exception {
        syronorAdManage manage = new syronorAdManage(activity, "en");
        String future = "2099-01-01 00:00:00";
        // Parse returns null for an adid equal to the current one, for a seven-character adid and
        // for an end value with slashes and no time.
        assertNull(manage.Parse(list("20261101", future, "game.a", 1, "b.png", 1), "20261101"));
        assertNull(manage.Parse(list("2026110", future, "game.a", 1, "b.png", 1), ""));
        assertNull(manage.Parse(list("20261102", "2099/01/01", "game.a", 1, "b.png", 1), ""));
        syronorAdData newer = manage.Parse(list("20261102", future, "game.a", 1, "b.png", 4), "20261101");
        // Weights 1 and 4 give a weight total of 5.
        assertEquals(5, newer.weighttotal);
        // the app's own game is never advertised to itself
        syronorAdData own = manage.Parse(list("20261102", future, activity.getPackageName(), 1, "b.png", 1), "");
        assertEquals(1, own.getAddataList().size());
    }

    @Test
    public void weightedPickSkipsZeroWeightsAndReachesEveryOther() throws Exception {
        syronorAdManage manage = new syronorAdManage(activity, "en");
        // The first entry has weight 0, so all 50 draws must land on index 1.
        manage.updateParse(list("20261201", "2099-01-01 00:00:00", "game.a", 0, "b.png", 2));
        for (int i = 0; i < 50; i++) {
            assertEquals(1, manage.randomAdIndex());
        }
        manage.updateParse(list("20261202", "2099-01-01 00:00:00", "game.a", 1, "b.png", 1));
        Set<Integer> picked = new HashSet<Integer>();
        // With weights 1 and 1, the chance that 200 draws miss either index is 2 in 2 to the
        // 200th, so both show up.
        for (int i = 0; i < 200; i++) {
            picked.add(manage.randomAdIndex());
        }
        assertEquals(2, picked.size());
    }
}
