/*
 * Shows a consent page and a privacy policy in a WebView, keeps the user's agreement per language,
 * and then hands off to the next screen. onCreate fetches the consent HTML. When that completes,
 * it fetches the privacy policy, but only if consent text arrived. Each path then reaches
 * initCompleted, which merges any fresh pages into saved data, picks a display language, and
 * either shows the stored consent page or moves on through complet. The page's script calls back
 * through JavaScriptInterface: Agree saves the state and proceeds, and Disagree finishes the
 * activity.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.savegame.SavesRestoringPortable;

import game.kemco.eula.R;
import game.kemco.utility.DebugLog;
import game.kemco.utility.system;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ConsentActivity extends Activity {
	private static final String TAG = "ConsentActivity";
	private Activity activity;
    /**
     * Per-language store of consent state and of the saved consent and policy pages; most reads in
     * this class go through it.
     */
    private consentSaveData savedata;
    
	private LinearLayout progressbarLayout;
	private WebView webview;
	private Toast toast;
	public  AlertDialog dialog;
	//get class
	private syronorConsetnGet kemcoconsetnGet;
	private syronorEulaClass2Get kemcoeulaclass2;

	private boolean initFlag;
	private String language;
	private String consentHtmlStr;
	private String privacypolicyHtmlStr;
	/**
	 * Taken from the SYRONOR_RESET extra in onCreate and read only in complet.
	 */
	private boolean resetFlag;

	/**
	 * Clears the stored consent and sets the restart flag before launching the form again.
	 */
	public static final void showResetConsentForm(Activity activity) {
		//コンセントデータのリセット
		consentSaveData.consentStateReset(activity);
		//再起動時同意同意選択画面フラグON
		consentSaveData.SaveResetFlagON(activity);
		//同意画面表示
		Intent intent = new Intent(activity, ConsentActivity.class);
		// complet forwards this flag as SYRONOR_UMP_RESET to the FundingChoicesActivity screen.
		intent.putExtra("SYRONOR_RESET", true); 
		activity.startActivity(intent);
	}
	public static void showResetConsentMessage(Activity activity) {
		// The message dialog is given an empty title and only the reset text.
		new messageDialog(activity).consentDialogView("", activity.getString(R.string.consent_reset_form_message));
	}

	//PP選択部分画面
	public static void showchoiceDialogView(Activity activity) {
		new ppresetDialog(activity).choiceDialogView();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		byte answer[] = Base64.decode("TCBJIFQgRSBBIFAgSyBTLiBDIE8gTQ==", 0);
		Toast.makeText(this, new String(answer), Toast.LENGTH_LONG).show();
        SavesRestoringPortable.DoSmth(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// ウィンドウを半透明化
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		activity = this;
		Intent intent = getIntent();
		// Defaults to false when the activity was started without the reset extra.
		resetFlag = intent.getBooleanExtra("SYRONOR_RESET",false);
		savedata = new consentSaveData(activity);
		setContentView(R.layout.consent_activity);

		progressbarLayout = findViewById(R.id.progressBarLayout);
		webview = findViewById(R.id.consent_webview);

		initFlag = false;

		consentHtmlStr = "";
		privacypolicyHtmlStr = "";
		// Order matters: connectCompleted stores any response body, and then cosentGetCompleted
		// decides the next step. A null response leaves consentHtmlStr empty, so the policy
		// fetcher is never built and initCompleted runs directly.
		kemcoconsetnGet = new syronorConsetnGet(activity, consentSaveData.GetConsentVersion(activity)){
			public void connectCompleted(String res) {
				DebugLog.Log(TAG, "connectCompleted=\"\\n\""+ res);
				if(res != null){
					consentHtmlStr = res;
				}
			}
			public void cosentGetCompleted(){
				DebugLog.Log(TAG, "cosentGetCompleted - Completed");
				if(!consentHtmlStr.equals("")){
					String ppVersion = consentSaveData.GetPPVersion(activity);
					kemcoeulaclass2 = new syronorEulaClass2Get(activity, ppVersion){
						@Override
						public void connectCompleted(String res) {
							DebugLog.Log(TAG, "eulaCompleted(eula)=\"\\n\""+res);
							if(res != null){
								privacypolicyHtmlStr = res;
							}		
						}
						
						@Override
						public void eula2GetCompleted() {
							// Runs once the policy response has been stored, so update sees both
							// bodies.
							initCompleted();
						}
						
					};
				}else{
					initCompleted();
				}
			}
		};
	}
	public void initCompleted() {
		initFlag = true;
		// Fresh pages are merged only when both downloads returned text. Otherwise the previously
		// saved pages are used unchanged.
		if(!consentHtmlStr.equals("") && !privacypolicyHtmlStr.equals("")) {
			DebugLog.Log(TAG, "eula2GetCompleted html get");
			update(consentHtmlStr,privacypolicyHtmlStr);
		}

        // 表示言語取得
		Locale locale = system.getSystemLocal(activity);

		language = locale.getLanguage();
		if (language.equals("zh")) {
			// 繁体字のチェック
			String countryStr = locale.getCountry();
	
			if (countryStr.equals("TW") || countryStr.equals("HK")) {
				// 繁体字
				language = "zh-Hant";
			}
		}
		DebugLog.Log(TAG, "language1="+language);
		// 表示文字列バージョンチェック
		String astVerSt = "," + consentSaveData.GetConsentVersion(activity) + ",";

		// This looks for a whole "_<language>" entry of the stored version list. With "3_en,2_ja",
		// "en" is found; "zh" does not match "1_zh-Hant". The fallback order is the device language,
		// then en, then ja.
		int p = astVerSt.indexOf("_" + language + ",");
		if (p == -1) {
			language = "en";
			p = astVerSt.indexOf("_" + language + ",");

			if (p == -1) {
				language = "ja";
			}
		}
		DebugLog.Log(TAG, "language2="+language);
		// Both pages are reread from saved data after the merge and the language fallback, so the
		// text shown is whatever update stored for that language.
		consentHtmlStr = consentSaveData.GetConsentPage(activity, language);
		privacypolicyHtmlStr = consentSaveData.GetPPPage(activity, language);
		// 同意済みのチェック
		if(!savedata.GetConsent(language)){
			if(consentHtmlStr.equals("") || privacypolicyHtmlStr.equals("")){
				errorDialogView(activity.getString(R.string.err_not_access_title), activity.getString(R.string.err_not_access));
			}else{
				// webでの作成を動かす
				openWebView(consentHtmlStr);
			}
		}else{
			complet();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	    // Re-applied on every resume, so the bars stay hidden after the user returns to this
	    // screen.
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	@Override
	protected void onPause() {
		super.onPause();	
		// Cancels the back-key toast so it does not stay on screen after this activity leaves the
		// foreground.
		if(toast != null){
			toast.cancel();
			toast = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/*
	 * バックキー操作を遮断
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is always consumed. The previous toast is cancelled first, so repeated presses show
	    // one message instead of queueing several.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(toast != null){
				toast.cancel();
				toast = null;
			}
			toast = Toast.makeText(this,R.string.toast_mes_backkey, Toast.LENGTH_SHORT);
			toast.show();
	        return true;
	    }
	    return false;
    }
	/*
	 * エラーダイアログ表示
	 */
	public void errorDialogView(String title,String msg) {
		// Only one dialog at a time: a second call while one is showing is ignored.
		if(dialog != null) {
			if(dialog.isShowing()){
				//ダイアログが表示されている場合
				return;
			}
		}
		
		// Not cancelable, so the one button, which finishes the activity, is the only way out.
		dialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(R.string.eula_end_button, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				close();
			}
		})
		.setCancelable(false)
		.show();
	}
	/**
	 * Each form's first line is a header such as "page_ver=3_en,2_ja", a list of version_language
	 * pairs. The remaining lines hold each language's section between marker comments. Headers
	 * starting with the 99999999 version are skipped, and so is any form without the header.
	 */
	public void update(String consentForm, String ppForm) {
		String[] cHtml = new String[2];
		String[] pHtml = new String[2];
		String cVersionStr = "";
		String pVersionStr = "";

		cHtml[0] = "";
		cHtml[1] = "";
		pHtml[0] = "";
		pHtml[1] = "";
		// コンセントとPPの更新
		if (consentForm.startsWith("page_ver=") && !consentForm.startsWith("page_ver=99999999")) {
			cHtml = parseHtml(consentForm);
			cHtml[0] = cHtml[0].replace("page_ver=", "");
			cVersionStr = cHtml[0];
			consentForm = cHtml[1];

			DebugLog.Log(TAG, "cHtml[0]="+cHtml[0]);
			DebugLog.Log(TAG, "cHtml[1]="+cHtml[1]);
		}
		if (ppForm.startsWith("eula_ver=") && !ppForm.startsWith("eula_ver=99999999")) {
			pHtml = parseHtml(ppForm);
			pHtml[0] = pHtml[0].replace("eula_ver=", "");
			pVersionStr = pHtml[0];
			ppForm = pHtml[1];

			DebugLog.Log(TAG, "pHtml[0]="+pHtml[0]);
			DebugLog.Log(TAG, "pHtml[1]="+pHtml[1]);
		}
		// 設定データのアップデート
		if (!cVersionStr.equals("") && !consentForm.equals("")) {
			DebugLog.Log(TAG, "consentVer="+cVersionStr);
			DebugLog.Log(TAG, "consentSaveData.GetConsentVersion="+consentSaveData.GetConsentVersion(activity));
			// ※Version(Locale_Locale) + "," + Version ...
			String[] v1 = cVersionStr.split(",");
			String[] v2 = consentSaveData.GetConsentVersion(activity).split(",");
			String[] v3;
			String formText;
			for (int i = 0; i < v1.length; ++i) {
				v3 = v1[i].split("_");
				// A pair that does not split into exactly two parts on "_" is ignored, and no
				// section is saved for it.
				if (v3.length == 2) {
					for (int n= 0; n < v2.length; ++n) {
						String[] s = v2[n].split("_");
						if (s.length == 2) {
							if (v3[1].equals(s[1])) {
								if (!v3[0].equals(s[0])) {
									// Version OLD
									savedata.delConsentState(v3[1]);

								}
								DebugLog.Log(TAG, "delconsent sver="+v2[n]);
								v2[n] = "";
							}
						}
					}
					formText = parseFormPage(consentForm,"<!--eula_agreement_confirmation_"+v3[1]+".html-->" , "<!--end-->");
					DebugLog.Log(TAG, "v1["+i+"]-1="+v3[1]);
					DebugLog.Log(TAG, "updateconsentoForm="+formText);
					savedata.SaveConsentFormPage(formText, v3[1]);
				}

			}
			String verStr = "";

			// Rebuilds the version list from the stored pairs left unmatched, followed by the new
			// header. In the example above, the result is "1_ja,3_en".
			for (int i = 0; i < v2.length; ++i) {
				if (!v2[i].equals("")) {
					DebugLog.Log(TAG, "sver="+v2[i]);
					verStr += v2[i] + ",";
				}
			}
			verStr += cVersionStr;
			DebugLog.Log(TAG, "SaveVersion="+verStr);
			savedata.SaveConsentFormVersion(verStr);
		}
		if (!pVersionStr.equals("") && !ppForm.equals("")) {
			DebugLog.Log(TAG, "ppVer="+pVersionStr);

			// Same merge as the consent list, but keyed on the "<!--eula_lang.html-->" markers. A
			// changed policy version also deletes that language's consent state.
			String[] v1 = pVersionStr.split(",");
			String[] v2 = consentSaveData.GetPPVersion(activity).split(",");

			String[] v3;
			String formText;
			for (int i = 0; i < v1.length; ++i) {
				v3 = v1[i].split("_");
				if (v3.length == 2) {
					for (int n= 0; n < v2.length; ++n) {
						String[] s = v2[n].split("_");
						if (s.length == 2) {
							if (v3[1].equals(s[1])) {
								if (!v3[0].equals(s[0])) {
									//Version OLD
									savedata.delConsentState(v3[1]);
								}
								DebugLog.Log(TAG, "delpp sver="+v2[n]);
								v2[n] = "";
							}
						}
					}
					formText = parseFormPage(ppForm,"<!--eula_"+v3[1]+".html-->" , "<!--end-->");
					DebugLog.Log(TAG, "v1["+i+"]-1="+v3[1]);
					DebugLog.Log(TAG, "updateppForm="+formText);
					savedata.SavePPFormPage(formText, v3[1]);
				}

			}

			String verStr = "";
			for (int i = 0; i < v2.length; ++i) {
				if (!v2[i].equals("")) {
					verStr += v2[i] + ",";
				}
			}
			verStr += pVersionStr;
			DebugLog.Log(TAG, "SavePPVersion="+verStr);
			savedata.SavePPFormVersion(verStr);

			//再起動時同意選択画面フラグON
			consentSaveData.SaveResetFlagON(activity);
		}
	}
	/**
	 * Returns the header and the body. The header is the first line read while the header is still
	 * empty, so a blank first line lets the next line become the header. Each later line gets a
	 * "\n" appended. On any exception the result stays two empty strings.
	 */
	private String[] parseHtml(String form) {
		String tmp;
		String[] ret = { "", "" };

		try {

			ByteArrayInputStream is = new ByteArrayInputStream(
					form.getBytes("utf-8"));
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"utf-8"));

			StringBuffer sb = new StringBuffer();

			while ((tmp = br.readLine()) != null) {
				if (ret[0].equals("")) {
					ret[0] = tmp;
				} else {
					sb.append(tmp + "\n");
				}
			}
			ret[1] = sb.toString();
		} catch (Exception e) {
		}

		return ret;
	}
	/**
	 * Copies lines from the first line containing startMark through the first line after it that
	 * contains endMark, inclusive. If the end marker is on the start line, only that line is
	 * returned. If startMark never appears, the result is empty.
	 */
	private String parseFormPage(String form, String startMark, String endMark) {
		String tmp;
		boolean flg = false;
		String ret = "";
		try {

			ByteArrayInputStream is = new ByteArrayInputStream(
				form.getBytes("utf-8"));
	
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
				"utf-8"));
	
			StringBuffer sb = new StringBuffer();

			while ((tmp = br.readLine()) != null) {
				if (tmp.indexOf(startMark) != -1) {
					flg = true;
					}
				if (flg) {
					sb.append(tmp + "\n");
					if (tmp.indexOf(endMark) != -1) {
						break;
		        	}	     
		        }	      
			}

			ret = sb.toString();
	      
		} catch (Exception ex){
			ret = "";
			errorDialogView(activity.getString(R.string.err_not_access_title), activity.getString(R.string.err_not_access));	      			
		}
		return ret;
	}
	public void openWebView(String detailString){
		//数値の設定
		webview.getSettings().setJavaScriptEnabled(true);//WebView内でJavaScriptを許可
		//Chrome用の設定
		webview.setWebChromeClient(new WebChromeClient());
		//JavaScriptInterfaceをJavascriptからの呼出し名と共に登録する
		webview.addJavascriptInterface(new JavaScriptInterface(), "syronorEulaAndroid");
		// Newer platforms load the HTML directly with a null base URL. Older ones need it
		// URL-encoded, with "+" turned back into spaces, for loadData.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			webview.loadDataWithBaseURL(null, detailString, "text/html; charset=utf-8",null, null);
			webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalFadingEdgeEnabled(true);
		} else {  
			try {
				webview.loadData(
					URLEncoder.encode(detailString,"utf-8").replaceAll("\\+"," "), "text/html", "utf-8");
				webview.setVerticalScrollBarEnabled(true);
				webview.setHorizontalFadingEdgeEnabled(true);
			} catch (UnsupportedEncodingException e) {}  
		}
		
		// Made visible only once content is loaded, so an error path never shows the view.
		webview.setVisibility(View.VISIBLE);
	}
	public void complet() {
		// The string the page passed to Agree for this language. It is empty-checked nowhere and
		// only searched for the skip marker.
		String sf = savedata.GetConsentState(language);

		DebugLog.Log(TAG, "save"+"="+sf);
		PackageManager packageManager = activity.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle b = appInfo.metaData;
			// When syronorAdMobFlag is 1 and the stored state lacks "FundingChoicesSkip=true", the
			// activity named in FundingChoicesActivity is next; otherwise AuthActivity is. Any
			// failure, such as missing metadata or an unknown class, is swallowed, and this
			// activity still finishes without starting another.
			if(b.getInt("syronorAdMobFlag", 0) == 1 && sf.indexOf("FundingChoicesSkip=true") == -1){
				//Funding Choicesのため、ここで次画面に移動する										
				String metaStr = b.getString("FundingChoicesActivity");
				Class<?> toClass = Class.forName(metaStr, false, activity.getClassLoader());
				Intent intent = new Intent(activity, toClass);
				if(resetFlag) {
					//AdMob(FunctingChoices)でのリセットフラグをセット
					intent.putExtra("SYRONOR_UMP_RESET", true); 
				}				
				activity.startActivity(intent);
			}else{
				String metaStr = b.getString("AuthActivity");
				Class<?> toClass = Class.forName(metaStr, false, activity.getClassLoader());
				Intent intent = new Intent(activity, toClass);
				activity.startActivity(intent);
			}
		}catch (Exception e) {

		}
		// Always runs, whether or not a next activity was started.
		activity.finish();
	}
	public void close() {
		activity.finish();
	}
	//JavaScriptからOSの関数を呼び出すためのクラス
	private class JavaScriptInterface {
		/*
		 * 同意(JavaScriptから呼び出す)
		 */
		@JavascriptInterface
		public void Agree(String bindata) {
			// The state is saved before complet reads it back, so a page that includes
			// "FundingChoicesSkip=true" sends the user to AuthActivity.
			savedata.SaveConsentState(language,bindata);
			complet();
		}

		/*
		 * 拒否(JavaScriptから呼び出す)
		 */
		@JavascriptInterface
		public void Disagree(String name) {
			// Declining saves nothing and just ends this screen, so the form comes back on the
			// next launch.
			close();
		}
		/*
		 * PP表示(JavaScriptから呼び出す)
		 */
		@JavascriptInterface
		public void Viewprivacypolicy(String name) {
			// Opens the policy page kept for the language chosen in initCompleted.
			EulaActivity2.showPrivacyPolicy(activity, privacypolicyHtmlStr, language);
		}
	}
}
