/*
 * Wraps a Mobile Ads interstitial. After the base setup, the constructor posts a UI-thread task
 * that creates the ad, sets its unit id and listener, and requests the first load. adload follows
 * the listener: it is set on load, and it is cleared on close, when the next ad is requested at
 * once. isAdload also asks for a reload while nothing is loaded, and show displays only an ad that
 * is already loaded.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class syronorAdMobInterstitial extends syronorAdMobInit {

    /**
     * Unit id used instead of the caller's when testModeFlag is true.
     */
    private static final String ADMOB_INTERSTITIAL_TESTCODE = "ca-app-pub-3940256099942544/1033173712";

    private Activity activity;
    private InterstitialAd interstitialad = null;
    private syronorAdMobCallbackInterface callbackInterface;
    private String adId;
    private boolean adload;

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
            // Cleared before the next request, so isAdload reports false until a fresh ad arrives.
            adload = false;
            AdReloaded();
            if (callbackInterface != null) {
                callbackInterface.adClose();
            }
        }

        @Override
        public void onAdClicked() {

        }
    };

    public syronorAdMobInterstitial(Activity act, String unitId){
        super(act);
        this.activity = act;
        this.adId = unitId;
        this.adload = false;

        // With a null or empty unit id no ad is created; AdReloaded and show then do nothing.
        if((this.adId != null) && (!this.adId.equals(""))){
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //インスタンスの生成
                    interstitialad = new InterstitialAd(activity);
                    interstitialad.setAdListener(adListener);
                    // The unit id must be in place before AdReloaded sends the first request.
                    setUnitId(adId);
                    //リスナーの登録
                    interstitialad.setAdListener(adListener);
                    //広告リクエスト
                    AdReloaded();
                }
            });
        }
    }
    public void setUnitId(String unitId){
        if(this.testModeFlag()){
            this.interstitialad.setAdUnitId(ADMOB_INTERSTITIAL_TESTCODE);
        }else{
            this.interstitialad.setAdUnitId(unitId);
        }
    }
    public void setCallbackInterface(syronorAdMobCallbackInterface callback){
        this.callbackInterface = callback;
    }
    /**
     * Returns the current state at once; the posted reload only affects a later call.
     */
    public boolean isAdload(){
        if(!adload){
            //未ロードなので再読み込み
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdReloaded();
                }
            });
        }
        return adload;
    }

    /**
     * Nothing happens and no callback fires when the ad is not yet loaded.
     */
    public void show(){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialad != null) {
                    if (interstitialad.isLoaded()) {
                        interstitialad.show();
                        return;
                    }
                }
            }
        });
    }
    /**
     * Requests only when the ad is neither loaded nor loading, so repeated calls from isAdload and
     * onAdClosed never stack requests.
     */
    public void AdReloaded(){
        if (this.interstitialad != null) {
            if (!this.interstitialad.isLoaded()) {
                if (!this.interstitialad.isLoading()) {
                    AdRequest request = new AdRequest.Builder().build();
                    this.interstitialad.loadAd(request);
                }
            }
        }
    }

    /**
     * A failed load leaves adload false, so the next isAdload call triggers another request.
     */
    private void AdError(final int error){
        if(callbackInterface != null) {
            callbackInterface.adError(error);
        }
    }
}
