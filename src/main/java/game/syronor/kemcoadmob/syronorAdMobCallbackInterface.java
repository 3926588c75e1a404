/*
 * Receives the ad events that the banner and interstitial wrappers forward.
 */
package game.syronor.kemcoadmob;

public interface syronorAdMobCallbackInterface {
    void adClick();
    void adClose();
    void adLoad();
    void adOpen();
    void adError(int error);
    void adUserEarnedReward();
}
