/*
 * Drives the news popup against the get_ver.php answers and checks what it stores in the
 * SYRONOR_ADVER preferences and which of its private views show. Private fields are read by name
 * through field, and taps are sent as raw touch events. An update reply stores the version, height
 * and page name, while a matching version keeps the stored values. With no network no news shows,
 * but the banner still does.
 */
package game.syronor.newsview;

import static game.Host.field;
import static game.Host.server;
import static game.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class syronorAdvPopTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // server() is reached before the activity exists; tests below read its newsVersion and
        // override its replies.
        server();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("SYRONOR_ADVER", Context.MODE_PRIVATE);
    }

    private static PopupWindow popup(syronorAdvPop pop) throws Exception {
        return field(pop, "popView");
    }

    private static void touch(View view, int action) {
        // Builds one MotionEvent of the given action at (1, 1) with no meta state and dispatches
        // it straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void updateStoresThePageAndShowsTheOpenPanel() throws Exception {
        final syronorAdvPop pop = new syronorAdvPop(activity, "en");
        pop.adv_view();
        // Empty preferences hold no version, so the answer is an update, whose height, 300, and
        // page name are stored.
        waitFor(() -> popup(pop).isShowing());

        assertEquals(300, pop.getNewsHight());
        assertEquals(server().newsVersion, prefs().getString("ADV_VER_KEY", ""));
        assertEquals("news_en.html", prefs().getString("HTML_NAME_KEY", ""));
        View panel = field(pop, "advViewLayout");
        assertEquals(View.VISIBLE, panel.getVisibility());

        pop.adv_view_off();
        assertFalse(popup(pop).isShowing());
        pop.freeAdvView();
    }

    @Test
    public void closeTabCollapsesToTheNewsIconAndTheIconOpensAgain() throws Exception {
        final syronorAdvPop pop = new syronorAdvPop(activity, "en");
        pop.adv_view(5, 6);
        waitFor(() -> popup(pop).isShowing());

        // The close tab reacts on ACTION_UP; collapsing stores OPEN_FLAG as false and shows the
        // news icon.
        touch((ImageView) field(pop, "imgclosebtn"), MotionEvent.ACTION_UP);
        waitFor(() -> !pop.reOpenFlag());
        View icon = field(pop, "newsButton");
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertFalse(prefs().getBoolean("OPEN_FLAG", true));

        // The icon reopens the panel on ACTION_DOWN and is hidden again.
        touch(icon, MotionEvent.ACTION_DOWN);
        waitFor(() -> pop.reOpenFlag());
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void okOrAVersionOnlyUpdateKeepsTheStoredPage() throws Exception {
        // Storing the current version makes get_ver.php answer OK, so the stored height 240 and
        // page news_ja.html are used.
        prefs().edit().putString("ADV_VER_KEY", server().newsVersion).putInt("HIGHT_VER_KEY", 240)
                .putString("HTML_NAME_KEY", "news_ja.html").commit();
        final syronorAdvPop pop = new syronorAdvPop(activity, "ja");
        pop.adv_view();
        waitFor(() -> popup(pop).isShowing());
        assertEquals(240, pop.getNewsHight());
        assertEquals("news_ja.html", field(pop, "access_html"));

        // This reply has a version but no height or page; the override is cleared in finally so
        // later tests get the file answers again.
        server().replies.put("/www.publisher.example/ad/get_ver.php", "UPDATE,20261202".getBytes("UTF-8"));
        try {
            final syronorAdvPop versionOnly = new syronorAdvPop(activity, "ja");
            // Waiting until newsButton exists gives the second popup time to handle the reply.
            waitFor(() -> field(versionOnly, "newsButton") != null);
        } finally {
            server().replies.clear();
        }
        // Neither the stored version nor the stored height is replaced by that reply.
        assertEquals(server().newsVersion, prefs().getString("ADV_VER_KEY", ""));
        assertEquals(240, prefs().getInt("HIGHT_VER_KEY", 0));
    }

    @Test
    public void offlineShowsNoNewsButTheBannerStillShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, adv_view shows no popup.
        shadowOf(cm).setActiveNetworkInfo(null);
        syronorAdvPop pop = new syronorAdvPop(activity, "en");
        pop.adv_view();
        waitFor(() -> true);
        assertFalse(popup(pop).isShowing());
        pop.adv_view_off();

        pop.adv_bunner_view(0, 0);
        waitFor(() -> true);
        assertTrue(popup(pop).isShowing());
        // Banner height is width * 75 / 640 in integer math, e.g. width 1080 gives 81000 / 640 =
        // 126.
        assertEquals(pop.getBannerSizeW() * 75 / 640, pop.getBannerSizeH());
        ImageView banner = field(pop, "imageBunner");
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
