// Stand-in for the Google Mobile Ads SDK (AdMob): a rewarded ad. loadAd answers on the main
// thread (loaded for an AdMob unit id, ERROR_CODE_INVALID_REQUEST otherwise); show opens an
// AdScreen, and closing it, the ad watched, reports the reward and then the close.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdScreen;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = AdRequest.isValidUnitId(adUnitId);
                if (loaded) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id"));
                }
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "The ad is not ready"));
            return;
        }
        loaded = false;
        AdScreen.show(activity, new Runnable() {
            public void run() {
                callback.onUserEarnedReward(new RewardItem() {
                    public String getType() {
                        return "reward";
                    }

                    public int getAmount() {
                        return 1;
                    }
                });
                callback.onRewardedAdClosed();
            }
        });
        callback.onRewardedAdOpened();
    }
}
