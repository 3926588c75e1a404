/*
 * Base class for the ad wrappers. The first construction reads the test flag from the app's
 * manifest meta-data and starts Mobile Ads initialization on the UI thread. start and testFlag are
 * static, so later constructions skip both steps and all instances share the flag. myInstance
 * always points to the most recently built instance.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class syronorAdMobInit {
    public static syronorAdMobInit myInstance;
    private Activity activity;
    private static boolean start = false;

    private static boolean testFlag = false;

    public syronorAdMobInit(Activity act){
        myInstance = this;
        if(!start){
            this.activity = act;
            try {
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                // The meta-data key syronorAdMobTestMode turns on test unit ids. If it is missing or
                // cannot be read, test mode is off.
                testFlag = appInfo.metaData.getBoolean("syronorAdMobTestMode", false);
            }catch (Exception e){
                testFlag = false;
            }

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    start = true;
                    // The completion listener does nothing, so wrappers build and load ads without
                    // waiting for setup to finish.
                    MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {

                        }
                    });
                }
            });
        }
    }
    //テストの場合はtrue
    public boolean testModeFlag(){
        return testFlag;
    }
}
