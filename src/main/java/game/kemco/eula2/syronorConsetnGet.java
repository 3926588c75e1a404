package game.kemco.eula2;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the consent page as soon as it is made, off the UI thread. The versions already stored
 * go with the request, so an unchanged page answers "page_ver=99999999". On the UI thread it calls
 * connectCompleted with the reply (null when it failed), then cosentGetCompleted.
 */
public class syronorConsetnGet extends AsyncTask<String, Integer, String> {
	private static final String CONSENT_URL = "https://www.publisher.example/eula/consent.php";

	public syronorConsetnGet(Activity activity, String version) {
		this(activity, CONSENT_URL, version);
	}

	protected syronorConsetnGet(Activity activity, String url, String version) {
		try {
			execute(url + "?pname=" + activity.getPackageName() + "&ver=" + URLEncoder.encode(version, "utf-8"));
		} catch (Exception e) {
			execute(url);
		}
	}

	@Override
	protected String doInBackground(String... url) {
		HttpURLConnection con = null;
		String result = null;
		try {
			con = (HttpURLConnection) new URL(url[0]).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// the page is read line by line: each line keeps its "\n"
				BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line).append("\n");
				}
				br.close();
				result = sb.toString();
			}
		} catch (Exception e) {
			result = null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String res) {
		connectCompleted(res);
		completed();
	}

	protected void completed() {
		cosentGetCompleted();
	}

	public void connectCompleted(String res) {
	}

	public void cosentGetCompleted() {
	}
}
