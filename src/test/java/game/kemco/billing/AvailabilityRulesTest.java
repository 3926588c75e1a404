/*
 * Exercises the shop activity's availability rules and its error dialogs without any store
 * traffic. Each test opens the shop with four items on market 9 through BillingScreen. It then
 * calls the rule methods directly: checkAvailableItem for one SKU, reasonAvailItemList for the
 * numeric reason a list offers nothing, reasonAvailabilityByString for the matching text, and
 * handleBillingError for the dialog an error code shows. Steps change SKU fields, stored purchases
 * and the monthly limit on the same activity, so later assertions in a test depend on the earlier
 * steps.
 */
package game.kemco.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the list offers, why it offers nothing, and the dialog each error code shows. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityRulesTest {
    /**
     * Constructing a BillingScreen installs its callback into the static SyronorBilling.callback,
     * so each test instance records into its own list.
     */
    private final BillingScreen shop = new BillingScreen();
    private SyronorBillingBaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // a market with no observer: the screen waits, and its rules can be asked
        BillingScreen.setMarket(9);
        activity = shop.open("point_100", "point_500", "point_1200", "noads");
    }

    /**
     * The tests depend on getSkuItem returning the same object on every call: a flag set on one
     * result is seen by the next lookup.
     */
    private SyronorSku sku(String code) {
        return activity.getSkuItem(code);
    }

    /**
     * Builds the list in the order given and returns the activity's reason number. The values
     * asserted here are 0 while something can be bought, 2 over the point maximum, 3 over the
     * monthly limit, 4 for a list holding only noads, and 5 for an invalid item.
     */
    private int reason(String... codes) {
        ArrayList<SyronorSku> list = new ArrayList<SyronorSku>();
        for (String code : codes) {
            list.add(sku(code));
        }
        return activity.reasonAvailItemList(list);
    }

    @Test
    public void checkAvailableItem() {
        assertTrue(activity.checkAvailableItem(sku("point_1200")));
        // Clearing isAvailable alone is enough to make the check fail.
        sku("point_1200").isAvailable = false;
        assertFalse(activity.checkAvailableItem(sku("point_1200")));

        // After a purchase recorded at the maximum minus 150, only 150 points of room remain: the
        // 100-point item passes and the 500-point item fails.
        activity.mBilling.addPurchase("point_100", activity.mBilling.getMaxPoint() - 150);
        assertTrue(activity.checkAvailableItem(sku("point_100")));
        assertFalse(activity.checkAvailableItem(sku("point_500")));
        assertEquals(2, reason("point_100", "point_500"));

        // With the limit at max minus 100 and this month's total at max minus 150, adding 100
        // gives max minus 50, which is over the limit, so point_100 now fails with reason 3.
        SyronorBilling.setMonthlyLimit(activity, activity.mBilling.getMaxPoint() - 100);
        assertFalse(activity.checkAvailableItem(sku("point_100")));
        assertEquals(3, reason("point_100", "point_500"));
        // points bought in an earlier month do not count against this month's limit
        activity.getSharedPreferences("SYRONOR_BILLING", 0).edit().putString("MONTH", "202001").commit();
        assertTrue(activity.checkAvailableItem(sku("point_100")));
        // Setting the limit back to 0 leaves the point state from above in place for the noads
        // checks.
        SyronorBilling.setMonthlyLimit(activity, 0);

        assertTrue(activity.checkAvailableItem(sku("noads")));
        // Once noads is recorded as bought, checkAvailableItem rejects it.
        activity.mBilling.addPurchase("noads", 0);
        assertFalse(activity.checkAvailableItem(sku("noads")));
    }

    @Test
    public void reasonAvailItemList() {
        assertEquals(0, reason("point_100", "noads"));
        assertEquals(4, reason("noads"));
        // An item marked invalid gives reason 5 even though nothing else about it has changed.
        sku("point_100").isValid = false;
        assertEquals(5, reason("point_100"));
        // The single noads list maps to kb_not_available_already, while the same item listed twice
        // maps to kb_no_item_already.
        assertEquals(activity.getString(R.string.kb_not_available_already),
                activity.reasonAvailabilityByString(new ArrayList<SyronorSku>(Arrays.asList(sku("noads")))));
        assertEquals(activity.getString(R.string.kb_no_item_already),
                activity.reasonAvailabilityByString(new ArrayList<SyronorSku>(Arrays.asList(sku("noads"), sku("noads")))));
    }

    @Test
    public void errorCodeMapping() throws Exception {
        // Pairs each error code with the string resource its dialog must show; ERR2 and NOTPAY are
        // covered alongside the billing codes.
        Object[][] table = {
                {"NOTACCESS", R.string.kbt_error_not_access},
                {"TIMEOUT", R.string.kbt_error_time_out_to},
                {"ACCESSERROR", R.string.kbt_error_access_error},
                {"SUSPENSION", R.string.kbt_error_suspension},
                {"ERR2", R.string.kbt_error_err},
                {"BILLINGERROR_NOTSUPPORTED", R.string.kbt_error_not_supported},
                {"BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", R.string.kbt_error_service_unavailable},
                {"BILLINGERROR_RESULT_BILLING_UNAVAILABLE", R.string.kbt_error_billing_unavailable},
                {"BILLINGERROR_RESULT_ITEM_UNAVAILABLE", R.string.kbt_error_item_unavailable},
                {"BILLINGERROR_RESULT_DEVELOPER_ERROR", R.string.kbt_error_developer_error},
                {"BILLINGERRORNOT_SERVER", R.string.kbt_error_server},
                {"BILLINGERROR_RESULT_ERROR", R.string.kbt_error_result_error},
                {"BILLINGERROR_NOTREPUEST", R.string.kbt_error_bn},
                {"BILLINGERROR_ITEM_ALREADY_OWNED", R.string.kbt_error_item_already_owned},
                {"BILLINGERROR_ITEM_NOT_OWNED", R.string.kbt_error_item_not_owned},
                {"BILLINGERROR_VERIFICATION_FAILED", R.string.kbt_error_verification_failed},
                {"NOTPAY", R.string.kb_purchase_no_update},
        };
        for (Object[] row : table) {
            // Each code opens a new dialog whose message is compared, and OK dismisses it so that
            // the next row's dialog is the latest one showing.
            activity.handleBillingError((String) row[0]);
            assertEquals((String) row[0], activity.getString((Integer) row[1]), shop.message());
            shop.ok();
        }
        // The cancel code is passed before the unknown one; the assertion checks only that an
        // unknown code's dialog embeds the code on a line of its own.
        activity.handleBillingError("BILLINGERROR_USER_CANCELED");
        activity.handleBillingError("XYZ");
        assertTrue(shop.message().contains("\nXYZ\n"));
    }
}
