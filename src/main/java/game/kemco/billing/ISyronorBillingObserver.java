package game.kemco.billing;

import android.content.Intent;

/**
 * One market behind the point shop. It reports back through SyronorBillingBaseActivity
 * (showBillingList, onSuccess, onFailed, onCancelled, handleBillingError).
 */
public interface ISyronorBillingObserver {
    /** Connects, gets the item details, then shows the list. */
    void initializeBilling();

    void startBilling(String itemCode);

    /** Reports what was bought earlier and is not yet on this device, or NOTPAY. */
    void startRestore();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();
}
