/*
 * Runs an in-app point purchase screen. onCreate checks connectivity and a package blacklist,
 * loads SKUs from resource arrays and filters them by the Intent's ITEM_ID extra, then either
 * shows an age check or picks a market observer by market id. The observer drives the screen
 * through showBillingList, onSuccess, onFailed, onCancelled and handleBillingError, which update a
 * ListView backed by SkuRowAdapter, a progress spinner and SyronorDialogFragment dialogs whose
 * buttons come back through onPositiveButton and onNegativeButton. skuList, skuPosition, mode,
 * asct and the spinner with its timeout task are shared by all these paths, and every showProgress
 * arms a 60-second timer that only removeProgress or another showProgress cancels.
 */
package game.kemco.billing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;

import game.kemco.asct.AsctUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements SyronorDialogListener so that every dialog built here with this as listener reports
 * its button presses to onPositiveButton and onNegativeButton, keyed by the dialog id.
 */
public class SyronorBillingBaseActivity extends AppCompatActivity implements SyronorDialogFragment.SyronorDialogListener {

    private static final String TAG = "SyronorBillingBase";

    /**
     * Delay in milliseconds: 60 * 1000 = 60000, after which a spinner still showing is replaced by
     * a fatal timeout dialog.
     */
    private static final int TIMEOUT = 60 * 1000;

    /**
     * Dialog ids are echoed back to the button callbacks: DIALOG_PURCHASE starts billing on its
     * positive button, DIALOG_FAILED closes the screen on its negative button, DIALOG_JSON_ERROR
     * finishes the activity and DIALOG_SUCCESS re-enters onSuccess.
     */
    protected static final int DIALOG_PURCHASE = 1;
    protected static final int DIALOG_ALERT = 2;
    protected static final int DIALOG_FAILED = 3;    // FATAL
    protected static final int DIALOG_AGE_CHECK = 4;
    protected static final int DIALOG_JSON_ERROR = 5;    // JSON ERROR
    protected static final int DIALOG_SUCCESS = 6;

    // 商品リスト
    protected ArrayList<SyronorSku> skuList = new ArrayList<SyronorSku>();
    /**
     * Filled from the CLASS_NAME Intent extra in handleIntentExtra.
     */
    protected String className;
    /**
     * Read from the kb_monthly_limit bool resource; when true in PURCHASE mode, onCreate shows the
     * age check before the market is initialised.
     */
    protected boolean monthlyLimit = false;
    protected int market; // マーケットのタイプ（Google Play、Amazon、KEMCOライブラリ）

    /**
     * Maps a visible list row to an index in skuList, holding only SKUs that pass
     * checkAvailableItem. Example: with SKUs 0 and 2 available, row 0 maps to 0, row 1 maps to 2,
     * and row 2 is the trailing ASCT row.
     */
    private final HashMap<Integer, Integer> skuPosition = new HashMap<Integer, Integer>();
    protected SkuRowAdapter adapter;

    // ダイアログ系
    private ProgressDialog pd;
    /**
     * Pending timeout task; showProgress and removeProgress both remove it before replacing or
     * clearing it, so at most one timer is queued on the handler.
     */
    private Runnable cancelTask;
    private Handler handler;
    /**
     * Item chosen in confirmPurchase, kept until the purchase dialog's positive button starts
     * billing with it.
     */
    private String billingItemCode;


    /**
     * Switched to UPDATE by handleIntentExtra when no ITEM_ID extra is present.
     */
    private Mode mode = Mode.PURCHASE; // 動作モード
    /**
     * Non-null while the ASCT web view is open; close() and setNavbarTitle both branch on it.
     */
    private AsctUtil asct = null; // ASCTのWebView

    /**
     * Wrapped around the balance in the toolbar title; they stay empty when the resources are
     * missing.
     */
    protected String pointUnit = "", pointUnitFront = "";

    /**
     * Stays null if onCreate returns early or the market id matches none of the three handled
     * values.
     */
    protected ISyronorBillingObserver mSyronorObserver;

    protected SyronorBilling mBilling;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateの最初の部分-20180809");
        // The theme is set before super.onCreate so it applies to the views this activity creates.
        setTheme(R.style.SyronorBillingAppCompatTheme);
        super.onCreate(savedInstanceState);

        // 向きの設定
        if (SyronorBilling.getOrientation() != -1) {
            // -1 means no orientation is configured, leaving the default.
            super.setRequestedOrientation(SyronorBilling.getOrientation());
        }

        // 画面の生成
        setContentView(R.layout.kb_base_activity);


        // ツールバーの設定
        setSupportActionBar(findViewById(R.id.kb_tool_bar));
        // The home button is routed to close() in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.d(TAG, "onCreateで画面生成終了");

