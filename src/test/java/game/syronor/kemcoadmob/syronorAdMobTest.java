/*
 * Checks the banner, interstitial, rewarded and Unity-bridge ad classes on a Robolectric-built
 * Unity activity. Every callback is recorded in order as a short string in events, and the tests
 * compare the whole list. Loads are asynchronous, so each test waits for the expected event or
 * count before it shows an ad or asserts. A full-screen ad shows as a Dialog, and closeShownAd
 * closes it.
 */
package game.syronor.kemcoadmob;

import static game.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import game.syronor.kemcoadmobunityplugin.syronorAdMobRewardUnityPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class syronorAdMobTest {
    /**
     * A unit id in the ca-app-pub-<16 digits>/<10 digits> form; ids such as "my-banner" or
     * "rewarded" instead fail with error code 1.
     */
    private static final String UNIT = "ca-app-pub-1234567890123456/1234567890";
    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    /**
     * Each callback appends one word, so the list's toString reads as the call order, e.g. "[load,
     * open, close, load]"; errors keep their code, as in "error 1".
     */
    private final syronorAdMobCallbackInterface recorder = new syronorAdMobCallbackInterface() {
        public void adClick() { events.add("click"); }
        public void adClose() { events.add("close"); }
        public void adLoad() { events.add("load"); }
        public void adOpen() { events.add("open"); }
        public void adError(int error) { events.add("error " + error); }
        public void adUserEarnedReward() { events.add("reward"); }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, and each test gets a new
        // one.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** The user closes the full-screen ad that is showing. */
    private static void closeShownAd() {
        // The latest shown Dialog is taken to be the ad, and clicking the first child of its
        // content view closes it.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((FrameLayout) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    @Test
    public void bannerLoadsShowsAtTheBottomAndCloses() throws Exception {
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, UNIT, syronorAdMobBanner.BOTTOM);
        banner.setCallbackInterface(recorder);
        waitFor(() -> banner.isAdload());
        assertEquals("[load]", events.toString());

        banner.show();
        assertTrue(banner.isAdShow());
        FrameLayout.LayoutParams lp = banner.getAdLayoutParams();
        // BOTTOM placement gives a positive top margin, while the two-argument constructor leaves
        // the margin at 0.
        assertTrue(lp.topMargin > 0);
        assertEquals(0, new syronorAdMobBanner(activity, UNIT).getAdLayoutParams().topMargin);

        banner.close();
        assertFalse(banner.isAdShow());
    }

    @Test
    public void unitIdNotOfAdMobFormFailsWithInvalidRequest() throws Exception {
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, "my-banner");
        banner.setCallbackInterface(recorder);
        waitFor(() -> !events.isEmpty());
        assertEquals("[error 1]", events.toString());
        // After a failed load, show does nothing; a banner with an empty unit id is not showing
        // either.
        banner.show();
        assertFalse(banner.isAdShow());
        assertFalse(new syronorAdMobBanner(activity, "").isAdShow());
    }

    @Test
    public void interstitialShowsAndReloadsAfterClosing() throws Exception {
        syronorAdMobInterstitial ad = new syronorAdMobInterstitial(activity, UNIT);
        ad.setCallbackInterface(recorder);
        waitFor(() -> events.contains("load"));
        ad.show();
        closeShownAd();
        // The four events are the first load, open on show, close on the click, and a second load
        // after the close, which leaves isAdload true.
        waitFor(() -> events.size() == 4);
        assertEquals("[load, open, close, load]", events.toString());
        assertTrue(ad.isAdload());
    }

    @Test
    public void rewardedAdRewardsAndReloads() throws Exception {
        syronorAdMobRewardAd ad = new syronorAdMobRewardAd(activity, UNIT);
        ad.setCallbackInterface(recorder);
        waitFor(() -> ad.isAdload());
        ad.show();
        closeShownAd();
        // Five events: reward comes between open and close, before the second load.
        waitFor(() -> events.size() == 5);
        assertEquals("[load, open, reward, close, load]", events.toString());
        assertTrue(ad.isAdload());
    }

    @Test
    public void unityPluginSendsLoadRewardAndErrorToTheGameObject() throws Exception {
        // sentMessages is static and outlives each test, so it is emptied first and the indexes
        // below start at 0.
        UnityPlayer.sentMessages.clear();
        syronorAdMobRewardUnityPlugin plugin = new syronorAdMobRewardUnityPlugin(activity, UNIT, "AdManager");
        plugin.setAdLoadCallback("OnLoaded");
        plugin.setAdUserEarnedCallback("OnReward");
        plugin.setAdErrorCallback("OnError");
        waitFor(() -> plugin.isAdload());
        plugin.show();
        closeShownAd();
        // Only callbacks given a method name send messages, and open and close have none, so three
        // arrive: load, reward, load.
        waitFor(() -> UnityPlayer.sentMessages.size() == 3);
        assertEquals("[AdManager.OnLoaded(Message), AdManager.OnReward(Message), AdManager.OnLoaded(Message)]",
                UnityPlayer.sentMessages.toString());

        syronorAdMobRewardUnityPlugin wrongId = new syronorAdMobRewardUnityPlugin(activity, "rewarded", "Other");
        wrongId.setAdErrorCallback("OnError");
        // The bad unit id adds a fourth message, at index 3, sent to the second plugin's own game
        // object with the error code.
        waitFor(() -> UnityPlayer.sentMessages.size() == 4);
        assertEquals("Other.OnError(error code=1)", UnityPlayer.sentMessages.get(3));
    }
}
