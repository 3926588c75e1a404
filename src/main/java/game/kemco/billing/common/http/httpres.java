package game.kemco.billing.common.http;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * One GET request of the billing libraries: execute() fetches the URL off the UI thread and hands
 * the reply to dataLoad on the UI thread. A failure hands on the code the billing screen knows for
 * it instead: "TIMEOUT" when the server did not answer in time, "ACCESSERROR" otherwise.
 */
public class httpres extends AsyncTask<String, Integer, String> {
	private static final int TIMEOUT = 15000;
	private String url;

	/** flag is not used by this request (BillingMain_syronor passes false). */
	public httpres(Activity act, String url, boolean flag) {
		this.url = url;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "ACCESSERROR";
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			return sb.toString().trim();
		} catch (SocketTimeoutException e) {
			return "TIMEOUT";
		} catch (Exception e) {
			return "ACCESSERROR";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String data) {
		dataLoad(data);
	}

	public void dataLoad(String data) {
	}

	/** Drops a request still under way: its reply is not handed on. */
	public void free_httpres() {
		cancel(true);
	}
}
