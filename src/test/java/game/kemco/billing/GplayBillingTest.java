/*
 * Runs the point shop through the Play billing path, with BillingClient's paid-for-test switch
 * deciding whether a purchase completes. Each test sets market 1, opens the shop, passes the age
 * check and then buys rows through the confirm dialog. Assertions follow a purchase into the
 * stored point balance, the callback list, the action bar title, consumption on the client and the
 * shrinking item list. The last test checks the mapping from BillingResponseCode to the screen's
 * error code strings and that a purchases-updated error reaches the dialog. tearDown clears the
 * static paid switch so that it does not carry into the next test.
 */
package game.kemco.billing;

import static game.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The point shop on Google Play (market 1), through the Play Billing Library stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GplayBillingTest {
    private final BillingScreen shop = new BillingScreen();

    @Before
    public void setUp() throws Exception {
        BillingScreen.setMarket(1);
    }

    @After
    public void tearDown() {
        BillingClient.setPaidForTest(false);
    }

    /**
     * Every purchase first shows kb_purchase_confirm, and only OK on that dialog starts the
     * billing flow.
     */
    private void buy(int row) throws Exception {
        shop.tap(row);
        assertEquals(shop.activity.getString(R.string.kb_purchase_confirm), shop.message());
        shop.ok();
    }

    @Test
    public void listShowsPlayPricesAndAnUnpaidPurchaseChangesNothing() throws Exception {
        shop.open("point_100", "point_500", "noads");
        // The item list appears only after an age bracket has been chosen.
        shop.chooseAge(2);
        assertEquals("100 points | ¥120 | For revives and items", shop.row(0));
        buy(0);
        assertEquals(0, shop.activity.mBilling.getPoint());
        assertTrue(shop.told.isEmpty());
        // Three items give four rows: the extra row is the one the web market test opens as the
        // asct page.
        assertEquals(4, shop.list().getAdapter().getCount());
    }

    @Test
    public void paidPurchaseIsStoredConsumedAndReported() throws Exception {
        BillingClient.setPaidForTest(true);
        shop.open("point_100", "point_500", "noads");
        shop.chooseAge(2);
        buy(1);
        waitFor(() -> !shop.told.isEmpty());
        assertEquals("[success point_500]", shop.told.toString());
        assertEquals(500, shop.activity.mBilling.getPoint());
        // A fresh client reports no purchases, which shows that the point item was consumed after
        // it was stored.
        assertTrue(BillingClient.newBuilder(shop.activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
        assertEquals("Balance: 500 pt", shop.title());

        buy(2);
        waitFor(() -> shop.told.size() == 2);
        // Buying noads records the entitlement and removes its row, so the list drops from four
        // rows to three.
        assertEquals("[noads]", SyronorBilling.getEntitledItem(shop.activity).toString());
        assertEquals(3, shop.list().getAdapter().getCount());
    }

    @Test
    public void restoreWithNothingOwnedShowsNotpay() throws Exception {
        shop.open();
        assertEquals(shop.activity.getString(R.string.kb_purchase_no_update), shop.awaitMessage());
    }

    @Test
    public void responseCodesMapToTheScreensErrorCodes() throws Exception {
        int[] codes = {BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.SERVICE_DISCONNECTED,
                BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.ITEM_UNAVAILABLE,
                BillingResponseCode.DEVELOPER_ERROR, BillingResponseCode.ERROR, BillingResponseCode.ITEM_ALREADY_OWNED,
                BillingResponseCode.ITEM_NOT_OWNED, BillingResponseCode.USER_CANCELED, BillingResponseCode.FEATURE_NOT_SUPPORTED};
        // The two service codes share one screen code, so the arrays stay in step by index and not
        // by distinct values.
        String[] expected = {"BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE",
                "BILLINGERROR_RESULT_BILLING_UNAVAILABLE", "BILLINGERROR_RESULT_ITEM_UNAVAILABLE",
                "BILLINGERROR_RESULT_DEVELOPER_ERROR", "BILLINGERROR_RESULT_ERROR", "BILLINGERROR_ITEM_ALREADY_OWNED",
                "BILLINGERROR_ITEM_NOT_OWNED", "BILLINGERROR_USER_CANCELED", "BILLINGERROR_NOTSUPPORTED"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(expected[i], GplayBillingObserver.errorCode(codes[i]));
        }

        shop.open("point_100");
        shop.chooseAge(2);
        ((GplayBillingObserver) shop.activity.mSyronorObserver).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertEquals(shop.activity.getString(R.string.kbt_error_item_already_owned), shop.message());
    }
}
