/*
 * Exposes syronorAdMobRewardAd to a Unity game. It builds the ad wrapper on the UI thread and
 * turns its load, reward and error events into UnitySendMessage calls to a named game object. An
 * event is sent only after its method name has been set through the matching setter; open, close
 * and click events are ignored. show, AdReload and isAdload pass through to the wrapper and do
 * nothing, or return false, until the wrapper exists.
 */
package game.syronor.kemcoadmobunityplugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import game.syronor.kemcoadmob.syronorAdMobCallbackInterface;
import game.syronor.kemcoadmob.syronorAdMobRewardAd;

public class syronorAdMobRewardUnityPlugin {
    private Activity activity;
    private String id,gameObjectName;
    /**
     * An empty name means no message is sent for that event. The names are read when an event
     * fires, so the setters work before or after the wrapper is built.
     */
    private String adLoadcallbackMethodName = "";
    private String adUserEarnedcallbackMethodName = "";
    private String adErrorcallbackMethodName = "";
    private syronorAdMobRewardAd adMobRewardedAd;

    public syronorAdMobRewardUnityPlugin(Activity _activity,String _id,String _gameobjectname){
        activity = _activity;
        id = _id;
        gameObjectName = _gameobjectname;
        // The wrapper is created inside a UI-thread runnable, so adMobRewardedAd is null until
        // that runs. The null checks in show, AdReload and isAdload cover that window.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                adMobRewardedAd = new syronorAdMobRewardAd(activity,id);
                adMobRewardedAd.setCallbackInterface(new syronorAdMobCallbackInterface() {
                    @Override
                    public void adLoad() {
                        if(!adLoadcallbackMethodName.equals("")){
                            UnityPlayer.UnitySendMessage(gameObjectName,adLoadcallbackMethodName,"Message");
                        }
                    }
                    @Override
                    public void adError(int i) {
                        if(!adErrorcallbackMethodName.equals("")){
                            // The Unity side gets the code as text, e.g. "error code=3" for code
                            // 3.
                            UnityPlayer.UnitySendMessage(gameObjectName,adErrorcallbackMethodName,"error code=" + i);
                        }
                    }
                    @Override
                    public void adOpen() {
                    }
                    @Override
                    public void adClose() {
                    }
                    @Override
                    public void adClick() {
                    }
                    @Override
                    public void adUserEarnedReward() {
                        if(!adUserEarnedcallbackMethodName.equals("")){
                            UnityPlayer.UnitySendMessage(gameObjectName,adUserEarnedcallbackMethodName,"Message");
                        }
                    }
                });
            }
        });
    }

    public void setAdLoadCallback(String _methodName){
        adLoadcallbackMethodName = _methodName;
    }

    public void setAdUserEarnedCallback(String _methodName){
        adUserEarnedcallbackMethodName = _methodName;
    }

    public void setAdErrorCallback(String _methodName){
        adErrorcallbackMethodName = _methodName;
    }
    /**
     * Show is requested only when the wrapper reports a ready ad; the wrapper's own show posts to
     * the UI thread a second time.
     */
    public void show(){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(adMobRewardedAd != null){
                    if(adMobRewardedAd.isAdload()){
                        adMobRewardedAd.show();
                    }
                }
            }
        });
    }

    /**
     * Not posted here, because the wrapper's AdReload posts its own UI-thread work.
     */
    public void AdReload(){
        if(adMobRewardedAd != null) {
            adMobRewardedAd.AdReload();
        }
    }

    public boolean isAdload(){
        boolean tmp = false;
        if(adMobRewardedAd != null) {
            tmp = adMobRewardedAd.isAdload();
        }
        return tmp;
    }
}
