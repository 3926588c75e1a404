/*
 * Wraps one Google Mobile Ads rewarded ad. It loads the ad on the UI thread, shows it, and passes
 * load, open, close, reward and error events to a registered callback interface. Loading starts in
 * the constructor, a new ad is requested as soon as the shown one closes, and AdReload retries
 * while no load has completed. Two flags, loadingAdflug and loadAdComplete, are written by the
 * load callback, the show callback and the reload path. isAdload reads them so callers can tell
 * whether show will find a ready ad.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class syronorAdMobRewardAd extends syronorAdMobInit{
    private Activity activity;
    private String adId;
    private RewardedAd rewardedAd = null;
    /**
     * True from the start of a load until the load callback fires; it keeps AdReload from starting
     * a second load over a pending one.
     */
    private boolean loadingAdflug = false;
    /**
     * Set only by a successful load; cleared on reward, close, show failure and every error, so it
     * means "an unused ad is ready".
     */
    public boolean loadAdComplete = false;
    /**
     * May stay null; every forwarding site checks it before calling.
     */
    private syronorAdMobCallbackInterface callbackInterface;


    public syronorAdMobRewardAd(Activity _activity,String _id){
        super(_activity);
        activity = _activity;
        adId = _id;
        // The load is posted to the UI thread, so rewardedAd is still null when the constructor
        // returns and isAdload reports false until the runnable runs.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                rewardedAd =  createAndLoadRewardedAd();
            }
        });
    }

    /**
     * With a null or empty adId this returns null and leaves loadingAdflug false, so no ad exists
     * and later reload attempts repeat the same no-op. Otherwise it creates an ad for the unit
     * chosen by setUnitId, starts the load and returns the ad before it is loaded. Completion
     * arrives through adLoadCallback.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAd ad = null;
        loadingAdflug = false;
        if(this.adId != null && !this.adId.equals("")){
            loadingAdflug = true;
            loadAdComplete = false;
            ad = new RewardedAd(activity, setUnitId(this.adId));
            ad.loadAd(new AdRequest.Builder().build(),adLoadCallback);
        }
        return ad;
    }

    /**
     * The outer check skips posting once a load has completed. The inner check runs on the UI
     * thread and starts a load only when there is no loaded ad and none is pending.
     */
    public void AdReload(){
        if(!loadAdComplete){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if((rewardedAd == null || !rewardedAd.isLoaded()) && !loadingAdflug){
                        rewardedAd =  createAndLoadRewardedAd();
                    }
                }
            });
        }
    }

    /**
     * On success it clears the pending flag, marks the ad ready and notifies the callback. On
     * failure it clears both flags and reports the numeric error code through AdError.
     */
    private RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            loadingAdflug = false;
            loadAdComplete = true;
            if(callbackInterface != null){
                callbackInterface.adLoad();
            }
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError adError) {
            loadingAdflug = false;
            loadAdComplete = false;
            AdError(adError);
        }
    };

    private static final String ADMOB_REWARD_TESTCODE = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Returns the fixed test unit id whenever the inherited testModeFlag() is true; otherwise
     * returns _id unchanged.
     */
    public String setUnitId(String _id){
        String id = _id;
        if (testModeFlag()){
            id = ADMOB_REWARD_TESTCODE;
        }
        return id;
    }

    public void setCallbackInterface(syronorAdMobCallbackInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

    /**
     * An ad object that exists but is still loading gives false, because loadAdComplete is only
     * set by the load callback.
     */
    public boolean isAdload(){
        boolean tmp = false;
        if(rewardedAd != null){
            tmp = loadAdComplete;
        }
        return tmp;
    }

    /**
     * Runs on the UI thread and does nothing when no ad is loaded, so a call made before loading
     * finishes is dropped without any event.
     */
    public void show(){
        activity.runOnUiThread(new Runnable(){
            public void run() {
                if(rewardedAd != null && rewardedAd.isLoaded()){
                    rewardedAd.show(activity,adCallback);
                }
            }
        });
    }

    private RewardedAdCallback adCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            if(callbackInterface != null){
                callbackInterface.adOpen();
            }
        }

        @Override
        public void onRewardedAdClosed() {
            loadAdComplete = false;
            // A fresh ad is requested as soon as the shown one closes, so the next show does not
            // need an explicit AdReload.
            rewardedAd = createAndLoadRewardedAd();
            if(callbackInterface != null){
                callbackInterface.adClose();
            }
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem reward) {
            // The reward marks the current ad as used, so isAdload already returns false while the
            // ad is still on screen.
            loadAdComplete = false;
            if(callbackInterface != null){
                callbackInterface.adUserEarnedReward();
            }
        }

        @Override
        public void onRewardedAdFailedToShow(AdError adError) {
            loadAdComplete = false;
            AdError(adError);
        }
    };

    /**
     * Clears readiness and hands only the numeric code of the AdError to the callback.
     */
    private void AdError(AdError adError){
        loadAdComplete = false;
        if(callbackInterface != null){
            callbackInterface.adError(adError.getCode());
        }
    }
}