        // その他
        handler = new Handler();

        // 通信開始
        showProgress(getString(R.string.kb_connecting));

        // 課金クラスの生成
        mBilling = new SyronorBilling(getApplicationContext());

        // インターネットに繋がってない場合は終了する
        if (!HttpUtil.reachable(this)) {
            // The offline and blacklist exits show a fatal dialog whose negative button calls
            // close(), which finishes the activity since no web view is open; they return before
            // the SKUs and the observer are set up.
            removeProgress();
            showErrorDialog(getString(R.string.kb_offline), true, "CONNECTION");
            return;
        }

        // ブラックリスト検出時
        if (SyronorBilling.checkBlacklistPackage(this.getApplicationContext())) {
            removeProgress();
            String error = getString(R.string.kb_unknown_error_1) + "\nBILLINGERROR_ILLEGAL_EXCEPTION\n" + getString(R.string.kb_unknown_error_2);
            showErrorDialog(error, true, "FREEDOM");
            return;
        }

        // リストの読み込み
        skuList = loadSyronorSku(this);

        // SKUアイテムの基本的な設定を追加
        loadSkuSettings();

        // Intentの割り振り
        handleIntentExtra(getIntent());

        // setup MarketId
        market = mBilling.getMarket();

        // ナビゲーションバーのタイトルの出力
        setNavbarTitle();

        // 用途に応じて続け方を変える
        if (monthlyLimit && mode == Mode.PURCHASE) {
            // The spinner shown above is removed when the age-check data arrives; the dialog's
            // confirm action re-shows it and calls initializeMarket.
            showAgeCheckDialog();
        } else {
            initializeMarket();
        }

