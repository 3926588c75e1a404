/*
 * Shows a full-screen popup ad and refreshes the ad data behind it. adUpdate fetches English ad
 * JSON with jsonGet, jsonParse gets the image URLs from the English manager, and imgUpdate
 * downloads them one at a time with imageDL before storing them and repeating the chain for
 * Japanese. show chooses a language from the device locale, picks an ad from that language's
 * manager, lays out and opens the popup, and starts closeRunnable. closeRunnable counts down once
 * per second and then reveals the close button. The download chain runs through async callbacks
 * that share loadlanguage, urllist, imgdlCnt, tmpjson and advImage, so only one refresh should run
 * at a time.
 */
package game.syronor.kemcoad;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class syronorAd {
    /**
     * Log tag used by debugLog.
     */
    private final static String tag = "syronorAd";
    /**
     * Base query URL; adUpdate appends OS and a language parameter to it. UPDATE_TEST replaces it
     * in test mode.
     */
    private final static String UPDATE = "https://ads.example/ad/rectangle/get_ad.php?";
    private final static String UPDATE_TEST = "https://ads.example/ad/rectangle_test/get_ad.php?";
    private final static String OS = "p=android";
    private final static String LANG_EN = "&lang=en";
    private final static String LANG_JA = "&lang=ja";
    private final static int VIEW_VISIBLE = 0;
    private final static int VIEW_START = 1;
    private final static int LANGUAGE_EN = 0;
    private final static int LANGUAGE_JA = 1;
    private final static int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final static int GRAY = Color.argb(128,128,128,128);
    private final static int BLACK = Color.argb(128,0,0,0);
    private final static int WHITE = Color.argb(128,255,255,255);
    /**
     * Default countdown in seconds, used when an ad's display time is zero or negative.
     */
    private final static int AD_TIMER = 3;

    /**
     * Lets the anonymous callbacks reach this instance.
     */
    private syronorAd _this;

    /**
     * Language of the refresh in progress; it switches from English to Japanese once the English
     * images are stored.
     */
    private int loadlanguage = LANGUAGE_EN;
    private int viewmode = VIEW_START;

    final Handler handler = new Handler();
    /**
     * Seconds the countdown runs for the current ad; countdown counts the ticks already done.
     */
    private int limitcount = AD_TIMER;
    private int countdown = 0;

    /**
     * Bitmaps collected for one language during a refresh. It is emptied after they are handed to
     * the manager, or when a download fails.
     */
    private List<Bitmap> advImage=new ArrayList<>();
    /**
     * Target opened by adClick; show sets it each time an ad is displayed.
     */
    public String jumpurl="";

    private boolean test = false;

    private int showlocalno = 0;

    final Runnable CountDownRunnable = new Runnable(){
        public void run(){
            if(mainActivity!=null){
                mainActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                    }
                });
            }
        }
    };

    /**
     * One countdown tick, run on the UI thread. With limitcount 3, the first tick at 100 ms shows
     * "2", and the ticks one second apart then show "1" and "0". On the fourth tick countdown
     * equals limitcount, so the counter and progress bar are hidden and the pulsing close button
     * appears.
     */
    final Runnable closeRunnable = new Runnable(){
        public void run(){
            if(mainActivity!=null){
                mainActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {

                        View popupView = popupWindow.getContentView();
                        ProgressBar progress = popupWindow.getContentView().findViewById(R.id.progresscount);
                        TextView count = popupView.findViewById(R.id.counttext);

                        count.setVisibility(View.VISIBLE);
                        // The digit shown is the number of seconds left after this tick; it drops
                        // below zero only on the final tick.
                        int no = limitcount - countdown - 1;
                        if(no >= 0) {
                            count.setText("" + no);
                        } else {
                            count.setText("");
                        }

                        if(countdown < limitcount) {
                            countdown++;
                            handler.postDelayed(closeRunnable, 1000);//Runnableの実行を予約。1秒後にRunnableを実行。
                        }else{
                            progress.setVisibility(View.GONE);
                            count.setVisibility(View.GONE);
                            ImageButton btn = popupView.findViewById(R.id.closebtn);
                            btn.setVisibility(View.VISIBLE);
                            animateAlpha(btn);
                        }
                    }
                });
            }
        }
    };

    /**
     * Receives adUpLoad after each language's images are stored; when it is null the notice is
     * skipped.
     */
    private syronorAdCallbackInterface callbackInterface;


    private String jsonstr;
    private Activity mainActivity;
    private PopupWindow popupWindow;

    private syronorAdManage adData_en;
    private syronorAdManage adData_ja;
    /**
     * State of the running download chain: the raw JSON to save, the image URLs, and the index of
     * the next one to fetch.
     */
    String tmpjson;
    List<String> urllist;
    private int imgdlCnt;


    public syronorAd(Activity activity) {
        init(activity,false);
    }
    public syronorAd(Activity activity,Boolean testmode) { init(activity,testmode); }

    /**
     * Stores the activity, creates one ad manager per language and builds the popup. A true
     * testmode also enables debug logging, the test endpoint and the managers' test constructor.
     */
    public void init(Activity activity,Boolean testmode) {
        mainActivity = activity;

        _this = this;

        if(testmode){
            debugLog("testMode Init");
            test = testmode;
            adData_en = new syronorAdManage(mainActivity, "en", testmode);
            adData_ja = new syronorAdManage(mainActivity, "ja", testmode);
        }else {
            adData_en = new syronorAdManage(mainActivity, "en");
            adData_ja = new syronorAdManage(mainActivity, "ja");
        }

        createPopupWindow(mainActivity);
    }

    public void setCallbackInterface (syronorAdCallbackInterface cbi) {
        callbackInterface = cbi;
    }

    /**
     * Builds the popup once and reuses it for every show. It is sized to the display's real size,
     * which includes system bars, and its layout is looked up by the name "kemcoad" at run time.
     */
    public void createPopupWindow(Activity activity){

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point(0, 0);
        display.getRealSize(point);
        int width = point.x;
        int height = point.y;


        int id = activity.getResources().getIdentifier("kemcoad", "layout", activity.getPackageName());

        // LayoutInflaterクラスは「xmlを渡してあげる」。そしたらナントViewを返してくれる。
        // なのでenterPanelViewには、@layout/kemcoadを展開したViewを返してくれていまふ
        View enterPanelView = activity.getLayoutInflater().inflate(id, null);

        FrameLayout fl = enterPanelView.findViewById(R.id.kemcoad);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FP, FP);
        fl.setLayoutParams(params);
        // Fully transparent, so only the background view set in show tints the screen.
        fl.setBackgroundColor(Color.argb(0,0,0,0));

        ImageView image = enterPanelView.findViewById(R.id.rectangle);
        image.setOnTouchListener(new View.OnTouchListener(){
            public  boolean onTouch(View v, MotionEvent ev) {
                adClick();
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

        ProgressBar progress = enterPanelView.findViewById(R.id.progresscount);
        // The countdown and close controls stay hidden until show sets them up.
        progress.setVisibility(View.GONE);
        TextView count = enterPanelView.findViewById(R.id.counttext);
        count.setVisibility(View.GONE);
        ImageButton btn = enterPanelView.findViewById(R.id.closebtn);
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                del();
            }
        });

        popupWindow = new PopupWindow(activity);
        // Lets the popup window extend past the screen bounds, so it can cover the full real size.
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(enterPanelView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        Resources res = activity.getResources();
        Drawable back = res.getDrawable(R.drawable.alphaback);
        popupWindow.setBackgroundDrawable(back);
        // Undoes the focusable flag that show sets on the content view.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                View v = popupWindow.getContentView();
                v.setFocusable(false);
            }
        });
    }

    /**
     * Does nothing unless a network is connected. Otherwise it stops the countdown, shows the
     * close button at once, and opens jumpurl with an ACTION_VIEW intent.
     */
    public void adClick(){
        if(mainActivity!=null){
            mainActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // ネットワークにアクセス可能か確認
                    if(ConnectNetwork(mainActivity.getApplicationContext())) {
                        if(handler != null) {
                            handler.removeCallbacks(closeRunnable);
                            View popupView = popupWindow.getContentView();
                            ProgressBar pg = popupWindow.getContentView().findViewById(R.id.progresscount);
                            pg.setVisibility(View.GONE);
                            TextView tc = popupView.findViewById(R.id.counttext);
                            tc.setVisibility(View.GONE);
                            ImageButton btn = popupView.findViewById(R.id.closebtn);
                            btn.setVisibility(View.VISIBLE);
                        }
                        Uri uri = Uri.parse(jumpurl);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        mainActivity.startActivity(intent);
                    }
                }
            });
        }
    }
    /**
     * Returns true if any Wi-Fi or mobile network is connected on API 21 and above; other network
     * types are not counted. On older APIs it checks only the active network. A null context gives
     * false.
     */
    public static boolean ConnectNetwork(Context ctx)
    {
        if (ctx == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // API21でgetAllNetworks、getNetworkInfoが追加された
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            boolean isMobile = false;
            boolean isWiFi = false;
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for(Network network : allNetworks){
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if(info.getType() == ConnectivityManager.TYPE_WIFI){ isWiFi |= info.isConnected(); }
                if(info.getType() == ConnectivityManager.TYPE_MOBILE){ isMobile |= info.isConnected(); }
            }
            // The non-short-circuit OR evaluates both flags.
            return isMobile | isWiFi;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnected();
            }
        }
        return false;
    }
    /**
     * ダウンロード
     */
    public  void adUpdate(){
        // A refresh always starts with English; the Japanese fetch is chained after the English
        // images are stored.
        loadlanguage = LANGUAGE_EN;

        adUpdate(loadlanguage);
    }

    private void adUpdate(int language){
        if(mainActivity!=null){
            mainActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    jsonGet task = new jsonGet(new jsonGet.jsonGetCallback() {
                        public void onPostExecute(String jsonraw) {
                            // A failed fetch gives null and ends the refresh with no callback.
                            if(jsonraw != null) {
                                if (_this != null) {
                                    _this.jsonParse(jsonraw,loadlanguage);
                                }
                            }
                        }
                        @Override
                        public void onCancelled() { }
                    });

                    String la = "";
                    if(loadlanguage == LANGUAGE_JA){
                        la = LANG_JA;
                    }else{
                        la = LANG_EN;
                    }

                    // For English this yields UPDATE followed by "p=android&lang=en".
                    String link = UPDATE + OS +la;
                    if(test){ link = UPDATE_TEST + OS +la; }
                    debugLog("testMode link=" + link);

                    task.execute(link);

                }});
        }

    }

    /**
     * Resets the image counter, keeps the raw JSON for saving once all images arrive, and asks the
     * current language's manager for the image URLs. A null or empty list ends the refresh there,
     * so an empty English list also means Japanese is never fetched.
     */
    private void jsonParse(String jsonraw,int localno){
        imgdlCnt=0;
        tmpjson = jsonraw;
        if(loadlanguage == LANGUAGE_JA){
            urllist = adData_ja.jsonImgList(jsonraw);
        }else{
            urllist = adData_en.jsonImgList(jsonraw);
        }
        if(urllist!=null){
            if(urllist.size()>0) {
                imgUpdate(loadlanguage);
            }
        }
    }

    /**
     * Downloads urllist[imgdlCnt] and calls itself after each success until every URL is done.
     * With three URLs it fetches indexes 0, 1 and 2; after the third success imgdlCnt becomes 3,
     * which equals the size, so the finish branch runs.
     */
    private void imgUpdate(int localno){
        if(mainActivity!=null){
            mainActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    imageDL task = new imageDL(new imageDL.imageGetCallback() {
                        public void onPostExecute(byte[] imgraw) {
                            Bitmap image = null;
                            if(imgraw != null) {
                                try{
                                    // decodeByteArray gives null for bytes it can't decode, which
                                    // leads to the failure branch below.
                                    image = BitmapFactory.decodeByteArray(imgraw, 0,imgraw.length);
                                }catch (IllegalArgumentException e){

                                }
                            }
                            if(image !=null) {
                                _this.advImage.add(image);
                                imgdlCnt++;
                                if (imgdlCnt < urllist.size()) {
                                    imgUpdate(localno);
                                } else {
                                    //end
                                    debugLog("imgUpdate OK:"+loadlanguage);
                                    // Captured before the switch to Japanese, so the callback
                                    // reports the language just stored.
                                    int updatedlanguage = loadlanguage;
                                    if(loadlanguage == LANGUAGE_JA){
                                        // The manager parses the JSON, takes the bitmaps and saves
                                        // the JSON, in that order, before advImage is emptied for
                                        // the next language.
                                        adData_ja.updateParse(tmpjson);
                                        adData_ja.setAdImageList(_this.advImage);
                                        adData_ja.saveData(tmpjson);
                                        _this.advImage.clear();
                                        debugLog("adid_ja="+adData_ja.getAdid());
                                    }else{
                                        adData_en.updateParse(tmpjson);
                                        adData_en.setAdImageList(_this.advImage);
                                        adData_en.saveData(tmpjson);
                                        _this.advImage.clear();
                                        // The language is switched before starting the Japanese
                                        // refresh; adUpLoad below still reports the language that
                                        // was just updated.
                                        loadlanguage = LANGUAGE_JA;
                                        adUpdate(loadlanguage);
                                        debugLog("adid_en="+adData_en.getAdid());
                                    }
                                    if (callbackInterface!=null) {
                                        callbackInterface.adUpLoad(updatedlanguage);
                                    }
                                }
                            } else {
                                // A failed download or decode drops the bitmaps collected so far
                                // and stops the chain; this language's manager isn't updated and
                                // adUpLoad isn't called.
                                _this.advImage.clear();
                            }
                        }
                        @Override
                        public void onCancelled() { }
                    });

                    task.execute(urllist.get(imgdlCnt));
                }});
        }

    }


    public boolean isshowing(){
        return popupWindow.isShowing();
    }


    /**
     * Uses Japanese when the default locale's language is Japanese and English for every other
     * locale.
     */
    public void show(){

        int localno = LANGUAGE_EN;
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if(lang.equals(Locale.JAPANESE.getLanguage())){
            localno=LANGUAGE_JA;
        }

        show(localno);
    }
    /**
     * Does nothing if the popup is already open or if endDayCheck returns false for that
     * language's manager.
     */
    private void show(int localno){

        if(!isshowing()) {
            if (localno == LANGUAGE_JA) {
                if(!adData_ja.endDayCheck()) return;
            } else {
                if(!adData_en.endDayCheck()) return;
            }
            showlocalno = localno;
            if (mainActivity != null) {
                // Reset before posting, so closeRunnable starts counting from zero for this
                // display.
                countdown = 0;

                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        limitcount = AD_TIMER;

                        syronorAdManage tData = null;
                        if( showlocalno == LANGUAGE_JA){
                            tData = adData_ja;
                        }else{
                            tData = adData_en;
                        }
                        // In test mode, a valid testId_en or testId_ja chosen with setId_en or
                        // setId_ja overrides the random pick.
                        int adIndex = tData.randomAdIndex();

                        if(test){
                            if(showlocalno==LANGUAGE_JA){
                                if(testId_ja >= 0 && testId_ja < tData.getAdDataLength()){
                                    debugLog("testMode view adId_ja="+testId_ja);
                                    adIndex = testId_ja;
                                }
                            }else{
                                if(testId_en >= 0 && testId_en < tData.getAdDataLength()){
                                    debugLog("testMode view adId_en="+testId_en);
                                    adIndex = testId_en;
                                }
                            }

                        }
                        // Seconds before the close button appears for this ad; a value of zero or
                        // less is replaced by AD_TIMER below.
                        limitcount = tData.getDisplayTime(adIndex);

                        String closepos = tData.getCloseBtn(adIndex);
                        String backcolor = tData.getBackGroundColor(adIndex);

                        String pac = tData.getImagePacname(adIndex);
                        tData.setSelectAdPacname(pac);

                        jumpurl = tData.getJumpurl();


                        // Copies the activity's system UI visibility flags, so the popup keeps the
                        // same bar state as the app.
                        popupWindow.getContentView().setSystemUiVisibility(mainActivity.getWindow().getDecorView().getSystemUiVisibility());
                        View popupView = popupWindow.getContentView();

                        // An empty value keeps the previous background. "white" and "black" pick
                        // those colours and any other value gives gray, all at alpha 128.
                        if(!backcolor.equals("")){
                            ImageView back = popupView.findViewById(R.id.kemcoad_back);
                            int col = GRAY;
                            if(backcolor.equals("white")){
                                col = WHITE;
                            }else if(backcolor.equals("black")){
                                col = BLACK;
                            }
                            back.setBackgroundColor(col);
                        }

                        //左寄せ
                        if(closepos.equals("left")){
                            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WC, WC, Gravity.LEFT | Gravity.TOP);

                            FrameLayout frame = popupView.findViewById(R.id.adframe);
                            frame.setLayoutParams(params);
                        }else{
                            popupView.findViewById(R.id.adframe).setLayoutParams(new FrameLayout.LayoutParams(WC, WC, Gravity.CENTER));
                        }


                        ImageButton btn = popupView.findViewById(R.id.closebtn);
                        btn.setVisibility(View.GONE);
                        TextView text = popupView.findViewById(R.id.counttext);
                        text.setVisibility(View.VISIBLE);
                        text.setText("");
                        if(limitcount <=0){
                            limitcount = AD_TIMER;
                        }

                        ProgressBar progress = popupWindow.getContentView().findViewById(R.id.progresscount);
                        // The range is in milliseconds. With limitcount 5, the bar starts full at
                        // 5000 and animateProgress drains it to 0 over 5 seconds.
                        progress.setMax(limitcount*1000);
                        progress.setProgress(limitcount*1000);
                        progress.setVisibility(View.VISIBLE);

                        animateProgress(progress,0, limitcount);

                        ImageView image = popupView.findViewById(R.id.rectangle);
                        Bitmap ad = tData.getAdImage(adIndex);
                        image.setImageBitmap(ad);

                        popupWindow.getContentView().setFocusable(true);
                        popupWindow.showAtLocation(mainActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                                0, 0);
                        // The first tick runs after 100 ms, and closeRunnable then reschedules
                        // itself every second.
                        handler.postDelayed(closeRunnable, 100);
                    }
                });
            }
        }
    }

    public void del(){
        if(isshowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * ObjectAnimator calls setProgress from the bar's current value down to i over sec seconds.
     */
    private void animateProgress(ProgressBar progress,int i,int sec) {
        Animator anim = ObjectAnimator.ofInt(progress, "progress", i);
        anim.setDuration(sec*1000);
        anim.start();
    }
    /**
     * Pulses the view between 20% and full opacity every 800 ms, reversing with no end.
     */
    private void animateAlpha(View view) {
        final float fromAlpha = 0.2f;
        final float toAlpha = 1.0f;
        final long durationMillis = 800L;
        AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setDuration(durationMillis);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }

    /**
     * Logs only when test mode was enabled in init.
     */
    public void debugLog(String mes){
        if(test) {
            Log.d(tag, mes);
        }
    }

    /**
     * -1 means no override. setId_en checks the id against adData_en's current length, so an id
     * set before the English data loads is reset to -1.
     */
    private int testId_en = -1;
    public void setId_en(int id){
        testId_en = -1;
        if(id >= 0 && id < adData_en.getAdDataLength()){
            testId_en = id;
        }
    }
    /**
     * Same rule as testId_en, checked against the Japanese manager's current length.
     */
    private int testId_ja = -1;
    public void setId_ja(int id){
        testId_ja = -1;
        if(id >= 0 && id < adData_ja.getAdDataLength()){
            testId_ja = id;
        }
    }

    /**
     * Number of ads the English manager currently holds; getAdSize_ja gives the same for Japanese.
     */
    public int getAdSize_en(){
        return adData_en.getAdDataLength();
    }
    public int getAdSize_ja(){
        return adData_ja.getAdDataLength();
    }


}
