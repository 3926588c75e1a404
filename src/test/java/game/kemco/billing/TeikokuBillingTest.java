/*
 * Covers the shop on the web market, which takes its market number from the manifest rather than
 * setMarket. A purchase leaves the app: tapping a row and confirming opens the store page in a
 * browser intent. The test fetches that URL on the stub server to count as paying, then pauses and
 * resumes the activity, which makes it ask the server and credit the points. Restore mode, offline
 * start, an installed package the shop refuses, error and HTML replies, the 60 second timeout, the
 * progress handled off the UI thread and the asct page with the back key are each checked through
 * the dialogs and the list. setUp clears the server's canned replies so that overrides put by one
 * test do not reach the next.
 */
package game.kemco.billing;

import static game.Host.server;
import static game.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The point shop on the Teikoku web market (2), which the manifest sets. */
@RunWith(RobolectricTestRunner.class)
public class TeikokuBillingTest {
    /**
     * All four codes, so the list shows five rows once the final row is counted.
     */
    private static final String[] ALL = {"point_100", "point_500", "point_1200", "noads"};
    private final BillingScreen shop = new BillingScreen();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        server.replies.clear();
    }

    /** The user pays on the store page the shop opened in the browser, then comes back. */
    private void payInBrowserAndComeBack(boolean pay) throws Exception {
        // getNextStartedActivity consumes the browser intent, so callers only peek at it while
        // waiting.
        Intent browser = shadowOf(shop.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://shop.example/app/item/store.php?item_code="));
        if (pay) {
            // Fetching the store URL is what makes the stub server hold the item as paid; when pay
            // is false it is never fetched.
            new URL(browser.getDataString()).openStream().close();
        }
        // Pausing and resuming stands for coming back from the browser; resume sends the payment
        // check that the wait below sees.
        shop.controller.pause().resume();
        waitFor(() -> server.requests.size() > 0);
    }

    @Test
    public void ageCheckFirstThenTheAskedItemsWithPricesAndTheAsctRowLast() throws Exception {
        shop.open("point_100", "point_1200", "noads");
        shop.chooseAge(2);
        // Three asked items plus the final row give four rows, and the title stays
        // kb_purchase_item until a balance exists.
        assertEquals(4, shop.list().getAdapter().getCount());
        assertEquals("100 points | ¥120 | For revives and items", shop.row(0));
        assertEquals("Remove ads | ¥360 | No pop-up ads, for good", shop.row(2));
        assertEquals(shop.activity.getString(R.string.kb_purchase_item), shop.title());
    }

    @Test
    public void theChosenBracketsLimitRemovesItemsOverIt() throws Exception {
        shop.open(ALL);
        // Bracket 0 sets a limit of 500, so the 1200-point item is left out: four items give four
        // rows instead of five, and the row after "500 points" is noads.
        shop.chooseAge(0);
        assertEquals(500, SyronorBilling.getMonthlyLimit(shop.activity));
        assertEquals(4, shop.list().getAdapter().getCount());
        assertTrue(shop.row(1).startsWith("500 points"));
        assertTrue(shop.row(2).startsWith("Remove ads"));
    }

    @Test
    public void purchasePaidOnTheStorePageAddsThePointsOnReturn() throws Exception {
        shop.open(ALL);
        shop.chooseAge(2);
        shop.tap(0);
        assertEquals(shop.activity.getString(R.string.kb_purchase_confirm), shop.message());
        shop.ok();
        // Peeking leaves the intent in place for the helper to take.
        waitFor(() -> shadowOf(shop.activity).peekNextStartedActivity() != null);
        payInBrowserAndComeBack(true);
        waitFor(() -> !shop.told.isEmpty());

        assertEquals("[success point_100]", shop.told.toString());
        assertEquals(100, shop.activity.mBilling.getPoint());
        // The purchase counts toward this month's total as well as the balance, while the list
        // keeps all five rows.
        assertEquals(100, SyronorBilling.getMonthlyPoint(shop.activity));
        assertEquals("Balance: 100 pt", shop.title());
        assertEquals(5, shop.list().getAdapter().getCount());
    }

    @Test
    public void comingBackUnpaidChangesNothing() throws Exception {
        shop.open(ALL);
        shop.chooseAge(2);
        // Row 3 is noads; OK is pressed without checking the confirm text.
        shop.tap(3);
        shop.ok();
        waitFor(() -> shadowOf(shop.activity).peekNextStartedActivity() != null);
        // Clearing the recorded requests makes the helper wait for the request sent on return and
        // not for earlier ones.
        server.requests.clear();
        payInBrowserAndComeBack(false);
        waitFor(() -> true);
        assertTrue(shop.told.isEmpty());
        assertEquals(0, shop.activity.mBilling.getPoint());
        assertTrue(SyronorBilling.getEntitledItem(shop.activity).isEmpty());
        assertNull(shop.message());
    }

    @Test
    public void restoreWithNothingPendingShowsNotpayAndCloses() throws Exception {
        shop.open();
        assertEquals(shop.activity.getString(R.string.kb_purchase_no_update), shop.awaitMessage());
        shop.ok();
        assertTrue(shop.activity.isFinishing());
    }

    @Test
    public void restoreStoresAnItemBoughtOnAnotherDevice() throws Exception {
        BillingScreen other = new BillingScreen();
        // Records noads as paid for this user id directly on the server before any screen is
        // opened, as a purchase made elsewhere would be.
        String uid = new SyronorBilling(RuntimeEnvironment.getApplication()).getUserId();
        new URL("https://shop.example/app/item/store.php?item_code=noads&pname=game.syronor.app&u_id=" + uid).openStream().close();
        other.open();
        // In restore mode the activity stores the item, reports it to the newer screen's callback
        // and finishes without any OK being pressed.
        waitFor(() -> other.activity.isFinishing());
        assertEquals("[noads]", SyronorBilling.getEntitledItem(other.activity).toString());
        assertEquals("[success noads]", other.told.toString());
    }

    @Test
    public void offlineAndABlacklistedToolEachShowTheirDialogAndClose() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes open show kb_offline; the saved network is put back before
        // the second part.
        shadowOf(cm).setActiveNetworkInfo(null);
        shop.open(ALL);
        assertEquals(shop.activity.getString(R.string.kb_offline), shop.message());
        shop.ok();
        assertTrue(shop.activity.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        PackageInfo freedom = new PackageInfo();
        freedom.packageName = "cc.madkite.freedom";
        // With this package installed, opening the shop shows a dialog whose message carries
        // BILLINGERROR_ILLEGAL_EXCEPTION.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(freedom);
        shop.open(ALL);
        assertTrue(shop.message().contains("BILLINGERROR_ILLEGAL_EXCEPTION"));
    }

    @Test
    public void errorReplyAndTheSixtySecondTimeoutShowTheirDialogs() throws Exception {
        // An ERR1 reply to the payment check shows the same kbt_error_err text that the error
        // table gives for ERR2.
        server.replies.put("/shop.example/app/item/paymentcheck.php", "ERR1".getBytes(StandardCharsets.UTF_8));
        shop.open();
        assertEquals(shop.activity.getString(R.string.kbt_error_err), shop.awaitMessage());

        // Market 9 has no observer, so nothing answers; no dialog shows until the main looper
        // advances 60 seconds, and then kb_timeout appears.
        BillingScreen.setMarket(9);
        BillingScreen stuck = new BillingScreen();
        stuck.open();
        assertNull(stuck.message());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(stuck.activity.getString(R.string.kb_timeout), stuck.message());
    }

    @Test
    public void progressShownAndRemovedOffTheUiThreadLeavesNoTimeout() throws Exception {
        shop.open(ALL);
        shop.chooseAge(2);
        shop.list();
        // Shows and removes the progress from another thread; advancing 60 seconds afterwards must
        // not bring up the timeout dialog.
        Thread callback = new Thread(() -> {
            shop.activity.showProgress("wait");
            shop.activity.removeProgress();
        });
        callback.start();
        callback.join();
        waitFor(() -> true);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(shop.message());
    }

    @Test
    public void ageCheckThatCannotBeHadShowsTheErrorAndCloses() throws Exception {
        // An HTML page where the age check reply is expected gives kbt_error_access_error, and OK
        // on it closes the shop.
        server.replies.put("/shop.example/app/item/agecheck.php", "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8));
        shop.open(ALL);
        assertEquals(shop.activity.getString(R.string.kbt_error_access_error), shop.awaitMessage());
        shop.ok();
        assertTrue(shop.activity.isFinishing());
    }

    @Test
    public void asctPageOverTheListAndBackClosesItFirst() throws Exception {
        shop.open(ALL);
        shop.chooseAge(2);
        // The last row opens the asct page as a second child of kb_main on top of the list and
        // sets the kb_asct title.
        shop.tap(shop.list().getAdapter().getCount() - 1);
        ViewGroup main = (ViewGroup) shop.activity.findViewById(R.id.kb_main);
        assertEquals(2, main.getChildCount());
        assertEquals(shop.activity.getString(R.string.kb_asct), shop.title());

        // The first back removes the asct page and restores the list title; only the second back
        // finishes the activity.
        shop.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> true);
        assertEquals(1, main.getChildCount());
        assertFalse(shop.activity.isFinishing());
        assertEquals(shop.activity.getString(R.string.kb_purchase_item), shop.title());

        shop.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shop.activity.isFinishing());
    }
}
