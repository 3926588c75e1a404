package game.kemco.billing;

import android.content.Intent;
import android.text.TextUtils;

import game.kemco.billing.teikoku.BillingMain_syronor;

import java.util.List;

/**
 * The Teikoku market (2): web payment through BillingMain_syronor. Each check asks the shop server
 * what was paid and not yet reported. Buying opens the store page in the browser; coming back
 * checks again.
 */
public class TeikokuBillingObserver implements ISyronorBillingObserver {
    private static final int STATE_INIT = 0;
    private static final int STATE_BUY = 1;
    private static final int STATE_RESTORE = 2;

    private final SyronorBillingBaseActivity activity;
    private BillingMain_syronor main;
    private int state = STATE_INIT;
    private String billingItemCode = "";

    public TeikokuBillingObserver(SyronorBillingBaseActivity activity) {
        this.activity = activity;
    }

    /** A check with the point-0 items this device holds, as the server lists what it sold. */
    private void check(int newState, String itemCode) {
        state = newState;
        List<String> entitled = SyronorBilling.getEntitledItem(activity);
        String dlContent = entitled.isEmpty() ? "" : "DATAOK1," + TextUtils.join(",", entitled);
        main = new BillingMain_syronor(activity, dlContent, activity.mBilling.getUserId()) {
            @Override
            public void item_Get(int pay_res, String[] dl_list, String dl_item, String[] fl_item) {
                paid(pay_res, dl_list);
            }

            @Override
            public void notBilling() {
                nothingPaid();
            }

            @Override
            public void biillingError(String errorCode) {
                activity.removeProgress();
                activity.handleBillingError(errorCode);
            }
        };
        main.start_Billing(itemCode);
    }

    public void initializeBilling() {
        check(STATE_INIT, "");
    }

    /** With nothing pending the store page opens; onResume checks again. */
    public void startBilling(String itemCode) {
        billingItemCode = itemCode;
        check(STATE_BUY, itemCode);
    }

    public void startRestore() {
        check(STATE_RESTORE, "");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
        // back from the store page: BillingMain_syronor cleared http_flag when it opened it
        if (state == STATE_BUY && main != null && !main.http_flag) {
            main.payInfo();
        }
    }

    private void paid(int point, String[] dlList) {
        String code = (state == STATE_BUY) ? billingItemCode : "";
        List<String> entitled = SyronorBilling.getEntitledItem(activity);
        for (String item : dlList) {
            if (!item.equals("") && !item.equals("DATAOK1") && !entitled.contains(item)) {
                activity.mBilling.addPurchase(item, 0);
                code = code.equals("") ? item : code;
            }
        }
        if (point > 0) {
            activity.mBilling.addPurchase(code, point);
            for (SyronorSku sku : activity.skuList) {
                code = (code.equals("") && sku.point == point) ? sku.itemCode : code;
            }
        }
        activity.onSuccess(code);
        if (state == STATE_INIT && !activity.isFinishing()) {
            activity.showBillingList();
        }
    }

    private void nothingPaid() {
        if (state == STATE_INIT) {
            activity.showBillingList();
        } else if (state == STATE_BUY) {
            activity.onCancelled(billingItemCode);
        } else {
            activity.removeProgress();
            activity.handleBillingError("NOTPAY");
        }
    }
}
