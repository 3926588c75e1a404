/*
 * Drives the point shop with market 3 set, so the Amazon observer handles billing.
 * PurchasingService.setPaidForTest decides whether a purchase comes back paid. Each test opens the
 * shop with item codes, picks an age, taps a row and then checks what the game was told, the
 * message shown and the stored points. The last test calls the observer's response handlers
 * directly to reach each error status.
 */
package game.kemco.billing;

import static game.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The point shop on Amazon (market 3), through the In-App Purchasing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest {
    private final BillingScreen shop = new BillingScreen();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every shop in this class takes the Amazon path.
        BillingScreen.setMarket(3);
    }

    @After
    public void tearDown() {
        // Clears the paid switch so the next test starts from an unpaid purchase.
        PurchasingService.setPaidForTest(false);
    }

    private AmazonBillingObserver observer() {
        // The cast holds only because market 3 is set in setUp.
        return (AmazonBillingObserver) shop.activity.mSyronorObserver;
    }

    @Test
    public void tapBuysWithoutConfirmAndTheUnpaidAnswerTellsTheGameItFailed() throws Exception {
        shop.open("point_100", "noads");
        shop.chooseAge(2);
        assertEquals("100 points | $0.99 | For revives and items", shop.row(0));
        shop.tap(0);
        // No confirm dialog comes up before the purchase request goes out.
        assertNull(shop.message());
        waitFor(() -> !shop.told.isEmpty());
        assertEquals("[failed point_100]", shop.told.toString());
        // A failed purchase leaves the balance at 0.
        assertEquals(0, shop.activity.mBilling.getPoint());
    }

    @Test
    public void paidPurchaseIsStoredFulfilledAndReported() throws Exception {
        PurchasingService.setPaidForTest(true);
        shop.open("point_100", "noads");
        shop.chooseAge(2);
        shop.tap(0);
        waitFor(() -> !shop.told.isEmpty());
        assertEquals("[success point_100]", shop.told.toString());
        assertEquals(100, shop.activity.mBilling.getPoint());
        // Exactly one purchase has been fulfilled back to the service.
        assertEquals(1, PurchasingService.fulfilled.size());
    }

    @Test
    public void restoreWithNothingOwnedShowsNotpay() throws Exception {
        // Opened with no item codes. Owning nothing ends in the kb_purchase_no_update message.
        shop.open();
        assertEquals(shop.activity.getString(R.string.kb_purchase_no_update), shop.awaitMessage());
    }

    @Test
    public void statusBranches() throws Exception {
        PurchasingService.setPaidForTest(true);
        shop.open("noads");
        shop.chooseAge(2);
        shop.tap(0);
        waitFor(() -> !shop.told.isEmpty());
        // noads was just bought and is a point-0 item, so buying it again must give the
        // already-owned message.
        observer().startBilling("noads");
        assertEquals(shop.activity.getString(R.string.kbt_error_item_already_owned), shop.awaitMessage());
        shop.ok();

        // Each status is fed straight to the handler, and shop.ok() dismisses each message before
        // the next one.
        observer().onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.INVALID_SKU, null));
        assertEquals(shop.activity.getString(R.string.kbt_error_item_unavailable), shop.message());
        shop.ok();
        observer().onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.NOT_SUPPORTED, null));
        assertEquals(shop.activity.getString(R.string.kbt_error_not_supported), shop.message());
        shop.ok();
        observer().onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.FAILED));
        assertEquals(shop.activity.getString(R.string.kbt_error_service_unavailable), shop.message());
        shop.ok();

        observer().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.FAILED, null));
        assertEquals(shop.activity.getString(R.string.kbt_error_service_unavailable), shop.message());
        // A failed purchase-updates reply keeps the stored noads entitlement.
        assertTrue(SyronorBilling.getEntitledItem(shop.activity).contains("noads"));
    }
}
