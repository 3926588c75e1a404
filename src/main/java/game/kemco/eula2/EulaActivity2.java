/*
 * Shows HTML that the caller hands over through the intent extra in a WebView, and closes when the
 * close button is tapped.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import game.kemco.eula.R;

/**
 * Shows the privacy-policy page; its close button closes it.
 */
public class EulaActivity2 extends Activity {
	private static final String EXTRA_HTML = "SYRONOR_PP_HTML";

	/**
	 * The language argument is not passed on; only the HTML goes with the intent.
	 */
	public static void showPrivacyPolicy(Activity activity, String html, String language) {
		Intent intent = new Intent(activity, EulaActivity2.class);
		intent.putExtra(EXTRA_HTML, html);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eula_activity);

		String html = getIntent().getStringExtra(EXTRA_HTML);
		WebView webview = findViewById(R.id.eula_webview);
		// A missing extra loads an empty page. The null base URL leaves relative links without a
		// host to resolve against.
		webview.loadDataWithBaseURL(null, html == null ? "" : html, "text/html; charset=utf-8", null, null);

		findViewById(R.id.eula_bt_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
