/*
 * Shows an anchored adaptive banner from the Mobile Ads SDK, added to the activity window at the
 * top or the bottom. The base constructor runs first and starts SDK setup and reads the test flag.
 * InitStart then posts a task to the UI thread that builds a hidden AdView sized to the screen
 * width, sets its unit id and requests an ad. The listener records loading in adload and forwards
 * events to the optional callback. show and close only toggle visibility, and they do nothing
 * before an ad has loaded.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class syronorAdMobBanner extends syronorAdMobInit {
    /**
     * Values for point; any value other than BOTTOM is placed like TOP.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    /**
     * Unit id used instead of the caller's when testModeFlag is true.
     */
    private static final String ADMOB_BUNNER_TESTCODE = "ca-app-pub-3940256099942544/6300978111";

    private Activity activity;
    private FrameLayout frameLayout;
    private AdView adView = null;
    private syronorAdMobCallbackInterface callbackInterface;
    private String adId;
    private boolean adload;
    private boolean viewset;

    private int point;

    /**
     * Each forward checks for null because the callback may be set after construction, or not at
     * all.
     */
    private AdListener adListener = new AdListener() {
        // 広告が読み込まれた時
        public void onAdLoaded() {
            adload = true;
            if (callbackInterface != null) {
                callbackInterface.adLoad();
            }
        }

        // 広告読み込みが失敗した時
        public void onAdFailedToLoad(int error) {
            // Loading failure leaves adload false, so show and close stay no-ops.
            AdError(error);
        }

        // 広告が開いた時
        public void onAdOpened() {
            if (callbackInterface != null) {
                callbackInterface.adOpen();
            }
        }

        // 広告を開いてアプリケーションを最小化した時
        public void onAdLeftApplication() {
            if (callbackInterface != null) {
                callbackInterface.adClick();
            }
        }

        // 広告を閉じた時
        public void onAdClosed() {
            if (callbackInterface != null) {
                callbackInterface.adClose();
            }
        }

        // Left empty; clicks reach the callback as adClick through onAdLeftApplication.
        @Override
        public void onAdClicked() {

        }
    };

    public syronorAdMobBanner(final Activity act, final String unitId){
        super(act);
        // Without a position, the banner goes at the top.
        this.InitStart(act, unitId, TOP);
    }
    public syronorAdMobBanner(final Activity act, final String unitId, final int point){
        super(act);
        this.InitStart(act, unitId, point);
    }
    private void InitStart(final Activity act, final String unitId, final int point){
        this.activity = act;
        this.frameLayout = new FrameLayout(this.activity);
        this.adId = unitId;
        this.adload = false;
        this.point = point;

        // With a null or empty unit id, no AdView is created, and isAdShow reports false.
        if((this.adId != null) && (!this.adId.equals(""))){
            // Views must be created on the UI thread, so adView stays null until this task runs,
            // even after the constructor has returned.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView = new AdView(activity);
                    adView.setBackgroundColor(Color.TRANSPARENT);
                    // The unit id and the size are set before loadAd, and the view starts GONE, so
                    // a loaded ad shows only after show is called.
                    setUnitId(adId);
                    AdSize size = getAdSize();
                    adView.setAdSize(size);
                    adView.setVisibility(View.GONE);
                    activity.getWindow().addContentView(adView, getAdLayoutParams());
                    //リスナーの登録
                    adView.setAdListener(adListener);
                    //広告リクエスト
                    AdRequest request = new AdRequest.Builder().build();
                    adView.loadAd(request);
                }
            });
        }
    }
    /**
     * Converts the screen width to dp for the adaptive size: for example, 1080 px at density 3.0
     * gives 360 dp.
     */
    private AdSize getAdSize(){
        //デバイスの横幅を取得
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int)(adWidthPixels/density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
    public static Point getDisplaySize(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        return pt;
    }
    public void setUnitId(String unitId){
        if(this.testModeFlag()){
            this.adView.setAdUnitId(ADMOB_BUNNER_TESTCODE);
        }else{
            this.adView.setAdUnitId(unitId);
        }
    }
    public void setCallbackInterface(syronorAdMobCallbackInterface callback){
        this.callbackInterface = callback;
    }

    public boolean isAdload(){
        return adload;
    }
    public boolean isAdShow(){
        return adView != null && adView.getVisibility() == View.VISIBLE;
    }

    /**
     * For BOTTOM, topMargin is the visible frame height minus the banner height in pixels. For
     * example, a 2000 px frame and a 150 px banner give a margin of 1850.
     */
    public FrameLayout.LayoutParams getAdLayoutParams(){
        FrameLayout.LayoutParams rtn = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if(point == BOTTOM) {
            rtn.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            int tranceY = 0;
            Rect rect = new Rect();
            Window win = activity.getWindow();
            win.getDecorView().getWindowVisibleDisplayFrame(rect);  // Windowの (0,0) 位置を基準とした表示領域を返す
            tranceY = rect.bottom - rect.top;
            tranceY -= this.getAdSize().getHeightInPixels(activity);

            rtn.topMargin = tranceY;
        }else{
            rtn.topMargin = 0;
        }
        return rtn;
    }

    /**
     * The layout is rebuilt on each show, so the bottom margin follows the current visible frame.
     */
    public void show(){
        if(adload) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.setLayoutParams(getAdLayoutParams());
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    public void close(){
        if(adload) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.GONE);
                }
            });
        }
    }
    private void AdError(final int error){
        if(callbackInterface != null){
            callbackInterface.adError(error);
        }
    }
}
