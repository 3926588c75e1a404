/*
 * Fetches the text body at the first URL argument on a background thread and passes it to the
 * callback on the UI thread, or null when the status isn't HTTP 200 or an exception is thrown.
 */
package game.syronor.kemcoad;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class jsonGet extends AsyncTask<String, Integer, String> {
    /**
     * Used with no null check, so a non-null callback is required.
     */
    private jsonGet.jsonGetCallback callback = null;

    public jsonGet(jsonGet.jsonGetCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urlString) {

        HttpURLConnection connection = null;
        String data = null;

        try {
            // 接続先設定
            URL url = new URL(urlString[0]);

            connection = (HttpURLConnection)url.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);

            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // データを取得
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer sbl = new StringBuffer();
                while (true) {
                    String line=br.readLine();       // 一行読む
                    if(line==null){break;}       // 読み終わったら抜ける
                    // readLine strips line terminators, so the lines are joined with no separator.
                    // For example, a body of "{\n\"a\":1\n}" becomes "{\"a\":1}".
                    sbl.append(line);     // 続ける
                }
                data = sbl.toString();             //dataに全部入れる
                br.close();
            }
        }
        catch (ProtocolException e) {
            // 例外処理
        }
        catch (Exception e) {
            // 例外処理
        }
        // 例外に関わらず必ずcloseをしなければいけない。
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return data;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.onPostExecute(s);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        callback.onCancelled();
    }

    public interface jsonGetCallback {
        void onPostExecute(String jsonstr);
        void onCancelled();
    }
}
