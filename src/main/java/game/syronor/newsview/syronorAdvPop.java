/*
 * Shows a popup over the host activity in one of two modes: a news icon that expands into a
 * server-driven web panel, or a fixed banner image. On construction it reads the saved state,
 * builds the popup with the banner, and, if the device is online, starts a background GET whose
 * reply updates or confirms the stored version and then builds the icon and the web panel.
 * adv_view, adv_bunner_view and adv_view_off set the mode and positions. drawRunnable then runs on
 * the UI thread and shows or dismisses the popup from viewFlag, mode, checkClear and openFlag. The
 * open or collapsed state set by tapping the icon or the close tab is saved, so later instances
 * start in the same state.
 */
package game.syronor.newsview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Shows a news icon or server-driven web panel, or a fixed banner, in a PopupWindow over the
 * activity. The version, panel height, page name and open state are kept in the "SYRONOR_ADVER"
 * preferences.
 */
public class syronorAdvPop {
	/**
	 * Shorthand for the layout size constants used to size both the views and the popup window.
	 */
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
	
	/**
	 * Base address of the panel page. access_html is appended to it for each load, and links that
	 * start with it stay inside the WebView.
	 */
	private final String syronor_web_url = "https://www.publisher.example/ad/";
	
	/**
	 * Keys for the values that init restores and that are rewritten on an UPDATE reply or on an
	 * open or close tap.
	 */
	private final static String KEY_ADV_VER = "ADV_VER_KEY";
	private final static String KEY_HIGHT = "HIGHT_VER_KEY";
	private final static String KEY_HTML_NAME = "HTML_NAME_KEY";
	private final static String KEY_OPEN_FLAG = "OPEN_FLAG";

	/**
	 * Panel height in pixels as given by the server. It also sizes the close tab and scales the
	 * icon frames, so it must be set before create_newsView runs.
	 */
	public int webHight = 0;
	private String adv_ver = "";
	private String access_html = "";
	
	/**
	 * Whether the caller wants the popup shown. drawRunnable reads it to choose between showing
	 * and dismissing.
	 */
	private boolean viewFlag = false;
	/**
	 * Set once the server reply has built the news views. Until then news mode draws nothing.
	 */
	private boolean checkClear = false;
	/**
	 * True shows the web panel and false shows the collapsed icon. It defaults to true when
	 * nothing has been saved.
	 */
	private boolean openFlag;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private final static int MODE_NEWS =0;
	private final static int MODE_BUNNER =MODE_NEWS+1;
	private int mode = MODE_NEWS;
	/**
	 * newsX/newsY place the collapsed icon, viewX/viewY place the open panel (both -1 means the
	 * bottom of the screen), and bunnerX/bunnerY place the banner.
	 */
	private int newsX =0;
	private int newsY =0;
	private int viewX =0;
	private int viewY =0;
	private int bunnerX =0;
	private int bunnerY =0;
	/**
	 * Filled in by create_popwindow and returned by the getters. They stay 0 until the constructor
	 * has built the popup.
	 */
	private int bannerSizeW =0;
	private int bannerSizeH =0;

	private Activity activity;
	
	private animeView newsButton;
	private PopupWindow popView;
	private RelativeLayout popLayout;
	private RelativeLayout advViewLayout;
	private ImageView imgclosebtn;
	private ImageView imageBunner;
	private RelativeLayout advReLayout;
	private WebViewClient wvc;
	private WebChromeClient wcc;
	private WebView set_web;
	private syronor_advUpdata advup;

	private String _la;
	/**
	 * Picks "ja" when the default locale language contains "ja" and "en" otherwise. The code
	 * chooses the banner image and the la parameter of the version request.
	 */
	public syronorAdvPop(Activity _activity){

		String langage = Locale.getDefault().getLanguage();
		if(langage.indexOf("ja")==-1) _la="en";
		else _la="ja";
		init(_activity, _la);
	}
	/**
	 * Uses the given code as is. Only "ja" selects the Japanese banner; any other value selects
	 * the English one.
	 */
	public syronorAdvPop(Activity _activity, String la){
		init(_activity, la);
	}

