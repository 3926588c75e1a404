// Stand-in for the Google Mobile Ads SDK (AdMob): the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