        // Resets the flag that limits the empty-list warning in SkuRowAdapter.getView to one
        // showing.
        startItemListCheck = false;
        Log.d(TAG,"onCreateの最後の部分");
    }

    /**
     * Two-step close: with the ASCT web view open, Back or home only removes the web view and
     * restores the balance title; otherwise the activity finishes.
     */
    protected void close() {
        if (asct != null) {
            asct.removeWebview();
            asct = null;
        } else {
            Log.d(TAG, "SyronorBilling終了");
            finish();
        }

        setNavbarTitle();
    }

    /**
     * Without an ITEM_ID extra the screen restores instead of selling. With one, each SKU whose
     * itemCode is not listed gets isAvailable = false, so checkAvailableItem rejects it and it
     * never appears as a row; codes with no matching SKU are ignored. Example: extra {"a", "c"}
     * with SKUs a, b, c hides b.
     */
    private void handleIntentExtra(Intent intent) {
        Log.d(TAG, "Intentの処理");
        className = intent.getStringExtra("CLASS_NAME");
        String[] itemList = intent.getStringArrayExtra("ITEM_ID");

        if (itemList == null) {
            mode = Mode.UPDATE;
            return;
        }

        List<String> itemIds = Arrays.asList(itemList);

        for (SyronorSku sku : skuList) {

            if (!itemIds.contains(sku.itemCode) ) {
                sku.isAvailable = false;
            }
        }
    }

    /**
     * Picks the observer from the market id. Any id other than 1, 2 or 3 leaves mSyronorObserver
     * null, so billing is never initialised and the progress dialog stays until its 60-second
     * timeout.
     */
    protected void initializeMarket() {
        // 初期化
        market = mBilling.getMarket();

        // インターフェースの調整 (3=Amazon, 1=Google Play, 2=帝国決済)
        if (market == 3) {
            // The observer is also cast to PurchasingListener; it is registered with the
            // purchasing service before getUserData so the user-data response reaches it.
            mSyronorObserver = new AmazonBillingObserver(this);

            // オプションイベントの登録
            PurchasingService.registerListener(getApplicationContext(), (PurchasingListener)mSyronorObserver);

            // ユーザーIDの取得
            PurchasingService.getUserData();
        } else if (market == 1) {
            mSyronorObserver = new GplayBillingObserver(this);
        }
        else if (market == 2) {

            mSyronorObserver = new TeikokuBillingObserver(this);
        }

        if(mSyronorObserver!=null)
            mSyronorObserver.initializeBilling();
    }


    // アイテム一覧を表示する
    protected void showBillingList() {
        // Removes the spinner first. In UPDATE mode control passes to the observer's restore flow
        // and no list or adapter is built, so adapter stays null there.
        Log.d(TAG, "アイテムリストを取得できましたので一覧を表示します");

        removeProgress();

        if (mode == Mode.UPDATE) {
            mSyronorObserver.startRestore();
        } else {
            // リストの表示
            LayoutInflater.from(this).inflate(R.layout.kb_list_view, findViewById(R.id.kb_main));
            adapter = new SkuRowAdapter();
            final ListView listView = findViewById(R.id.kb_listview1);
            listView.requestFocus();
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // Rows below skuPosition.size() are SKUs; the row at exactly
                    // skuPosition.size() is the extra ASCT row added by getCount.
                    if (position < skuPosition.size()) {
                        SyronorSku sku = skuList.get(skuPosition.get(position));

                        // Availability is checked again at click time against the current balance,
                        // monthly total and entitlements.
                        if (checkAvailableItem(sku)) {
                            confirmPurchase(sku.itemCode);
                        } else {
                            // Passing the one SKU as a list lets reasonAvailabilityByString choose
                            // the singular already-purchased message for reason 4.
                            ArrayList<SyronorSku> skuList = new ArrayList<SyronorSku>(Arrays.asList(sku));
                            String message = reasonAvailabilityByString(skuList);
                            showErrorDialog(message, true, "NA");
                        }
                    } else if (position == skuPosition.size()) {

                        // Ignores further taps while a web view is already open.
                        if (asct != null) {
                            return;
                        }

                        asct = new AsctUtil(SyronorBillingBaseActivity.this) {
                            // Clearing asct and retitling touch views, so they are posted to the
                            // UI thread before the base close handling runs.
                            public void onCloseWebview() {

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        asct = null;

                                        setNavbarTitle();
                                    }
                                });

                                super.onCloseWebview();
                            }
                        };

                        // asct is now non-null, so the title switches to the kb_asct string.
                        setNavbarTitle();

                        // Exceptions while showing the web view are swallowed; asct then stays set
                        // until close() or the close callback clears it.
                        try {
                            ViewGroup container = findViewById(R.id.kb_main);

                            if (container != null) {
                                asct.checkAndShowWebview(container);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    // 年齢認証ダイアログの表示
    protected void showAgeCheckDialog() {

        // Fetches the age-check data asynchronously and builds the dialog in its callback; the
        // Runnable passed in re-shows the spinner and initialises the market.
        SyronorAgeCheckFragment.getAgeCheckJson(this, new SyronorAgeCheckFragment.AgeCheckJsonCallback() {
            public void callback(SyronorAgeCheckFragment.AgeCheckObject object) {

                removeProgress();

                // Dialog作成
                SyronorAgeCheckFragment dialog = SyronorAgeCheckFragment.dialog(SyronorBillingBaseActivity.this, object, new Runnable() {
                    public void run() {
                        showProgress(getString(R.string.kb_connecting));

                        initializeMarket();
                    }
                }, null);

                // Dialog表示
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(dialog, null);
                // commitAllowingStateLoss lets the dialog be added even if the callback arrives
                // after the activity's state was saved.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    // 購入確認
    protected void confirmPurchase(String itemCode) {
        // Stored so onPositiveButton can start billing after the user confirms.
        this.billingItemCode = itemCode;

        // Market 3 starts billing at once with a spinner; other markets first show
        // DIALOG_PURCHASE, whose positive button leads to onPositiveButton.
        if (market == 3) {
            showProgress(getString(R.string.kb_connecting));

            // 購入を開始する
            mSyronorObserver.startBilling(billingItemCode);
        } else {
            // Dialog作成
            final SyronorDialogFragment dialog = SyronorDialogFragment.dialog(DIALOG_PURCHASE, "", getString(R.string.kb_purchase_confirm), true, this);
            // Dialog表示
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commitAllowingStateLoss();
        }
    }

    // SyronorSKUからアイテムを取り出す
    public SyronorSku getSkuItem(String productId) {
        // Linear search by itemCode returning the first match or null; a null productId throws
        // NullPointerException at equals.
        for (SyronorSku sku : skuList) {

            if (productId.equals(sku.itemCode)) {
                return sku;
            }
        }

        return null;
    }


    // 購入成功
    public void onSuccess(String itemCode) {
        // Notifies mBilling.callback, refreshes the balance title and rebuilds the adapter, so
        // items that would now exceed the point or monthly limit drop out of the list.
        removeProgress();

        // ポイント追加通知
        if (mBilling.callback != null) {
            mBilling.callback.onBillingSuccess(itemCode);
        }

        // ナビゲーションバーのポイントのタイトル出力
        setNavbarTitle();

        // 残高のみの表示の場合は閉じる
        Log.d(TAG, "onSuccess");
        // In UPDATE mode close() finishes the activity; the rebuild below still runs if an adapter
        // exists.
        if (mode == Mode.UPDATE) {
            close();
        }

        if (adapter != null) {
            adapter.rebuild();
        }
    }

    // 購入失敗
    public void onFailed(String itemCode) {
        // Notifies the callback and closes in UPDATE mode, but does not refresh the title or
        // rebuild the list.
        Log.d(TAG, "onFailed");
        removeProgress();

        // 購入失敗通知
        if (mBilling.callback != null) {
            mBilling.callback.onBillingFailed(itemCode);
        }

        // 残高のみの表示のときは閉じる
        if (mode == Mode.UPDATE) {
            close();
        }
    }

    // 購入キャンセル
    public void onCancelled(String msg) {
        // Cancellation only dismisses the spinner; no callback or dialog follows.
        Log.d(TAG, "onCancelled");
        removeProgress();
    }

    // エラー対応
    protected void handleBillingError(String code) {

        // nullだったらエラーじゃない
        if (code == null) {
            return;
        }

        // コード別にダイアログを出力する
        if (code.equals("NOTACCESS")) { // 無権限
            // Every branch that shows an error uses a fatal dialog, so dismissing it closes the
            // screen through onNegativeButton; NOTPAY shows a success dialog instead and user
            // cancellation shows nothing. matches() below tests the whole string as a regular
            // expression, so ERR1|ERR2|ERR3 accepts exactly those three codes.
            showErrorDialog(getString(R.string.kbt_error_not_access), true, "NA");
        } else if (code.equals("TIMEOUT")) { // 時間切れ
            showErrorDialog(getString(R.string.kbt_error_time_out_to), true, "TO");
        } else if (code.equals("ACCESSERROR")) { // アクセスエラー
            showErrorDialog(getString(R.string.kbt_error_access_error), true, "AE");
        } else if (code.equals("SUSPENSION")) { // 一時的なサービス停止
            showErrorDialog(getString(R.string.kbt_error_suspension), true, "SUSPENTION");
        } else if(code.matches("ERR1|ERR2|ERR3")){ // エラーやね
            // エラー
            showErrorDialog(getString(R.string.kbt_error_err), true, "ERR");

        } else if (code.matches("BILLINGERROR_NOTSUPPORTED")) {
            // 機種対応していない
            showErrorDialog(getString(R.string.kbt_error_not_supported), true, "BENS");

        } else if (code.matches("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE")) {
            // サービスは使用できない
            showErrorDialog(getString(R.string.kbt_error_service_unavailable), true, "BRSU");

        } else if (code.matches("BILLINGERROR_RESULT_BILLING_UNAVAILABLE")) {
            // 課金APIは現時点ではサポートされていない
            showErrorDialog(getString(R.string.kbt_error_billing_unavailable), true, "BRBU");

        } else if (code.matches("BILLINGERROR_RESULT_ITEM_UNAVAILABLE")) {
            // アイテムを利用できない
            showErrorDialog(getString(R.string.kbt_error_item_unavailable), true, "BRIU");

        } else if (code.matches("BILLINGERROR_RESULT_DEVELOPER_ERROR")) {
            // 開発者エラー
            showErrorDialog(getString(R.string.kbt_error_developer_error), true, "BRDE");

        } else if (code.matches("BILLINGERRORNOT_SERVER")) {
            // サーバーエラー
            showErrorDialog(getString(R.string.kbt_error_server), true, "BS");

        } else if (code.matches("BILLINGERROR_RESULT_ERROR")) {
            // エラー -> そもそも見つからない
            showErrorDialog(getString(R.string.kbt_error_result_error), true, "BRE");

        } else if (code.matches("BILLINGERROR_NOTREPUEST")) {
            // リクエストされず
            showErrorDialog(getString(R.string.kbt_error_bn), true, "BN");

        } else if (code.matches("BILLINGERROR_ITEM_ALREADY_OWNED")) {
            // アイテムは既に購入済み
            showErrorDialog(getString(R.string.kbt_error_item_already_owned), true, "BIAO");

        } else if (code.matches("BILLINGERROR_ITEM_NOT_OWNED")) {
            // アイテムを所有していない
            showErrorDialog(getString(R.string.kbt_error_item_not_owned), true, "BINO");

        } else if (code.matches("BILLINGERROR_VERIFICATION_FAILED")) {
            // 検証失敗
            showErrorDialog(getString(R.string.kbt_error_verification_failed), true, "BVF");

        }else if (code.matches("NOTPAY")) { // 購入してない場合

            // 購入して無い場合は「復元」出来ないメッセージを出力する
            showSuccessDialog(getString(R.string.kb_purchase_no_update), "NP");

        } else if (code.matches("BILLINGERROR_USER_CANCELED") || code == null) { // ユーザーが自らキャンセルした時

            // 特に言葉は出さない
        } else {

            // エラー
            showErrorDialog(getString(R.string.kb_unknown_error_1) + "\n" + code + "\n" + getString(R.string.kb_unknown_error_2), true, code);
        }

        // デバッグ時用
        if (code != null) {
            // Every non-null code is logged, including the silent cancellation and NOTPAY.
            Log.e("Purchase", code);
        }
    }

    // ダイアログの出力
    public void showDialog(String msg) {
        // Non-fatal alert: DIALOG_ALERT has no action in onNegativeButton, so the screen stays
        // open.
        showErrorDialog(msg, false, "");
    }

    // エラーダイアログを出力する(致命的な問題の場合はactionを設定する）
    public void showErrorDialog(String msg, final boolean isFatal, String txnId) {
        // Dialog作成
        final SyronorDialogFragment dialog = SyronorDialogFragment.dialog((isFatal ? DIALOG_FAILED : DIALOG_ALERT), "", msg, false, this);
        // Dialog表示
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // isFatal chooses DIALOG_FAILED, which onNegativeButton answers with close(), over
        // DIALOG_ALERT; the dialog has an empty title and msg as body.
        transaction.add(dialog, null);
        transaction.commitAllowingStateLoss();
    }


    // 成功ダイアログを出力する
    private void showSuccessDialog(String msg, String txnId) {

        // Dialog作成
        final SyronorDialogFragment dialog = SyronorDialogFragment.dialog(DIALOG_SUCCESS, "", msg, false, this);
        // Dialog表示
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The success dialog's negative button re-enters onSuccess with an empty item code,
        // notifying the callback again and closing in UPDATE mode.
        transaction.add(dialog, null);
        transaction.commitAllowingStateLoss();
    }

    // トースト出力（処理時間が掛かる場合用）
    public void showToast(final String message) {
        // Posted to the UI thread so a toast can be requested from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(SyronorBillingBaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // プログレス表示
    public void showProgress(final String message) {
        // All spinner work runs on the UI thread, so pd and cancelTask are only touched there.
        runOnUiThread(new Runnable() {
            public void run() {
                // 既に出している場合は一度消す
                if (pd != null) {
                    // An existing spinner is dismissed before a new one replaces it, so dialogs
                    // never stack.
                    pd.dismiss();
                }

                pd = new ProgressDialog(SyronorBillingBaseActivity.this);
                pd.setMessage(message);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable: the spinner only leaves through removeProgress or the timeout
                // task.
                pd.setCancelable(false);
                pd.show();

                // The previous timer is removed so the 60-second countdown restarts from this
                // call.
                if(cancelTask!=null) {
                    handler.removeCallbacks(cancelTask);
                    cancelTask = null;
                }

                // プログレスが出続けて消えなくならないように応急処置
                cancelTask = new Runnable() {
                    public void run() {

                        // removeProgress nulls pd and removes this task in the same UI-thread
                        // step, so pd is set whenever this task runs.
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }

                        // Fatal, so dismissing the timeout dialog closes the screen.
                        showErrorDialog(getString(R.string.kb_timeout), true, "TO");
                    }
                };

                // 60秒後に終了
                handler.postDelayed(cancelTask, TIMEOUT);
            }
        });
    }

    // プログレス消去
    public void removeProgress() {
        // Posted to the UI thread like showProgress, so the two run in call order.
        runOnUiThread(new Runnable() {
            public void run() {

                if (pd != null) {
                    pd.dismiss();
                }

                // Cleared so a later showProgress has no stale dialog to dismiss.
                pd = null;

                // The timer is cancelled here on the UI thread, after any showProgress posted
                // before this call has started it.
                if (cancelTask != null) {
                    handler.removeCallbacks(cancelTask);
                    cancelTask = null;
                }
            }
        });
    }

    // 商品一覧の読み込み
    public static ArrayList<SyronorSku> loadSyronorSku(Context context) {

        // Builds one SKU per kb_item_code entry, reading the other arrays at the same index.
        // Title, detail, price and icon are each guarded, so a shorter array or unparsable price
        // leaves that field at its default, but kb_item_point is read unguarded and must be at
        // least as long as kb_item_code. Example: price "1.5" gives 1.5f; "abc" leaves price
        // unset.
        Resources res = context.getResources();
        String[] itemCodes = res.getStringArray(R.array.kb_item_code);
        String[] titles = res.getStringArray(R.array.kb_item_name);
        String[] detail = res.getStringArray(R.array.kb_item_detail);
        String[] prices = res.getStringArray(R.array.kb_item_price);
        int[] points = res.getIntArray(R.array.kb_item_point);

        TypedArray iconImages = res.obtainTypedArray(R.array.kb_item_icon);

        // SKUの作成
        ArrayList<SyronorSku> skuList = new ArrayList<SyronorSku>();

        for (int i = 0; i < itemCodes.length; ++i) {
            SyronorSku sku = new SyronorSku();

            sku.itemCode = itemCodes[i];

            // タイトルの設定
            try {
                sku.title = titles[i];
            } catch (Exception e) {
            }

            // Item Detail
            try {
                sku.itemDetail = detail[i];
            } catch (Exception e) {
            }

            sku.point = points[i];

            try {
                sku.price = Float.parseFloat(prices[i]);
            } catch (Exception e) {
            }

            // アイコン画像の設定
            try {
                // The length check keeps a short icon array from being read past its end.
                if (iconImages.length() > i) {

                    sku.iconImage = iconImages.getDrawable(i);
                }
            } catch (Exception e) {
            }

            skuList.add(sku);
        }
        // The TypedArray is recycled once all icons are taken from it.
        iconImages.recycle();

        return skuList;
    }

    /**
     * SKU関連の設定の読み込み
     */
    protected void loadSkuSettings() {
        // Each read is guarded, so a missing resource leaves monthlyLimit false and both units
        // empty.
        Resources res = getResources();

        try {
            monthlyLimit = res.getBoolean(R.bool.kb_monthly_limit);
        } catch (Exception e) {
        }

        try {
            // ポイント表示の右の単位の設定
            pointUnit = res.getString(R.string.kb_point_unit);
        } catch (Exception e) {
        }

        try {
            // ポイント表示の左の単位の設定
            pointUnitFront = res.getString(R.string.kb_point_unit_front);
        } catch (Exception e) {
        }
    }

    // 利用出来るか
    public boolean checkAvailableItem(SyronorSku sku) {
        // Checks run in order: the ITEM_ID switch, the point cap, the monthly cap, then one-time
        // entitlement. Example: balance 900, max 1000, SKU 200 points gives 1100 > 1000, so false.
        Context context = getApplicationContext();

        // 購入はスイッチで可能か否かの判定をする(無効ならfalse)
        if (sku.isAvailable == false) {

            return false;
        }

        // 所持ポイント+商品のポイントが最大値より大きければ買えない（false)
        if ((sku.point + mBilling.getPoint()) > mBilling.getMaxPoint()) {

            return false;
        }

        // 月の購入ポイント+商品ポイントが月の上限を超える場合は買えない
        if (((sku.point + SyronorBilling.getMonthlyPoint(context)) > SyronorBilling.getMonthlyLimit(context)) && SyronorBilling.getMonthlyLimit(context) > 0) {

            // A monthly limit of 0 or less turns the monthly check off.
            return false;
        }

        // ポイント０ && 購入済みのものは表示しない
        if (sku.point == 0 && SyronorBilling.getEntitledItem(this).contains(sku.itemCode)) {

            // A zero-point SKU whose code is already in the entitled list is rejected, so it can
            // be bought only once.
            return false;
        }

        return true;
    }

    // 対応していない理由を文字列で返す
    public String reasonAvailabilityByString(ArrayList<SyronorSku> targetItems) {
        // null means the whole skuList.
        if (targetItems == null) {
            targetItems = skuList;
        }

        // 失敗した理由を返す (noitem, maxpoint, maxmonth)
        int reason = reasonAvailItemList(targetItems);

        // kb_no_item is the default and covers reason 0; each later if replaces it for one reason
        // code.
        String errorMsg = getString(R.string.kb_no_item);
        if (reason == 3) {
            errorMsg = getString(R.string.kb_not_available_limit);
        }

        if (reason == 2) {
            errorMsg = getString(R.string.kb_not_available_point);
        }

        if (reason == 4) {
            // An empty list never reaches reason 4, since reasonAvailItemList returns 5 for it;
            // one item gives the singular message, more give the plural.
            if (targetItems.size() == 1) {
                errorMsg = getString(R.string.kb_not_available_already);
            } else if (targetItems.size() > 1) {
                errorMsg = getString(R.string.kb_no_item_already);
            }
        }

        if(reason == 5) { // invalid
            errorMsg = getString(R.string.kb_not_available_invalid);
        }

        return errorMsg;
    }

    // 0=その他, 2=maxpoint, 3=month, 4=ポイント商品なし, 5=有効な商品なし
    public int reasonAvailItemList(ArrayList<SyronorSku> list) {
        // Only isValid SKUs are counted, regardless of isAvailable. Flags build up over the whole
        // list, then precedence is monthly cap 3, point cap 2, no valid item 5, only zero-point
        // items 4, else 0. Example: one valid zero-point SKU within both caps returns 4.
        boolean maxMonth = false, maxPoint = false, noItem = true, noPointItem = true;

        if (list == null) {
            list = skuList;
        }

        // あるかどうかを判定する(disableは無視)
        for (SyronorSku sku : list) {

            // Invalid SKUs leave every flag untouched, so a list of only invalid SKUs returns 5.
            if(sku.isValid == false) { // 無効状態(非買う状態）ならフラグは触らない
                continue;
            }


            // 所持ポイント+商品のポイントが最大値より大きければ買えない（false)
            if ((sku.point + mBilling.getPoint()) > mBilling.getMaxPoint()) {
                maxPoint = true;
            }

            // 月の購入ポイント+商品ポイントが月の上限を超える場合は買えない
            if (((sku.point + SyronorBilling.getMonthlyPoint(this)) > SyronorBilling.getMonthlyLimit(this)) && SyronorBilling.getMonthlyLimit(this) > 0) {
                maxMonth = true;
            }

            // ポイントのある商品が一つでもあるか
            if (sku.point > 0) {
                noPointItem = false;
            }

            noItem = false;
        }

        if (maxMonth) {
            return 3;
        }

        if (maxPoint) {
            return 2;
        }

        // 有効な商品が一つも無い
        if(noItem) {
            return 5;
        }

        if (noPointItem) {
            return 4;
        }

        return 0;
    }


    // ナビゲーションバーのタイトルのセット
    private void setNavbarTitle() {

		// ツールバー
        Toolbar toolbar = findViewById(R.id.kb_tool_bar);
		
		// The toolbar may be absent, in which case the title is left as is.
		if(toolbar != null) {
            // Title choice: kb_purchase_item by default, the balance when positive, and kb_asct
            // while the web view is open. Example: front "" and unit "pt" with balance 120 give
            // "120pt".
            String title = getString(R.string.kb_purchase_item);

            if (mBilling.getPoint() > 0) {
                title = pointUnitFront + mBilling.getPoint() + pointUnit;
            }

            if (asct != null) {
                title = getString(R.string.kb_asct);
            }
			
			getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of purchase flows started from this activity are handed to the observer before
        // the base handling.
        mSyronorObserver.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // 通信中ポーズ時の終了処理
        removeProgress();

        // removeProgress in onPause also cancels the timeout, so pausing mid-connection leaves no
        // spinner or pending timeout dialog.
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Null-checked because onCreate can return before an observer exists.
        if (mSyronorObserver != null) {
            mSyronorObserver.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);

        // Only stores the new Intent; ITEM_ID filtering ran once in onCreate and is not repeated.
        setIntent(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to close(), so it first shuts the web view if one is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ホームに戻すかBackキーキャンセル用
            close();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        if (item.getItemId() == android.R.id.home) {
            close();

            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);

        }

        return ret;
    }

    // ダイアログ側のイベント処理
    public void onPositiveButton(int id) {
        // Only DIALOG_PURCHASE acts; connectivity is checked again right before billing starts.
        switch (id) {
            case DIALOG_PURCHASE:
                if (HttpUtil.reachable(getApplicationContext())) {
                    showProgress(getString(R.string.kb_connecting));

                    // 購入を開始する
                    mSyronorObserver.startBilling(billingItemCode);
                } else {
                    // Id 0 matches no case in either button handler, so this offline dialog
                    // triggers nothing here.
                    SyronorDialogFragment.showDialog(0, getString(R.string.kb_offline), this);
                }

                break;
        }
    }

    public void onNegativeButton(int id) {
        // DIALOG_FAILED closes via close(), DIALOG_JSON_ERROR finishes directly and DIALOG_SUCCESS
        // re-runs onSuccess; other ids do nothing.
        switch (id) {
            case DIALOG_FAILED:
                close(); // 画面を閉じる
                break;
        }

        if (id == DIALOG_JSON_ERROR) {
            finish();
        }

        if (id == DIALOG_SUCCESS) {
            onSuccess("");
        }
    }

    /**
     * Set by getView after the first empty-list warning and reset in onCreate, so the warning
     * shows once per screen.
     */
    private boolean startItemListCheck = false;

    //----------------------------------------------------------------------------------------------
    /*
     *  リストビューアダプター
     */
    //----------------------------------------------------------------------------------------------
    // SKUアダプター

    protected class SkuRowAdapter extends BaseAdapter {
        /**
         * Fills skuPosition with consecutive rows for available SKUs in skuList order.
         */
        public SkuRowAdapter() {
            int position = 0;

            for (int i = 0; i < skuList.size(); ++i) {
                SyronorSku sku = skuList.get(i);

                if (checkAvailableItem(sku)) {
                    skuPosition.put(position, i);

                    position++;
                }
            }
        }

        protected void rebuild() {
            // Cleared first so rows for items no longer available are dropped.
            skuPosition.clear();

            // 利用可能なもののみ順位をつけ直す
            int position = 0;
            for (int i = 0; i < skuList.size(); ++i) {
                if (checkAvailableItem(skuList.get(i))) {

                    skuPosition.put(position, i);

                    position++;
                }
            }

            notifyDataSetChanged();
        }

        public int getCount() {
            // The extra row is the ASCT row; with no available SKUs the count is 1.
            return skuPosition.size() + 1;
        }

        public Object getItem(int position) {
            // Called with a skuList index taken from skuPosition, not with a row position.
            return position < skuList.size() ? skuList.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // skuPositionの初期化 -　たしかここでやるのが確実
            int i = 0;
            // The row mapping is recomputed on every getView so rows follow the current balance,
            // limits and entitlements.
            for (int idx = 0; idx < skuList.size(); ++idx) {
                SyronorSku _sku = skuList.get(idx);

                if (checkAvailableItem(_sku)) {
                    skuPosition.put(i, idx);

                    i++;
                }
            }

            // アイテムリスト一件もない状態が維持されている場合は処理を行う
            if (skuPosition.size() == 0 && startItemListCheck == false) {
                // The first time the mapping is empty, a non-fatal dialog explains why for the
                // whole list.
                String message = reasonAvailabilityByString(null);

                startItemListCheck = true;

                // エラーダイアログ表示
                showErrorDialog(message, false, "");
            }

            if (position < skuPosition.size()) {
                SyronorSku sku = (SyronorSku) getItem(skuPosition.get(position));

                // A new row is inflated when there is no view to reuse, the recycled view is an
                // ASCT row without kb_sku_row_textview2, or its icon visibility does not fit this
                // SKU.
                if (convertView == null || convertView.findViewById(R.id.kb_sku_row_textview2) == null || (convertView.findViewById(R.id.kb_sku_row_icon).getVisibility() == View.GONE && sku.iconImage != null) || (convertView.findViewById(R.id.kb_sku_row_icon).getVisibility() == View.VISIBLE && sku.iconImage == null)) {
                    convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kb_sku_row, null);
                }

                if (sku != null) {
                    TextView textView1 = convertView.findViewById(R.id.kb_sku_row_textview1); // Title
                    TextView textView2 = convertView.findViewById(R.id.kb_sku_row_textview2); // Price
                    TextView textView3 = convertView.findViewById(R.id.kb_sku_row_textview3); // Detail
                    ImageView iconImage = convertView.findViewById(R.id.kb_sku_row_icon); // Image


                    if (textView1 != null) {
                        textView1.setText(sku.title);
                    }

                    if (textView2 != null) {
                        // SKU価格の表示
                        if (sku.priceString == null || "".equals(sku.priceString)) {

                            // Fractional prices keep the decimal, whole ones are cast to int.
                            // Example: 1.5 shows as "1.5", 3.0 as "3", each between the currency
                            // strings.
                            if (Math.ceil(sku.price) != Math.floor(sku.price)) {
                                textView2.setText(getString(R.string.kb_front_currency) + sku.price + getString(R.string.kb_back_currency));
                            } else {
                                textView2.setText(getString(R.string.kb_front_currency) + (int) sku.price + getString(R.string.kb_back_currency));
                            }
                        } else {
                            textView2.setText(sku.priceString);
                        }
                    }

                    if (textView3 != null) {

                        // Detail precedence: itemDetail, then the purchase label for zero-point
                        // items, then pointString, then the point count between the point strings.
                        if (sku.itemDetail != null) {
                            textView3.setText(sku.itemDetail);
                        } else if (sku.point <= 0) {
                            textView3.setText(getString(R.string.kb_purchase_item));
                        } else if (sku.pointString != null && "".equals(sku.pointString) == false) {
                            textView3.setText(sku.pointString);
                        } else {
                            textView3.setText(getString(R.string.kb_front_point) + sku.point + getString(R.string.kb_back_point));
                        }
                    }

                    // アイコン
                    if (iconImage != null) {
                        if (sku.iconImage != null) {
                            iconImage.setImageDrawable(sku.iconImage);
                        } else {
                            // A hidden icon is never made visible again here; the visibility check
                            // above reinflates instead when the next SKU has an icon.
                            iconImage.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // SKU行のビューは再利用しない
                if (convertView == null || convertView.findViewById(R.id.kb_sku_row_textview2) != null) {
                    // SKU rows are never reused for the ASCT row, since a view with
                    // kb_sku_row_textview2 is replaced by a fresh kb_asct_row.
                    convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kb_asct_row, null);
                }
            }

            return convertView;
        }
    }

    //Enum
    protected enum Mode {
        /**
         * PURCHASE lists items for sale; UPDATE skips the list and runs the observer's restore
         * flow.
         */
        PURCHASE, // 通常の購入
        UPDATE // 購入は無しで消費処理のみ
    }
}