	private ProgressBar pbar;
	private LinearLayout pbarLayout;
	private void init(Activity _activity, String la) {
		this.activity = _activity;

		// _la must be set before create_popwindow, which chooses the banner drawable from it.
		_la = la;
		pref = activity.getSharedPreferences("SYRONOR_ADVER", Activity.MODE_PRIVATE);
		editor = pref.edit();
		
		adv_ver = pref.getString(KEY_ADV_VER, "");
		webHight = pref.getInt(KEY_HIGHT,0);
		access_html = pref.getString(KEY_HTML_NAME, "");
		
		openFlag = pref.getBoolean(KEY_OPEN_FLAG, true);
		
		// The popup has to exist before the request starts, because the reply handler reads
		// popView.
		create_popwindow();
		
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

		// When offline no request is made, so checkClear stays false and news mode never appears;
		// banner mode still works.
		if (netInfo != null && netInfo
				.isConnected()) {
			// オンライン

			if(advup != null) {
				advup = null;
			}
			// The anonymous subclass supplies the reply handler. onPostExecute calls it on the UI
			// thread with the response body, or with "" when the request failed.
			advup = new syronor_advUpdata() {
				public void updataOK(String returnStr) {
					if(returnStr != null){
						
						// Replies are matched by substring and "UPDATE" is tested first, so a
						// reply containing both words counts as an update.
						if(returnStr.indexOf("UPDATE")!=-1){
							//アップデート
							String[] array = returnStr.split(",", 0);
							// Example: "UPDATE,5,120,page.html" splits into four fields, giving
							// version "5", height 120 and page "page.html". With three or fewer
							// fields nothing is saved and checkClear is left as it was, though the
							// views are still built.
							int howCode = array.length;
							if(howCode > 3){							
								//adv_verを書き換えて保存
								adv_ver = array[1];
								webHight = Integer.parseInt(array[2]);
								access_html = array[3];
								editor.putString(KEY_ADV_VER,adv_ver);
								editor.putInt(KEY_HIGHT,webHight);
								editor.putString(KEY_HTML_NAME, access_html);
								editor.commit();
								
								//WebViewキャッシュクリア
								if(set_web!=null)set_web.clearCache(true);
								
								checkClear = true;
							}
							// Built after the new values are stored, because create_newsView sizes
							// everything from webHight.
							create_newsView(true);
						}
						else if(returnStr.indexOf("OK")!=-1){
							// An "OK" reply builds nothing when no version has ever been stored,
							// so news mode stays hidden.
							if(!adv_ver.equals("")){
								//ニュース画像表示パターン
								create_newsView(false);
								checkClear = true;
							}
						}
						
						// If adv_view ran before the reply arrived, drawRunnable skipped news mode
						// because checkClear was false; this shows the popup now.
						if(checkClear && viewFlag && !popView.isShowing()){
							activity.runOnUiThread(drawRunnable);
						}
					}
					
				}
			};
		
			if(advup != null){
				advup.execute("start");
			}
			
		}
	}
    /**
     * Returns false when there is no active network, and otherwise whether that network is
     * connected.
     */
    public static boolean isOnline(Activity activity) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo == null) {
		  return false;
		}

		return netInfo.isConnected();
	}
    
    /**
     * Returns the saved open state, which is true if it was never saved.
     */
    public boolean reOpenFlag(){
    	return openFlag;
    }
    
    
    /**
     * The one-point forms set only the icon position and let the open panel fall back to the
     * bottom of the screen. The four-int form also places the panel.
     */
    public void adv_view(){
    	adv_view(0,0,0,0,true);
    }
    public void adv_view(int x, int y){
    	adv_view(x,y,0,0,true);
    }
    public void adv_view(int x1, int y1,int x2,int y2){
    	adv_view(x1,y1,x2,y2,false);
    }
    public void adv_view(int x1, int y1,int x2,int y2,boolean posFlag){
    	mode = MODE_NEWS;
    	newsX = x1;
    	newsY = y1;
    	// A negative x2 or y2 acts like posFlag: both are set to -1, which is the case
    	// drawRunnable treats as bottom placement.
    	if(posFlag || x2<0 || y2<0){
    		viewX = -1;
    		viewY = -1;
    	}else{
    		viewX = x2;
    		viewY = y2;
    	}
    	
    	// Redraws only when viewFlag changes. Calling again while already shown stores the new
    	// positions but does not move the popup.
    	if(!viewFlag){
    		viewFlag = true;
    		if(popView!=null)activity.runOnUiThread(drawRunnable);
    	}
    }
    
    public void adv_bunner_view(int x1, int y1){
    	// Banner mode at the given point, with the same redraw-on-change rule as adv_view.
    	mode = MODE_BUNNER;
    	bunnerX = x1;
    	bunnerY = y1;
    	if(!viewFlag){
    		viewFlag = true;
    		if(popView!=null)activity.runOnUiThread(drawRunnable);
    	}
    }
    
    
    public void adv_view_off(){
    	adv_view_off(false);
    }
    public void adv_view_off(boolean vs){
    	
    	// Clearing the flag makes drawRunnable dismiss the popup if it is showing.
    	if(viewFlag){
    		viewFlag = false;
    		if(popView!=null)activity.runOnUiThread(drawRunnable);
    	}
    }

    @SuppressLint("NewApi")
	public static Point getRealSize(Activity activity){
        Display disp = activity.getWindowManager().getDefaultDisplay();
        Point res = new Point(0, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            disp.getRealSize(res);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");

                res.set(
                    ((Integer) mGetRawW.invoke(disp)).intValue(),
                    ((Integer) mGetRawH.invoke(disp)).intValue()
                );
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }    

    public int getBannerSizeW(){
    	return bannerSizeW;
    }
    public int getBannerSizeH(){
    	return bannerSizeH;
    }
    private void create_popwindow(){

        // ディスプレイのサイズを取得
        Point point = getRealSize(activity);
        
        int width  = point.x;
        int height = point.y;
    	// The banner width is the shorter screen side, so the banner fits in either orientation.
    	int bunner_width = (width>height)?height:width;
    	
        // The popup is tied to the decor view here. Its size and position are set later, when
        // drawRunnable shows it.
        popView = new PopupWindow(activity.getWindow().getDecorView());
        popView.setClippingEnabled(true);
        
        popLayout = new RelativeLayout(activity);
        popLayout.setLayoutParams(new ViewGroup.LayoutParams(WC,WC));
        popLayout.setBackgroundColor(Color.argb(0,0,0,0));
        
        // Looks up an optional "_up" drawable by name. getIdentifier returns 0 when it is missing,
        // and the bundled drawable is used instead.
        int imgid = 0;
    	if(_la.equals("ja")){
    		imgid = activity.getResources().getIdentifier("kemcobanner_up", "drawable",
					activity.getPackageName());
    		if(imgid == 0) imgid = R.drawable.kemcobanner;
    	}else{
    		imgid = activity.getResources().getIdentifier("kemcobanner_up_en", "drawable", activity.getPackageName());
    		if(imgid == 0) imgid = R.drawable.kemcobanner_en;
    	}
    	
    	imageBunner = new ImageView(activity);
    	imageBunner.setImageResource(imgid);
    	imageBunner.setScaleType(ImageView.ScaleType.FIT_CENTER);

    	// Keeps a 640:75 aspect ratio: a width of 1080 gives (int)(1080/640*75) = (int)126.56 =
    	// 126.
    	RelativeLayout.LayoutParams relative_params = new RelativeLayout.LayoutParams(bunner_width,(int)(bunner_width/640.0f*75.0f));
    	
    	relative_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	
    	bannerSizeW = bunner_width;
    	bannerSizeH = (int)(bunner_width/640.0f*75.0f);
    	
    	relative_params.setMargins(0, 0, 0, 0);
    	popLayout.addView(imageBunner,relative_params);

        popView.setContentView(popLayout);
    	
    }
    
    /**
     * Adds the icon and the panel container to popLayout after the banner. openFlag picks which
     * one is visible, and nickMode (true after an UPDATE) starts the icon animation when the icon
     * is shown.
     */
    private void add_advView_popwindow(boolean nickMode){
    	int hightPos = webHight;
    	if(popLayout != null){
	    	// popLayout becomes full width by the panel height once news views exist.
	    	popLayout.setLayoutParams(new ViewGroup.LayoutParams(FP,hightPos));
	    	RelativeLayout.LayoutParams linear_params = new RelativeLayout.LayoutParams(WC,WC);
	    	linear_params.setMargins(0, 0, 0, 0);
	    	popLayout.addView(newsButton,linear_params);
	    	
	        //OPENFLAGによって選択ViewGroup決め
	    	if(openFlag){
	    		popLayout.addView(advViewLayout);
	    		
	    		newsButton.setVisibility(View.GONE);
	    		advViewLayout.setVisibility(View.VISIBLE);
	    	}else{
	    		popLayout.addView(advViewLayout);
	    		
	    		newsButton.setVisibility(View.VISIBLE);
	    		advViewLayout.setVisibility(View.GONE);
	    		
	    		if(nickMode)newsButton.flagOn();
	    	}
    	}
    }
    
    private void create_newsView(final boolean nickMode) {
    	// Tapping the icon saves the open state. If the popup is showing, it then widens the popup
    	// to the screen width at the bottom and reloads the page.
    	newsButton = new animeView(activity){
    		public void touch(){
    			//OPENFLAGをtrue
    			openFlag = true;
    			editor.putBoolean(KEY_OPEN_FLAG, openFlag);
				editor.commit();
    			
				if(popView!=null && popView.isShowing()) {
					
			        activity.runOnUiThread(new Runnable(){  
		            public void run(){
		            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// ソフトウエアボタンを消す前は必ずsetSystemUiVision()を呼ぶ
		            		View decor = activity.getWindow().getDecorView();
		            		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN// ステータスバーがあるとレイアウトがリサイズされてしまうので。
		            						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// ナビゲーションバーを隠すために。（タッチすると表示される）
		            						| View.SYSTEM_UI_FLAG_FULLSCREEN// ステータスバーを隠すために。
		            						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);// スワイプすると再度システムUIが表示されないように。
		            	}
		            	
			            	try{
				            	newsButton.setVisibility(View.GONE);
				            	advViewLayout.setVisibility(View.VISIBLE);
				            	
				            	// ディスプレイのサイズを取得
				    	        Point point = getRealSize(activity);
				    	        
				    	        int height = point.y;
				            	
				            	popView.setWidth(FP);
				        		popView.setHeight(WC);
				        		popView.setWindowLayoutMode(FP, WC);
				        		// Example: a screen height of 1920 and webHight 300 give y = 1620,
				        		// so the panel's bottom edge meets the bottom of the screen.
				        		popView.update(0,height-webHight,WC,WC);
				            	
				            	set_web.loadUrl(syronor_web_url+access_html);
			            	}catch(Exception ep){}
		        	}
		        });
				}
    		
    		}
    	};
    	
    	advViewLayout = new RelativeLayout(activity);
    	advViewLayout.setLayoutParams(new ViewGroup.LayoutParams(FP,WC));
    	advViewLayout.setBackgroundColor(Color.argb(0,0,0,0));
    	advViewLayout.setGravity(Gravity.RIGHT);
    	advViewLayout.setVisibility(View.GONE);
    	
    	imgclosebtn = new ImageView(activity);
    	imgclosebtn.setImageResource(R.drawable.close_tab);
    	
    	// The close tab is two thirds of the panel height wide and one third tall, pinned right;
    	// webHight 300 gives 200×100.
    	RelativeLayout.LayoutParams relative_params = new RelativeLayout.LayoutParams(webHight/3*2, webHight/3);
    	relative_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    	imgclosebtn.setLayoutParams(relative_params);
    	// Acts only on ACTION_UP but returns true for every event, because consuming ACTION_DOWN
    	// is what lets the UP event reach this listener.
    	imgclosebtn.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if(event.getAction() == MotionEvent.ACTION_UP){
    				
    				//OPENFLAGをfalseに
    				openFlag = false;
    				editor.putBoolean(KEY_OPEN_FLAG, openFlag);
    				editor.commit();

    				if(popView!=null && popView.isShowing()) {
    					
				        activity.runOnUiThread(new Runnable(){  
			            public void run(){
			            	try{
		        				newsButton.setVisibility(View.VISIBLE);
		   		        		advViewLayout.setVisibility(View.GONE);
			            		
			            		popView.setWidth(WC);
			            		popView.setHeight(WC);
			            		popView.setWindowLayoutMode(WC, WC);
			            		// Shrinks the popup back to the icon's own position.
			            		popView.update(newsX,newsY,WC,WC);
			            	}catch(Exception ep){}
			        	}
			        });
					
				}
    				
    			}
    			return true;
    		}
    	});
    	
    	//WebView部分
		Point point = getRealSize(activity);
        int width = point.x;
    	
    	advReLayout = new RelativeLayout(activity);
    	// White box the width of the display and the height of the panel. The spinner and the
    	// WebView are stacked inside it.
    	advReLayout.setLayoutParams(new ViewGroup.LayoutParams(width,webHight));
    	advReLayout.setBackgroundColor(Color.argb(255,255,255,255));
    	advReLayout.setGravity(Gravity.CENTER);
    	
    	set_web = new WebView(activity);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		set_web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    	set_web.setBackgroundColor(Color.argb(0, 0, 0, 0));
    	set_web.setLayoutParams(new ViewGroup.LayoutParams(FP,webHight));
    	
		///WebViewクライアント
		wvc = new WebViewClient(){
			@TargetApi(Build.VERSION_CODES.M)
			@Override
		    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
		        onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
		    }
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// エラー時はくるくるを非表示に
				if(pbar != null)pbar.setVisibility(View.GONE);
			}
			
			@TargetApi(Build.VERSION_CODES.N)
			@Override//API24以上
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return weblink(request.getUrl().toString());
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return weblink(url);
			}
			
			@SuppressWarnings("deprecation")
			public boolean weblink(String url){
	    		boolean in_web = false;
				if(url.startsWith(syronor_web_url)){
					///syronorURLの場合
					while(true){
						//安定動作のためのローディングアニメ表示
						if(pbar != null)pbar.setVisibility(View.VISIBLE);
						
						if(!isOnline(activity)){
							//オフラインの場合
							in_web = true;
						}
						//オンラインの場合
						break;
		    		}
				}else{
					//繋がったURLが自ドメイン以外の場合ブラウザをOPEN
					Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
					activity.startActivity(intent);
					set_web.stopLoading();
					
		    		in_web = true;
				}
				
				return in_web;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}
			
    		@SuppressWarnings("deprecation")
			@Override
    		public void onPageFinished(WebView view, String url) {
				if(pbar != null)pbar.setVisibility(View.GONE);
			}
			
		};
		///WebChromeクライアント
		wcc = new WebChromeClient(){
			public void onProgressChanged(WebView view, int Progress){
    		}
		};
    	
    	WebSettings webSettings = set_web.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setUseWideViewPort(true);
    	// Serves a stored copy when one exists and goes to the network otherwise, which is why an
    	// UPDATE clears the cache.
    	webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 縦スクロールバーを内側に表示
		set_web.setVerticalScrollbarOverlay(true);
		// 横スクロールバーを表示しない
		set_web.setHorizontalScrollBarEnabled(false);        
		/*自作したWebChromeClient をセットする*/
		set_web.setWebChromeClient(wcc);
		/*自作したWebViewClient をセットする*/
		set_web.setWebViewClient(wvc);
		// The page starts loading as soon as the panel is built, even while the panel is hidden.
		set_web.loadUrl(syronor_web_url+access_html);
    	
    	// The spinner layer is added before the WebView, so the WebView draws over it. The
    	// WebView's transparent background lets the spinner show until the page paints.
    	pbarLayout = new LinearLayout(activity);
    	pbarLayout.setLayoutParams(new ViewGroup.LayoutParams(FP,webHight));
    	pbarLayout.setBackgroundColor(Color.argb(0,0,0,0));
    	pbarLayout.setGravity(Gravity.CENTER);
    	
    	pbar = new ProgressBar(activity);
    	pbar.setBackgroundColor(Color.argb(0,0,0,0));
    	pbar.setLayoutParams(new ViewGroup.LayoutParams(WC,WC));
    	pbarLayout.addView(pbar);
    	
    	///ローカル画面作成
    	advReLayout.addView(pbarLayout);
    	advReLayout.addView(set_web);
    	advViewLayout.addView(advReLayout);
    	advViewLayout.addView(imgclosebtn);
    	
    	add_advView_popwindow(nickMode);
	}

	public int getNewsHight(){
		return webHight;
	}
	//Viewの画像・背景を子Viewまで再帰的に外す
	public static final void cleanupView(View view){
        if(view instanceof ImageButton){
               ((ImageButton)view).setImageDrawable(null);
        } else if(view instanceof ImageView){
               ((ImageView)view).setImageDrawable(null);
        } else if(view instanceof SeekBar){
               ((SeekBar)view).setProgressDrawable(null);
               ((SeekBar)view).setThumb(null);
        }

        //Remove ViewGroup backgroundcallback
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
               view.setBackground(null);
        }
        else{
               view.setBackgroundDrawable(null);
        }

        if(view instanceof ViewGroup){
               for(int i=0; i<((ViewGroup) view).getChildCount(); i++)
                       cleanupView(((ViewGroup) view).getChildAt(i));
        }
	}
	//広告Viewの開放
	public void freeAdvView(){
		viewFlag = false;
		
		if(advup != null){
			// cancel(false) lets a running request finish but skips onPostExecute, so the reply
			// handler cannot rebuild views after release.
			advup.cancel(false);
			advup = null;
		}
		//Webview削除
		if(set_web!=null) {
			set_web.stopLoading();
			// The clients are detached before destroy, so no later callback reaches this object.
			set_web.setWebChromeClient(null);
			set_web.setWebViewClient(null);
			set_web.destroy();
			set_web = null;
		}
		
		//Viewの開放
		if(imgclosebtn!=null){
			cleanupView(imgclosebtn);
			imgclosebtn = null;
		}
		if(imageBunner!=null){
			cleanupView(imageBunner);
			imageBunner = null;
		}
		//プログレスバーの開放
		if(pbar != null) pbar = null;
		if(pbarLayout!=null){
			cleanupView(pbarLayout);
			pbarLayout = null;
		}
		if(newsButton!=null) {
			// free stops the animation and recycles the frames before cleanupView clears the
			// icon's drawable.
			newsButton.free();
			cleanupView(newsButton);
			newsButton = null;
		}
		if(advViewLayout!=null) {
			cleanupView(advViewLayout);
			advViewLayout = null;
		}
		if(popLayout!=null) {
			cleanupView(popLayout);
			popLayout = null;
		}
		if(popView!=null) {
			if(popView.isShowing()) {
				popView.setBackgroundDrawable(null);
				popView.dismiss();
			}
			popView = null;
		}
		System.gc();
	}
	
	
	//ニュースアイコン自動アニメーションViewクラス
		public class animeView extends ImageView{
			private Bitmap[] news_icon = new Bitmap[9];
			public ImageView viewMain = this;
			private boolean animeFlag = false;
			private int index = 0;
			
			private loop animeLoop;
			
			//コンストラクタ
			public animeView(Context _context){
				super(_context);
				
				float bitmapSize = 64.0f;
				// Integer math comes first: webHight 300 gives 200/64*0.125 = 0.390625, so a
				// 256-pixel frame becomes 100 pixels.
				float scale = webHight*2/3/bitmapSize*0.125f;
				
				Resources r = _context.getResources();
				news_icon[0] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_1),scale);
				news_icon[1] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_2),scale);
				news_icon[2] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_3),scale);
				news_icon[3] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_4),scale);
				news_icon[4] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_5),scale);
				news_icon[5] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_6),scale);
				news_icon[6] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_7),scale);
				news_icon[7] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_8),scale);
				news_icon[8] = scaledBitmap(BitmapFactory.decodeResource(r, R.drawable.news_icon_01_9),scale);

				setImageBitmap(news_icon[index]);
			}
			
			/**
			 * Creates the loop handler on first use and posts the first frame. The handler runs on
			 * the looper of the thread that created it, here the UI thread.
			 */
			public void flagOn(){
				animeFlag = true;
				if(animeLoop == null)animeLoop = new loop();
				animeLoop.sleep(100);
			}
			public void flagOff(){
				animeFlag = false;
				if(animeLoop != null){
					animeLoop.stop();
					animeLoop = null;
				}
			}
			public void free(){
				animeFlag = false;
				if(animeLoop != null){
					animeLoop.stop();
					animeLoop = null;
				}
				for(int i=0;i<news_icon.length;i++){
					if(news_icon[i]!=null){
						news_icon[i].recycle();
						news_icon[i] = null;
					}
				}

			}
			
			protected void onDraw(Canvas canvas){
				super.onDraw(canvas);
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent event){
				// Returns true for every action, so the icon consumes all touches that land on it.
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						if(animeFlag) flagOff();
						this.touch();
						break;
					case MotionEvent.ACTION_UP:

						break;
					default:
				}
				return true;
			}
			
			public void touch(){

			}
			
			public Bitmap scaledBitmap(Bitmap bitmap,float scale){
				return Bitmap.createScaledBitmap(bitmap,
		    			(int)(bitmap.getWidth()*scale), (int)(bitmap.getHeight()*scale),true);
			}

		    //ループ関数(アニメーション(コマ送り))
			public class loop extends Handler{
		    	@Override
		    	public void handleMessage(Message msg){
		    		sleep(100);
		    	}
		    	/**
		    	 * Advances the frame, wrapping from 8 back to 0, then schedules the next call.
		    	 * removeMessages keeps a repeated flagOn from starting a second chain.
		    	 */
		    	public void sleep(long millis){
		    		if(animeFlag){
		    			index++;
		    			if(index >= news_icon.length)index = 0;
		    			if(news_icon[index]!=null)viewMain.setImageBitmap(news_icon[index]);
		    		}
		    		
		    		viewMain.invalidate();
		    		
		    		removeMessages(0);
		            sendMessageDelayed(obtainMessage(0), millis);  //次のコマを予約
		    	}
		    	public void stop(){
		    		removeMessages(0);
		    	}
		    }
		}
		
	// 非同期で通信処理
	private class syronor_advUpdata extends AsyncTask<String, Integer, Long> {
		// 受信結果
		public String returnStr ="";
		
		private final String syronor_ver_chack= "https://www.publisher.example/ad/get_ver.php?";
		
		@Override
		protected Long doInBackground(String... params) {
			
			// スケーリング率取得
			final DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final float scale = metrics.scaledDensity;
			final int width  = metrics.widthPixels;
			final int height = metrics.heightPixels;
			
			String modelName = "";
			try{
				// The model is URL-encoded as UTF-8 so spaces cannot break the query. If encoding
				// fails it is sent empty.
				modelName = URLEncoder.encode(Build.MODEL,"utf-8");
			}catch( UnsupportedEncodingException e ){
			}
 
			returnStr = getData(syronor_ver_chack
					+"v="	 + adv_ver
					+"&pname=" + activity.getPackageName()
					+"&dev="  + modelName
					+"&la=" + _la
					+ "&y="+width
					+ "&t="+height
					+ "&dp="+scale);

			return null;
		}
		@Override
		protected void onPostExecute(Long result) {
			updataOK(returnStr);
		}
 		
		//データ送信
		public String getData(String address){
			HttpURLConnection con = null;
	        String result = "";
	        try {
	            URL url = new URL(address);
	            
	            con = (HttpURLConnection)url.openConnection();
	            //GETで送信
	            con.setRequestMethod("GET");
	            con.setConnectTimeout(5000);
	            con.setReadTimeout(5000);
	            con.setInstanceFollowRedirects(false);
	            con.connect();
	            //HttpURLConnectionからデータ取得
	            InputStream in = con.getInputStream();
	            InputStreamReader inReader = new InputStreamReader(in);
	            BufferedReader bufReader = new BufferedReader(inReader);
	            //返ってきたデータを文字列へ変換
	            String line = "";
	            StringBuilder builder = new StringBuilder();
	            while((line = bufReader.readLine()) != null) {
	                builder.append(line);
	            }
	            result = builder.toString();
	            in.close();
	        } catch (IOException ex) {
	        } finally {
	            con.disconnect();
	        }
	        return result;
		}
		//継承されたクラスで処理内容が決まる（エラー表示なし）
		public void updataOK(String returnStr) {
			
		}

		
	}
	
	/**
	 * Reapplies the immersive flags and refreshes the popup. drawRunnable posts it to the decor
	 * view, so it runs on a later turn of the UI loop, after the show.
	 */
	public final Runnable drawRunnableReview = new Runnable() {
        public void run() { 
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// ソフトウエアボタンを消す前は必ずsetSystemUiVision()を呼ぶ
        		View decor = activity.getWindow().getDecorView();
        		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN// ステータスバーがあるとレイアウトがリサイズされてしまうので。
        						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// ナビゲーションバーを隠すために。（タッチすると表示される）
        						| View.SYSTEM_UI_FLAG_FULLSCREEN// ステータスバーを隠すために。
        						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);// スワイプすると再度システムUIが表示されないように。
        	}
        	
			if(popView!=null)popView.update();
        }
	};
	/**
	 * Main render step. It must run on the UI thread, which is why each caller posts it with
	 * runOnUiThread.
	 */
	public final Runnable drawRunnable = new Runnable() {
        public void run() { 
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// ソフトウエアボタンを消す前は必ずsetSystemUiVision()を呼ぶ
        		View decor = activity.getWindow().getDecorView();
        		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN// ステータスバーがあるとレイアウトがリサイズされてしまうので。
        						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// ナビゲーションバーを隠すために。（タッチすると表示される）
        						| View.SYSTEM_UI_FLAG_FULLSCREEN// ステータスバーを隠すために。
        						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);// スワイプすると再度システムUIが表示されないように。
        	}
        	
        	if(viewFlag){
        		// News mode shows nothing until checkClear is set, meaning the icon and panel have
        		// been built from a server reply.
        		if(mode == MODE_NEWS){
		        	///ニュースViewの隠れメッセージ表示
					if(popView!=null && checkClear){
						if(openFlag){
							newsButton.setVisibility(View.GONE);
			        		advViewLayout.setVisibility(View.VISIBLE);
			        		imageBunner.setVisibility(View.GONE);
			        		
			            	// ディスプレイのサイズを取得
			    	        Point point = getRealSize(activity);
			    	        
			    	        int height = point.y;
			            	int X = viewX;
			    	        int Y = viewY;
			    	        // Only when both are negative does the panel go to x 0, sitting on the
			    	        // bottom edge of the screen.
			    	        if(viewX<0 && viewY<0){
			    	        	X = 0; 
			    	        	Y = height-webHight;
			    	        }
			    	        
			            	popView.setWidth(FP);
			        		popView.setHeight(WC);
			        		popView.setWindowLayoutMode(FP, WC);
			        		popView.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, X, Y);

			            	set_web.loadUrl(syronor_web_url+access_html);
						}else{
							newsButton.setVisibility(View.VISIBLE);
			        		advViewLayout.setVisibility(View.GONE);
			        		imageBunner.setVisibility(View.GONE);
			        		
			        		popView.setWidth(WC);
			        		popView.setHeight(WC);
			        		popView.setWindowLayoutMode(WC, WC);
			        		popView.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, newsX, newsY);
						}
					}
        		}else if(mode == MODE_BUNNER){
        			if(popView!=null){
        				if(newsButton!=null)newsButton.setVisibility(View.GONE);
        				if(advViewLayout!=null) advViewLayout.setVisibility(View.GONE);
        				if(imageBunner!=null){
        					int imgid = 0;
        					// The banner language is chosen again here from the current default
        					// locale, not from _la.
        					if(Locale.getDefault().getLanguage().indexOf("ja")==-1){
        						imgid = activity.getResources().getIdentifier("kemcobanner_up_en", "drawable", activity.getPackageName());
        						if(imgid == 0) imgid = R.drawable.kemcobanner_en;
        					}else{
        						imgid = activity.getResources().getIdentifier("kemcobanner_up", "drawable", activity.getPackageName());
        						if(imgid == 0) imgid = R.drawable.kemcobanner;
        					}

        					imageBunner.setImageResource(imgid);
        					imageBunner.setVisibility(View.VISIBLE);
        				}
        				
        		        // The banner popup is sized to the values computed in create_popwindow.
        		        popView.setWidth(bannerSizeW);
		        		popView.setHeight(bannerSizeH);
        				popView.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, bunnerX, bunnerY);
        				
        			}
        		}
        		
        		// Posted rather than run directly, so the flags and the update apply after the
        		// popup is shown.
        		activity.getWindow().getDecorView().post(drawRunnableReview);

        	}else{
        		// With viewFlag cleared, the popup is hidden if it is showing.
        		if(popView.isShowing())popView.dismiss();
        	}
        }
	};
}
